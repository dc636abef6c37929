/*
 * Binds follower records into list rows showing avatar, nickname, signature and a follow-status
 * button, and reports taps on that button through OnFollowClickListener. The signed-in member's
 * uid is read once, when the adapter is built, and compared with each row's memberUid to decide
 * whether the button shows. The button's label, colour and background follow the row's
 * followerFlag, so whoever flips that flag must also notify the row before it redraws.
 */
package com.dorvivia.main.user.fans

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanFansFollow
import com.shierke.shangzuo.R

class FansAdapter(context: Context) : BaseRecyclerAdapter<BeanFansFollow>(context) {
    /**
     * Read once in init, so a later session change is not seen here; when it is null no row
     * matches it and every row keeps its button.
     */
    private var currentUid: String? = null
    private var listener: OnFollowClickListener? = null

    init {
        val user = UserSession.getUser().userInfo
        currentUid = user?.memberUid
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanFansFollow> {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.main_item_fans_list, parent, false)
        return FansViewHolder(context, view)
    }

    fun setListener(listener: OnFollowClickListener) {
        this.listener = listener
    }

    private inner class FansViewHolder(context: Context, itemView: View) : BaseViewHolder<BeanFansFollow>(context, itemView) {
        private var avatarView: ImageView? = null
        private var nameView: TextView? = null
        private var signatureView: TextView? = null
        private var statusView: TextView? = null

        init {
            avatarView = itemView.findViewById(R.id.iv_fans_avatar)
            nameView = itemView.findViewById(R.id.tv_fans_name)
            signatureView = itemView.findViewById(R.id.tv_fans_signature)
            statusView = itemView.findViewById(R.id.tv_fans_status)
        }

        override fun bindData(item: BeanFansFollow, position: Int) {
            ImageLoader.load(context, avatarView, item.photo, 60)
            nameView?.text = item.nickname ?: ""
            signatureView?.text = item.signature ?: ""
            // the current user's own entry has no follow button
            if (item.memberUid != null && item.memberUid == currentUid) {
                statusView?.visibility = View.GONE
            } else {
                statusView?.visibility = View.VISIBLE
                // A true followerFlag draws the disabled stroke with the already-following text
                // and colour; false draws the enabled stroke with the follow text and colour.
                if (item.followerFlag) {
                    statusView?.setBackgroundResource(R.drawable.button_stroke_disabled)
                    statusView?.text = followedText
                    statusView?.setTextColor(followedColor)
                } else {
                    statusView?.setBackgroundResource(R.drawable.button_stroke_enabled)
                    statusView?.text = followText
                    statusView?.setTextColor(followColor)
                }
            }
            // The listener is attached even while the button is gone. It reports the position and
            // item captured at this bind, and the presenter later uses that position for
            // notifyItemChanged.
            statusView?.setOnClickListener { listener?.onFollowToggle(position, item) }
        }

    }

    interface OnFollowClickListener {
        fun onFollowToggle(position: Int, item: BeanFansFollow)
    }

    /**
     * These are resolved through AppContext once, when the companion is first initialised, not on
     * every bind.
     */
    companion object {
        private val followedText = AppContext.getString(R.string.follow_follow_already)
        private val followedColor = AppContext.resources.getColor(R.color.color_FF9C9C9C)
        private val followText = AppContext.getString(R.string.follow_follow_add)
        private val followColor = AppContext.resources.getColor(R.color.color_FF505BF1)
    }
}
