/*
 * Shows a single-row grid of at most four entries: uploaded image urls plus, while there is room,
 * a trailing add tile. A tap on the add tile starts OssImageUploader, which is only created when
 * the host context is a BaseActivity. A finished upload adds its url, and a delete removes one,
 * and after each change the add tile is restored or dropped. The registered ImageListListener is
 * told about each url added or removed. The list, add tile included, survives state saving through
 * a Bundle.
 */
package com.dorvivia.main.widget.imageupload

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.utils.SizeUtils
import com.dorvivia.main.image.AbsImageGetter
import com.dorvivia.main.image.OssImageUploader
import com.shierke.shangzuo.R
import java.io.File

/**
 * 图片上传展示控件
 *
 */

class UploadImageRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    interface ImageListListener {

        fun onImageAdded(item: String)

        fun onImageRemoved(item: String)
    }

    /**
     * Built with editable true, so every image tile shows a delete button.
     */
    private val adapter: UploadImageAdapter = UploadImageAdapter(context, true)

    private val adapterCallback = object : UploadImageAdapter.ItemActionListener {
        override fun onAddClicked() {
            // uploader stays null when the context was not a BaseActivity; the add tile then does
            // nothing.
            uploader?.startImageGetter()
        }

        // Rebalances the add tile after a removal: with [a,b,c,d] and a deleted, [b,c,d] has size
        // 3, which is below 4 and has no sentinel, so the add tile is added back.
        override fun onDeleteClicked(item: String) {
            adapter.removeItem(item)
            if (item != UploadImageAdapter.ITEM_ADD) {
                listener?.onImageRemoved(item)
            }
            // A null data list counts as empty.
            val list = adapter.getData() ?: arrayListOf()
            if (list.size < 4) {
                if (!list.contains(UploadImageAdapter.ITEM_ADD)) {
                    adapter.addItem(UploadImageAdapter.ITEM_ADD)
                }
            } else if (list.size == 4) {
                if (list.contains(UploadImageAdapter.ITEM_ADD)) {
                    adapter.removeItem(UploadImageAdapter.ITEM_ADD)
                }
            }
        }

        // Taps on an image are ignored by this view.
        override fun onImageClicked(item: String) {
        }
    }

    private var uploader: OssImageUploader? = null
    private var listener: ImageListListener? = null

    init {
        // The left padding is 12dp and the right padding 6dp; the top and bottom padding keep
        // their existing values.
        val padding = SizeUtils.dip2px(12f)
        val innerMargin = SizeUtils.dip2px(6f)
        setPadding(padding, paddingTop, innerMargin, paddingBottom)
        // Four columns match the four-entry cap, so every entry fits on one row.
        layoutManager = GridLayoutManager(context, 4)
        setAdapter(this.adapter)
        // Starts with only the add tile.
        this.adapter.setItems(arrayListOf(UploadImageAdapter.ITEM_ADD))
        this.adapter.setCallback(adapterCallback)
        if (context is BaseActivity) {
            val imageCallback = object : AbsImageGetter.ImageGetterCallback {
                override fun onImageReady(imageFile: File, imageUrl: String?) {

                    // A null url leaves the grid unchanged and notifies nobody.
                    val url = imageUrl ?: return
                    // The sentinel is taken out first so that the size check counts only images.
                    // [a,b,ITEM_ADD] becomes [a,b,url,ITEM_ADD], while [a,b,c,ITEM_ADD] becomes
                    // [a,b,c,url] with no add tile.
                    adapter.removeItem(UploadImageAdapter.ITEM_ADD)
                    val list = adapter.getData() ?: arrayListOf()
                    val adds = arrayListOf<String>()
                    adds.add(url)
                    // the add placeholder is shown only while fewer than 4 entries are present
                    if (list.size + adds.size < 4) {
                        adds.add(UploadImageAdapter.ITEM_ADD)
                    }
                    adapter.addItems(adds)
                    listener?.onImageAdded(url)
                }

                override fun onResult(success: Boolean) {
                    // A failed upload only shows a toast; the grid is left as it is.
                    if (!success) {
                        ToastHelper.showToast(R.string.text_image_upload_failure)
                    }
                }
            }
            uploader = OssImageUploader(context, imageCallback)
        }
    }

    /**
     * Only a Bundle, as built by onSaveInstanceState, is unpacked; the saved keys must match those
     * written there. The nested parent state is then passed up.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val list = state.getStringArrayList("key_data_list")
            list?.let { adapter.setItems(it) }
            val parent = state.getParcelable<Parcelable>("key_parent_state")
            super.onRestoreInstanceState(parent)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // The raw data is saved, sentinel included, so restoring brings back the add tile exactly
        // as it was.
        bundle.putStringArrayList("key_data_list", adapter.getData())
        bundle.putParcelable("key_parent_state", super.onSaveInstanceState())
        return bundle
    }

    fun cancelUploads() {
        // Does nothing when no uploader was created.
        uploader?.release()
    }

    /**
     * Returns a new list of the urls in their display order, without the sentinel; it is empty
     * when there is no data.
     */
    fun getImageUrlList(): ArrayList<String> {
        val list = arrayListOf<String>()
        adapter.getData()?.let {
            if (it.isNotEmpty()) {
                it.forEach { s ->
                    if (s != UploadImageAdapter.ITEM_ADD) {
                        list.add(s)
                    }
                }
            }
        }
        return list
    }

    /**
     * onImageAdded fires only for non-null upload urls, and onImageRemoved only for deleted
     * entries other than the sentinel.
     */
    fun setOnImageListChangedCallback(listener: ImageListListener?) {
        this.listener = listener
    }
}
