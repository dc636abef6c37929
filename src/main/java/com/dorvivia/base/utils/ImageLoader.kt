/*
 * Both public loaders share the private load and differ only in RequestOptions, plain or
 * circle-cropped; a null context or view returns without loading.
 */
package com.dorvivia.base.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Glide loads into image views; [sizeDp] is the view's size, used to decode no bigger than shown.
 */
object ImageLoader {
    @JvmStatic
    fun load(context: Context?, imageView: ImageView?, model: Any?, sizeDp: Int) {
        load(context, imageView, model, sizeDp, RequestOptions())
    }

    @JvmStatic
    fun loadCircleImage(context: Context?, imageView: ImageView?, model: Any?, sizeDp: Int) {
        load(context, imageView, model, sizeDp, RequestOptions.circleCropTransform())
    }

    private fun load(context: Context?, imageView: ImageView?, model: Any?, sizeDp: Int, options: RequestOptions) {
        if (context == null || imageView == null) return
        // sizeDp becomes pixels through SizeUtils.dip2px and is used for both sides of override,
        // so Glide decodes into a square target of that size.
        val size = SizeUtils.dip2px(sizeDp.toFloat())
        Glide.with(context).load(model).apply(options.override(size, size)).into(imageView)
    }
}
