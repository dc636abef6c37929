/*
 * Supplies both region rows and sticky header views from one items list. BaseRecyclerAdapter
 * drives the normal rows through RegionItemHolder, while the StickyHeaderAdapter methods let the
 * decoration create and bind RegionHeaderHolder instances by position. Because the header id is
 * the character code of firstChar, consecutive regions with the same first character fall under
 * one header.
 */
package com.dorvivia.main.user.region.stickyheader

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.AppContext
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.main.bean.BeanRegion
import com.shierke.shangzuo.R

class RegionAdapter(context: Context) : BaseRecyclerAdapter<BeanRegion>(context), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast requires that the holder was made by onCreateHeaderViewHolder; any other holder
        // type throws ClassCastException.
        bindHeader(holder as RegionHeaderHolder, position)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHeaderHolder(parent)
    }

    // Regions sharing a first character share a header
    override fun getHeaderId(position: Int): Long {
        // The character code becomes the id, e.g. 'A' gives 65.
        return items[position].firstChar.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): RegionItemHolder {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; the RecyclerView attaches it later.
        return RegionItemHolder(context, layoutInflater.inflate(R.layout.main_item_region_item, parent, false))
    }

    fun bindHeader(holder: RegionHeaderHolder, position: Int) {
        holder.bindFirstChar(position)
    }

    fun createHeaderHolder(parent: ViewGroup): RegionHeaderHolder {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return RegionHeaderHolder(layoutInflater.inflate(R.layout.main_item_region_header, parent, false))
    }

    /**
     * An inner class so it can read the adapter's items; it binds by position and stores no item
     * of its own.
     */
    inner class RegionHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvItemRegionFirstChar: TextView? = itemView.findViewById(R.id.tv_item_region_first_char)

        fun bindFirstChar(position: Int) {
            tvItemRegionFirstChar?.text = items[position].firstChar.toString()
        }
    }

    inner class RegionItemHolder(context: Context, itemView: View) : BaseViewHolder<BeanRegion>(context, itemView) {

        /**
         * Resolved per holder; bindData puts each region's number into this format string for the
         * number TextView.
         */
        private val format = AppContext.getString(R.string.login_phone_region_format)
        private val tvItemRegionName: TextView? = itemView.findViewById(R.id.tv_item_region_name)
        private val tvItemRegionNumber: TextView? = itemView.findViewById(R.id.tv_item_region_number)

        override fun bindData(item: BeanRegion, position: Int) {
            tvItemRegionName?.text = item.name
            tvItemRegionNumber?.text = String.format(format, item.number)
        }
    }
}
