/*
 * Defines the row holder the adapters bind through. Subclasses fill their views in bindData and
 * can reach the context passed at construction.
 */
package com.dorvivia.base.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindData(`object`: T, position: Int)

    protected fun getContext(): Context {
        return context
    }

}
