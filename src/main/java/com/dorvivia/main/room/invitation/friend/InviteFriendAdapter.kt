/*
 * Fills a four-column grid of people who can be invited. onCreateViewHolder inflates an item
 * layout, and FriendViewHolder binds the avatar, the name and an invite-status icon. A tap on the
 * icon of an entry that is not yet invited goes to the InviteClickListener set from outside,
 * together with its position and item. The adapter itself never changes isInvited.
 */
package com.dorvivia.main.room.invitation.friend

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
import com.dorvivia.base.utils.SizeUtils
import com.dorvivia.main.bean.BeanInviteFriendInfo
import com.shierke.shangzuo.R

/**
 * Description：显示邀请列表的Adapter
 */
class InviteFriendAdapter(context: Context) : BaseRecyclerAdapter<BeanInviteFriendInfo>(context) {

    private var listener: InviteClickListener? = null

    /**
     * Passing null detaches the listener, and later icon taps are then dropped.
     */
    fun setInviteClickListener(listener: InviteClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanInviteFriendInfo> {
        val itemView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.main_item_friends, parent, false)
        return FriendViewHolder(context, itemView)
    }

    /**
     * 邀请点击监听器
     */
    interface InviteClickListener {

        fun onInviteClick(position: Int, item: BeanInviteFriendInfo)

    }

    /**
     * 显示邀请人的ViewHolder
     */
    inner class FriendViewHolder(context: Context, itemView: View) :
        BaseViewHolder<BeanInviteFriendInfo>(context, itemView) {

        /**头像*/
        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_friends_avatar)

        /**邀请的状态*/
        private val statusView = itemView.findViewById<ImageView>(R.id.iv_friends_status)

        /**名字*/
        private val nameView = itemView.findViewById<TextView>(R.id.tv_friends_name)

        override fun bindData(item: BeanInviteFriendInfo, position: Int) {
            //显示头像
            ImageLoader.load(context, avatarView, item.getPhoto(), itemWidth.toInt())
            //显示名字
            nameView?.text = item.nickname ?: ""
            //显示不同的状态
            if (item.isInvited) {
                statusView?.setImageResource(R.drawable.main_checked_blue)
                // Views are recycled, so the click handler left by an earlier uninvited binding
                // must be cleared here, or an invited entry could still be tapped.
                statusView?.setOnClickListener(null)
            } else {
                statusView?.setImageResource(R.drawable.main_icon_add)
                statusView?.setOnClickListener {
                    //防止连续点击
                    if (ClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    // position is the value captured when this row was last bound.
                    listener?.onInviteClick(position, item)
                }
            }
        }
    }

    companion object {

        private const val SPAN_COUNT = 4
        /**
         * This is computed once, when the companion is initialised: the screen width minus 96dp,
         * split over four columns. For example, a 1080px-wide screen where 96dp is 288px gives
         * (1080 - 288) / 4 = 198px, which is used as the avatar load size.
         */
        private val itemWidth = (SizeUtils.getScreenWidth() - SizeUtils.dip2px(96f)) / SPAN_COUNT.toFloat()
    }
}
