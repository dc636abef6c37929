/*
 * Shows a list of strings as image tiles, where any entry equal to ITEM_ADD is drawn as an "add"
 * tile instead of an image. getItemViewType picks the tile kind from the entry's text, and
 * createItemHolder inflates the matching layout and holder. Each holder forwards its taps to the
 * ItemActionListener set through setCallback. The editable flag, fixed at construction, decides
 * whether image tiles show a delete button.
 */
package com.dorvivia.main.widget.imageupload

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ImageLoader
import com.shierke.shangzuo.R

/**
 * 图片上传多图展示Adapter
 *
 */

class UploadImageAdapter(context: Context, val editable: Boolean) :
    BaseRecyclerAdapter<String>(context) {

    companion object {
        /**
         * Sentinel entry kept in the data list; it is never loaded as an image.
         */
        const val ITEM_ADD = "image-add"

        const val TYPE_ITEM = 1

        const val TYPE_ADD = 2
    }

    interface ItemActionListener {

        fun onAddClicked()

        fun onImageClicked(item: String)

        fun onDeleteClicked(item: String)
    }

    private var callback: ItemActionListener? = null

    /**
     * Delegates to createItemHolder so the choice of layout and holder lives in one place.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Only TYPE_ADD gets the add layout; any other viewType value falls through to the image
        // layout.
        if (viewType == TYPE_ADD) {
            val view = inflater.inflate(R.layout.main_item_upload_image_add, parent, false)
            return AddItemViewHolder(context, view)
        }
        val view = inflater.inflate(R.layout.main_item_upload_image_item, parent, false)
        return ImageItemViewHolder(context, view)
    }

    override fun getItemViewType(position: Int): Int {
        // Matching is by string equality, so the sentinel is found wherever it sits in the list.
        return if (ITEM_ADD == getItem(position)) {
            TYPE_ADD
        } else TYPE_ITEM
    }

    /**
     * The callback field is read when a tap happens, so rows that are already bound use the newest
     * callback; with null, taps do nothing.
     */
    fun setCallback(callback: ItemActionListener?) {
        this.callback = callback
    }

    private abstract inner class UploadViewHolder(context: Context, item: View) :
        BaseViewHolder<String>(context, item)

    private inner class AddItemViewHolder(context: Context, item: View) :
        UploadViewHolder(context, item) {

        private val addButton: ImageView? = item.findViewById(R.id.iv_upload_image_add)

        override fun bindData(data: String, position: Int) {
            // The entry's text is ignored; the add tile only reports onAddClicked.
            addButton?.setOnClickListener { callback?.onAddClicked() }
        }
    }

    private inner class ImageItemViewHolder(context: Context, item: View) :
        UploadViewHolder(context, item) {

        private val imageView: ImageView? = item.findViewById(R.id.iv_upload_image_item)
        private val deleteButton: View? = item.findViewById(R.id.iv_upload_image_delete)

        override fun bindData(data: String, position: Int) {
            // When editable is false the delete button is hidden and its listener cleared, so it
            // cannot report onDeleteClicked.
            if (editable) {
                deleteButton?.visibility = View.VISIBLE
                deleteButton?.setOnClickListener { callback?.onDeleteClicked(data) }
            } else {
                deleteButton?.visibility = View.GONE
                deleteButton?.setOnClickListener(null)
            }
            ImageLoader.load(context, imageView, data, 4)
            // A tap on the image reports onImageClicked, the delete button onDeleteClicked.
            imageView?.setOnClickListener { callback?.onImageClicked(data) }
        }
    }
}
