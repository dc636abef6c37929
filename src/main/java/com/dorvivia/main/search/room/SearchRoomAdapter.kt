/*
 * Supplies the rows of the room search results list: onCreateViewHolder inflates one item layout
 * per row and wraps it in a RoomViewHolder, whose bindData fills the round avatar and the title
 * from a BeanSearchRoom.
 */
package com.dorvivia.main.search.room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanSearchRoom
import com.shierke.shangzuo.R

class SearchRoomAdapter(
    context: Context
) : BaseRecyclerAdapter<BeanSearchRoom>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanSearchRoom> {
        val root = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.main_item_search_room_list, parent, false)
        return RoomViewHolder(context, root)
    }

    private class RoomViewHolder(
        context: Context,
        itemView: View
    ) : BaseViewHolder<BeanSearchRoom>(context, itemView) {

        /**
         * Looked up once per holder in init rather than on every bind; nullable because
         * findViewById returns null when the layout lacks the id.
         */
        private val avatarView: ImageView?
        private val nameView: TextView?
        private val usersView: TextView?

        init {
            avatarView = itemView.findViewById(R.id.iv_item_room_avatar)
            nameView = itemView.findViewById(R.id.tv_item_room_name)
            usersView = itemView.findViewById(R.id.tv_item_room_users)
        }

        override fun bindData(bean: BeanSearchRoom, position: Int) {
            val context = getContext()
            ImageLoader.loadCircleImage(context, avatarView, bean.photo, 60)
            // A null title shows as an empty string, so a recycled row never keeps the previous
            // room's name.
            nameView?.text = bean.title ?: ""
        }
    }
}
