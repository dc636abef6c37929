/*
 * Supplies the status overlay of a list screen: one inflated view whose image and text change for
 * the empty, error and no-network states, and which is hidden otherwise. It is added to the
 * container on construction and starts hidden.
 */
package com.dorvivia.main.widget.empty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.AppContext
import com.dorvivia.base.status.ListStatusView
import com.shierke.shangzuo.R

class EmptyView(inflater: LayoutInflater, container: ViewGroup)
    : ListStatusView {

    /**
     * Current state code: -1 hidden, 1 no network, 2 error, 3 empty.
     */
    private var state = -1
    private val emptyView: ViewGroup
    private val imageView: ImageView
    private val textView: TextView

    init {
        // Inflated without attaching so the container's layout params apply, then added
        // explicitly.
        emptyView = inflater.inflate(R.layout.main_layout_empty_view, container, false) as ViewGroup
        container.addView(emptyView)
        imageView = emptyView.findViewById(R.id.iv_empty_view_image)
        textView = emptyView.findViewById(R.id.tv_empty_view_text)

        hide()
    }

    override fun showEmpty(msg: String) {
        state = 3
        emptyView.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        textView.visibility = View.VISIBLE
        // All three states use the same drawable and differ only in the message.
        showContent(R.drawable.main_empty_no_data, msg)
    }

    private fun showContent(drawableId: Int, msg: String) {
        imageView.setImageResource(drawableId)
        textView.text = msg
    }

    override fun showNoNetwork() {
        state = 1
        emptyView.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        textView.visibility = View.VISIBLE
        val txt = AppContext.getString(R.string.text_network_not_available)
        showContent(R.drawable.main_empty_no_data, txt)
    }

    override fun showError(msg: String) {
        state = 2
        emptyView.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE
        textView.visibility = View.VISIBLE
        showContent(R.drawable.main_empty_no_data, msg)
    }

    override fun hide() {
        state = -1
        // Only the outer view is hidden; the image and text stay visible for the next show call.
        emptyView.visibility = View.GONE
        emptyView.invalidate()
    }
}
