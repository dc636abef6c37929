/*
 * Keeps items in one list per view type and shows them to the RecyclerView as a single sequence:
 * all items of type 0 first, then type 1, and so on. The methods map between a flat position and a
 * type list by summing list sizes in type order. Count, view type and binding come from these
 * per-type lists alone.
 */
package com.dorvivia.base.adapter

import android.content.Context
import android.util.SparseArray
import androidx.core.util.valueIterator
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.utils.ClickUtils

/**
 * 多类型元素的适配器
 * 列表元素是多类型元素，需要继承MultiTypeAdapter类
 * 每个元素类型，都会使用一个独立的界面展示
 */
abstract class MultiTypeAdapter<T>(context: Context, private val viewTypeCount: Int) :
    BaseRecyclerAdapter<T>(context) {
    private val typedItems: SparseArray<ArrayList<T>> = SparseArray()

    init {
        // Lists for types 0 to viewTypeCount minus one exist from construction, so lookups by a
        // valid type never return null.
        for (i in 0 until viewTypeCount) {
            typedItems.put(i, ArrayList())
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder<T>, position)
    }

    fun removeFromAnyType(data: T?) {
        if (data == null) return
        var pos = -1
        var ownerList: ArrayList<T>? = null
        // SparseArray iterates in key order, so pos ends as the flat index of the match. Example:
        // with lists [a, b] and [c], removing c gives pos 2.
        for (v in typedItems.valueIterator()) {
            if (ownerList != null) break
            v.forEach {
                if (ownerList == null) {
                    pos++
                    if (it == data) {
                        ownerList = v
                    }
                }
            }
        }
        if (ownerList != null) {
            ownerList?.remove(data)
            if (pos >= 0) {
                notifyItemRemoved(pos)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun getTypeItems(type: Int): ArrayList<T> {
        return typedItems[type]
    }

    fun refreshItem(data: T?) {
        if (data == null) return
        var pos = -1
        for (i in 0 until viewTypeCount) {
            val list = typedItems[i]
            for (it in list) {
                pos++
                if (it == data) {
                    // Flat position of the first equal item; only that row is refreshed.
                    notifyItemChanged(pos)
                    return
                }
            }
        }
    }

    fun addItemToType(type: Int, data: T) {
        if (type < 0) {
            return
        }

        if (type >= viewTypeCount) {
            return
        }
        var pos = -1
        // pos ends as the flat index of this type's last item before the add. Example: sizes [2,
        // 3] and type 1 give -1 + 2 + 3 = 4, so row 5 is reported as inserted. If types 0 to type
        // are all empty, pos stays -1 and the whole list is refreshed.
        for (i in 0..type) {
            pos += typedItems.get(i).size
        }
        typedItems.get(type).add(data)
        if (pos >= 0) {
            notifyItemInserted(pos + 1)
        } else {
            notifyDataSetChanged()
        }
    }

    fun addItemsToType(type: Int, data: ArrayList<T>?) {
        if (data == null) return
        if (type < 0 || type >= viewTypeCount) return
        // Bulk changes refresh every row instead of reporting a range.
        typedItems[type].addAll(data)
        notifyDataSetChanged()
    }

    fun setItemsOfType(type: Int, data: ArrayList<T>?) {
        if (data == null) return
        if (type < 0 || type >= viewTypeCount) return
        val list = typedItems[type]
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    fun clearType(type: Int) {
        if (type < 0 || type >= viewTypeCount) return
        typedItems[type].clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        var curPos = 0
        val typeCount = typedItems.size()
        (0 until typeCount).forEach {
            val size = typedItems[it].size
            if (position >= curPos && position < (curPos + size)) {
                return it
            }
            curPos += size
        }
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        var count = 0
        for (i in 0 until typedItems.size()) {
            val size = typedItems[i].size
            count += size
        }
        return count
    }

    public override fun bindItem(holder: BaseViewHolder<T>, position: Int) {
        var curPos = 0

        var data: T? = null
        // Walks the lists in type order until the counter reaches position, so each bind scans all
        // earlier rows.
        for (i in 0 until viewTypeCount) {
            val list = typedItems[i]
            val count = list.size
            for (v in 0 until count) {
                if (curPos == position) {
                    data = list[v]
                    break
                }
                curPos++
            }
            if (data != null) break
        }

        if (data == null) return

        // 点击事件防抖动
        if (itemClickListener != null) {
            // The listener gets the position and item captured at bind time.
            holder.itemView.setOnClickListener {
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                itemClickListener?.onItemClick(position, data)
            }
        }
        holder.bindData(data, position)
    }
}
