/*
 * Keeps a flat list of items for a RecyclerView, binds each row through a BaseViewHolder and sends
 * the matching notify call after each change to the list. Clicks go to an optional listener set up
 * in bindItem, with rapid repeat clicks dropped by ClickUtils. getData hands out the live list, so
 * outside changes to it bypass the notify calls.
 */
package com.dorvivia.base.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.utils.ClickUtils

/**
 * 当前仅支持单列表元素，若要支持添加头部，参考[MultiTypeAdapter]实现头部自定义
 */
abstract class BaseRecyclerAdapter<T>(protected val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected val items: ArrayList<T> = ArrayList()
    private var clickListener: OnItemClickListener<T>? = null

    protected val itemClickListener: OnItemClickListener<T>?
        get() = clickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Subclasses must create holders that extend BaseViewHolder of the same T, or this cast
        // fails.
        bindItem(holder as BaseViewHolder<T>, position)
    }

    fun setItems(datas: ArrayList<T>?) {
        // Null or empty input leaves the adapter empty, and either way every row is redrawn.
        items.clear()
        if (datas != null && datas.isNotEmpty()) {
            if (datas != items) {
                items.addAll(datas)
            }
        }
        notifyDataSetChanged()
    }

    fun addItems(items: ArrayList<T>?) {
        if (items != null && items.isNotEmpty()) {
            // Example: with 3 items and 2 added, rows 3 and 4 are reported as inserted.
            val start = this.items.size
            this.items.addAll(items)
            notifyItemRangeInserted(start, items.size)
        }
    }

    open fun removeItem(item: T?) {
        if (item == null) return
        val index = items.indexOf(item)
        if (index >= 0) {
            // remove drops the first equal element, the same one indexOf found, so index matches
            // the removed row.
            items.remove(item)
            notifyItemRemoved(index)
        }
    }

    fun getData(): ArrayList<T> {
        return items
    }

    fun getItem(position: Int): T? {
        val size = items.size
        if (size == 0) {
            return null
        }

        // Any position outside 0 to size minus one gives null rather than throwing.
        if (position < 0 || size <= position) {
            return null
        }
        return items[position]
    }

    fun addItem(data: T?) {
        if (data == null) {
            return
        }

        items.add(data)
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    open fun bindItem(holder: BaseViewHolder<T>, position: Int) {
        // 点击事件防抖动
        if (itemClickListener != null) {
            // The listener reports the row's position at click time, which removals before it
            // have moved since the bind.
            holder.itemView.setOnClickListener {
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                val clicked = holder.adapterPosition
                if (clicked == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener?.onItemClick(clicked, items[clicked])
            }
        }
        holder.bindData(items[position], position)
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener<T>?) {
        this.clickListener = itemClickListener
    }

    interface OnItemClickListener<T> {
        fun onItemClick(position: Int, data: T)
    }
}
