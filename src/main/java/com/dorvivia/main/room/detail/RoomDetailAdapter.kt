/*
 * Builds a room-detail list from BeanDetailItemWrapper items and picks one of four layouts by view
 * type: a title-and-notice header, a count header for other members, other-member tiles, and user
 * tiles for every remaining type. Each holder fills its views in bindData from the wrapper. The
 * two tile holders are inner classes, so their long-click handlers can reach the adapter's
 * listener. The owner badge compares against RoomManager.eventHandler.roomInfo as it stands when a
 * row is bound, not when the adapter is created.
 */
package com.dorvivia.main.room.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.adapter.MultiTypeAdapter
import com.dorvivia.base.AppContext
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.base.utils.SizeUtils
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_ANCHOR_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_TITLE
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_TITLE_NOTICE
import com.dorvivia.main.room.manager.RoomManager
import com.shierke.shangzuo.R

class RoomDetailAdapter(context: Context) : MultiTypeAdapter<BeanDetailItemWrapper>(context, 6) {

    /**
     * Optional; when null, long presses on tiles are still consumed but reported to no one.
     */
    var listener: ItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanDetailItemWrapper> {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewHolder: BaseViewHolder<BeanDetailItemWrapper>
        when (viewType) {
            TYPE_TITLE_NOTICE -> {
                val view = inflater.inflate(R.layout.main_item_room_detail_title_notice, parent, false)
                viewHolder = TitleHolder(context, view)
            }
            TYPE_OTHER_TITLE -> {
                val view = inflater.inflate(R.layout.main_item_room_detail_other_title, parent, false)
                viewHolder = OtherTitleHolder(context, view)
            }
            TYPE_OTHER_USER -> {
                val view = inflater.inflate(R.layout.main_item_room_detail_other, parent, false)
                viewHolder = OtherHolder(context, view)
            }
            else -> {
                // every other view type is shown as a user item
                val view = inflater.inflate(R.layout.main_item_room_detail_user, parent, false)
                viewHolder = UserHolder(context, view)
            }
        }
        return viewHolder
    }

    interface ItemListener {
        /**
         * type is TYPE_ANCHOR_USER from UserHolder and TYPE_OTHER_USER from OtherHolder, whatever
         * view type the item actually had.
         */
        fun onItemLongClick(v: View, position: Int, type: Int, item: BeanDetailItemWrapper)
    }

    class TitleHolder(context: Context, itemView: View): BaseViewHolder<BeanDetailItemWrapper>(context, itemView) {

        private var titleView: TextView? = itemView.findViewById(R.id.tv_item_room_detail_title)
        private var noticeView: TextView? = itemView.findViewById(R.id.tv_item_room_detail_notice)

        override fun bindData(item: BeanDetailItemWrapper, position: Int) {
            // A missing roomInfo shows empty text rather than leaving text from an earlier bind.
            titleView?.text = item.roomInfo?.title ?: ""
            noticeView?.text = item.roomInfo?.notice ?: ""
        }
    }

    inner class UserHolder(context: Context, itemView: View): BaseViewHolder<BeanDetailItemWrapper>(context, itemView) {

        private val margin = SizeUtils.dip2px(10.5f)
        private val gap = SizeUtils.dip2px(4.5f) * 10
        /**
         * Width of one tile: the screen width minus two margins and the combined gap, split six
         * ways, with 0.5 added. If the screen were 1080 px, the margin 32 and dip2px(4.5f) 14 (gap
         * 140), this gives (1080 - 64 - 140) / 6 + 0.5 = 146.5.
         */
        private var itemWidth = (SizeUtils.getScreenWidth() - margin * 2 - gap) / 6f + 0.5f
        /**
         * The tile width converted back with px2dip and handed to ImageLoader as the avatar size.
         */
        private var avatarSize = SizeUtils.px2dip(itemWidth)

        private var avatarView: ImageView? = itemView.findViewById(R.id.iv_item_room_detail_user_avatar)
        private var nameView: TextView? = itemView.findViewById(R.id.tv_item_room_detail_user_name)
        private var muteView: ImageView? = itemView.findViewById(R.id.iv_item_room_detail_user_status)
        private var ownerView: ImageView? = itemView.findViewById(R.id.iv_item_room_detail_owner)
        private var speakingView: ImageView? = itemView.findViewById(R.id.iv_item_room_detail_speaking)

        override fun bindData(item: BeanDetailItemWrapper, position: Int) {
            val user = item.user
            ImageLoader.load(context, avatarView, user?.photo, avatarSize)
            nameView?.text = user?.nickname

            val roomInfo = RoomManager.eventHandler.roomInfo
            // The badge shows only when room info exists and its ownerId equals this user's
            // memberUid.
            if (roomInfo != null && roomInfo.ownerId == user?.memberUid) {
                ownerView?.visibility = View.VISIBLE
            } else {
                ownerView?.visibility = View.GONE
            }

            // Mute takes priority: a muted user never shows the speaking icon, so at most one of
            // the two is visible. Every branch sets each icon, so nothing carries over from an
            // earlier bind of this holder.
            if (user?.seatMute == true) {
                muteView?.visibility = View.VISIBLE
                speakingView?.visibility = View.GONE
            } else {
                muteView?.visibility = View.GONE
                if (user?.speaking == true) {
                    speakingView?.visibility = View.VISIBLE
                } else {
                    speakingView?.visibility = View.GONE
                }
            }
            // The listener is re-registered on each bind so that it captures the current position
            // and item. Returning true consumes the long press.
            itemView.setOnLongClickListener {
                listener?.onItemLongClick(it, position, TYPE_ANCHOR_USER, item)
                true
            }
        }
    }

    class OtherTitleHolder(context: Context, itemView: View): BaseViewHolder<BeanDetailItemWrapper>(context, itemView) {

        companion object {
            /**
             * Read once, when the companion is first initialised, and shared by all instances.
             */
            private val COUNT_FORMAT = AppContext.getString(R.string.room_detail_other_count_format)
        }

        private var titleView: TextView? = itemView.findViewById(R.id.tv_item_room_detail_other_title)

        override fun bindData(item: BeanDetailItemWrapper, position: Int) {
            // otherCount fills the placeholder in the localised format string.
            titleView?.text = String.format(COUNT_FORMAT, item.otherCount)
        }
    }

    inner class OtherHolder(context: Context, itemView: View): BaseViewHolder<BeanDetailItemWrapper>(context, itemView) {

        private val margin = SizeUtils.dip2px(10.5f)
        private val gap = SizeUtils.dip2px(4.5f) * 10
        /**
         * Same sizing as UserHolder, so member and user tiles load avatars at the same size.
         */
        private var itemWidth = (SizeUtils.getScreenWidth() - margin * 2 - gap) / 6f + 0.5f
        private var avatarSize = SizeUtils.px2dip(itemWidth)

        private var avatarView: ImageView? = itemView.findViewById(R.id.iv_item_room_detail_other_avatar)
        private var nameView: TextView? = itemView.findViewById(R.id.tv_item_room_detail_other_name)

        override fun bindData(item: BeanDetailItemWrapper, position: Int) {
            val user = item.user
            ImageLoader.load(context, avatarView, user?.photo, avatarSize)
            nameView?.text = item.user?.nickname
            // Reports TYPE_OTHER_USER so the listener can tell these tiles apart from UserHolder
            // tiles.
            itemView.setOnLongClickListener {
                listener?.onItemLongClick(it, position, TYPE_OTHER_USER, item)
                true
            }
        }
    }

}
