/*
 * Builds the blacklist rows: each holder loads the avatar at size 44, shows the nickname and wires
 * the row's right menu view to the adapter's single MenuClickListener, passing the bound position
 * and item. Menu taps that come closer together than ClickUtils allows are dropped.
 */
package com.dorvivia.main.user.blacklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanBlackListItem
import com.shierke.shangzuo.R

/**
 * 黑名单适配器
 */
class BlackListAdapter(context: Context) : BaseRecyclerAdapter<BeanBlackListItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanBlackListItem> {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because the RecyclerView adds the row itself.
        val itemView = inflater.inflate(R.layout.main_item_blacklist, parent, false)
        return BlackListViewHolder(context, itemView)
    }

    /**
     * It is inner so bindData can reach menuClickListener on the adapter.
     */
    private inner class BlackListViewHolder(context: Context, itemView: View) : BaseViewHolder<BeanBlackListItem>(context, itemView) {

        private val menuView = itemView.findViewById<View>(R.id.right_menu)
        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_blacklist_avatar)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_blacklist_name)

        override fun bindData(item: BeanBlackListItem, position: Int) {
            ImageLoader.load(context, avatarView, item.photo, 44)
            nameView?.text = item.nickname
            // The listener is set again on each bind, so a recycled holder reports its current
            // item rather than the one it first showed.
            menuView?.setOnClickListener {
                // A quick second tap returns here, so one press cannot send two removal requests.
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                menuClickListener?.onItemClick(position, item)
            }
        }

    }

    interface MenuClickListener {
        fun onItemClick(position: Int, data: BeanBlackListItem)
    }

    /**
     * Stays null until setMenuClickListener is called; a menu tap before then does nothing.
     */
    private var menuClickListener: MenuClickListener? = null
    fun setMenuClickListener(listener: MenuClickListener) {
        menuClickListener = listener
    }

}
