/*
 * Turns BeanFansFollow rows into list items with an avatar, name, signature and a follow-status
 * button. The host may register an OnFollowClickListener through setListener, and each
 * status-button click forwards the bound position and row to it. The button's look comes from the
 * row's followFlag and from the signed-in uid read when the adapter is built.
 */
package com.dorvivia.main.user.follow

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

class FollowAdapter(context: Context): BaseRecyclerAdapter<BeanFansFollow>(context) {

    /**
     * Signed-in member uid, read once when the adapter is built and never refreshed afterwards; a
     * row whose memberUid matches it hides the status button.
     */
    private var currentUid: String?
    private var listener: OnFollowClickListener? = null

    init {
        currentUid = UserSession.getUser().userInfo?.memberUid
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BeanFansFollow> {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false so the RecyclerView adds the view itself while the parent still
        // supplies its layout params.
        return FollowViewHolder(context, inflater.inflate(R.layout.main_item_follow_list, parent, false))
    }

    fun setListener(listener: OnFollowClickListener?) {
        this.listener = listener
    }

    private inner class FollowViewHolder(context: Context, itemView: View): BaseViewHolder<BeanFansFollow>(context, itemView) {

        /**
         * Looked up once per holder and may be null; every use below is null-safe, so a missing id
         * just skips that part of the row.
         */
        private val avatarView: ImageView? = itemView.findViewById(R.id.iv_follow_avatar)
        private val nameView: TextView? = itemView.findViewById(R.id.tv_follow_name)
        private val signatureView: TextView? = itemView.findViewById(R.id.tv_follow_signature)
        private val statusView: TextView? = itemView.findViewById(R.id.tv_follow_status)

        override fun bindData(item: BeanFansFollow, position: Int) {
            ImageLoader.load(context, avatarView, item.photo, 60)
            // A null nickname or signature becomes an empty string, so a recycled row never keeps
            // the previous row's text.
            nameView?.text = item.nickname ?: ""
            signatureView?.text = item.signature ?: ""

            // The follow button is hidden on the signed-in user's own entry
            if (item.memberUid != null && item.memberUid == currentUid) {
                statusView?.setVisibility(View.GONE)
            } else {
                statusView?.setVisibility(View.VISIBLE)
                // Both branches set background, text and color, so a recycled holder never keeps
                // the other state's style.
                if (item.followFlag) {
                    statusView?.setBackgroundResource(R.drawable.button_stroke_disabled)
                    statusView?.setText(followedText)
                    statusView?.setTextColor(colorGray)
                } else {
                    statusView?.setBackgroundResource(R.drawable.button_stroke_enabled)
                    statusView?.setText(followText)
                    statusView?.setTextColor(colorBlue)
                }
            }

            // Reattached on every bind; the click reports the position given to this bind and
            // reads listener at click time, so a listener set after binding still receives it.
            statusView?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    listener?.onFollowClick(position, item)
                }
            })

        }

    }

    companion object {

        /**
         * Read once from AppContext when the companion is first used, then shared by every adapter
         * instance.
         */
        private val colorGray: Int = AppContext.resources.getColor(R.color.color_FF9C9C9C)
        private val colorBlue: Int = AppContext.resources.getColor(R.color.color_FF505BF1)
        private val followedText: String = AppContext.getString(R.string.follow_follow_already)
        private val followText: String = AppContext.getString(R.string.follow_follow_add)

    }

    interface OnFollowClickListener {

        fun onFollowClick(position: Int, item: BeanFansFollow);

    }

}
