/*
 * Binds each applicant row and reports reject or invite taps to a listener that the fragment sets.
 * The holder shows the avatar, name and signature, and the status decides the row's actions.
 * Pending rows show both buttons wired to the listener, invited or rejected rows show a status
 * label, and any other value shows neither. Holders are recycled, so each bind sets visibility and
 * click listeners for every state instead of relying on what an earlier item left.
 */
package com.dorvivia.main.room.apply.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.adapter.BaseViewHolder
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.main.bean.BeanInviteUserInfo
import com.shierke.shangzuo.R

class InviteUserAdapter(context: Context) :
    BaseRecyclerAdapter<BeanInviteUserInfo>(context) {

    interface InviteActionListener {
        fun onReject(position: Int, user: BeanInviteUserInfo)
        fun onInvite(position: Int, user: BeanInviteUserInfo)
    }

    /**
     * The listener is null until setActionListener is called, and until then taps do nothing.
     */
    private var listener: InviteActionListener? = null

    fun setActionListener(listener: InviteActionListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BeanInviteUserInfo> {
        // The row is inflated with attachToRoot false, so the RecyclerView adds it to the parent
        // itself.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.main_item_apply_user_list, parent, false)
        return InviteUserViewHolder(context, view)
    }

    inner class InviteUserViewHolder(context: Context, itemView: View) :
        BaseViewHolder<BeanInviteUserInfo>(
            context, itemView
        ) {
        private val avatarView: ImageView? =
            itemView.findViewById(R.id.iv_apply_user_list_avatar)
        private val nameView: TextView? =
            itemView.findViewById(R.id.tv_apply_user_list_name)
        private val signatureView: TextView? =
            itemView.findViewById(R.id.tv_apply_user_list_signature)
        private val rejectButton: View? =
            itemView.findViewById(R.id.tv_apply_user_list_reject)
        private val inviteButton: View? =
            itemView.findViewById(R.id.tv_apply_user_list_invite)
        private val statusView: TextView? =
            itemView.findViewById(R.id.tv_apply_user_list_status)

        override fun bindData(item: BeanInviteUserInfo, position: Int) {
            ImageLoader.load(
                context,
                avatarView,
                item.photo,
                60
            )

            // Null text is bound as empty, so a recycled row never keeps the previous user's text.
            nameView?.text = item.nickname ?: ""
            signatureView?.text = item.signature ?: ""

            // status: 0 pending, 1 invited, 2 rejected
            when (item.status) {
                0 -> {
                    rejectButton?.visibility = View.VISIBLE
                    inviteButton?.visibility = View.VISIBLE
                    // A tap that isFastClick flags is dropped. Otherwise the position from this
                    // bind and the item go to the listener.
                    rejectButton?.setOnClickListener {
                        if (ClickUtils.isFastClick())
                            return@setOnClickListener
                        listener?.onReject(position, item)
                    }
                    inviteButton?.setOnClickListener {
                        if (ClickUtils.isFastClick())
                            return@setOnClickListener
                        listener?.onInvite(position, item)
                    }
                    statusView?.visibility = View.GONE
                }
                else -> {
                    rejectButton?.visibility = View.GONE
                    inviteButton?.visibility = View.GONE
                    // Clearing the listeners keeps a recycled holder from still firing the
                    // previous pending item's actions.
                    rejectButton?.setOnClickListener(null)
                    inviteButton?.setOnClickListener(null)
                    statusView?.visibility = View.VISIBLE
                    // A null or unknown status falls through the outer else to this inner else.
                    // The row then shows no buttons and no label.
                    when (item.status) {
                        1 ->
                            statusView?.setText(R.string.room_detail_apply_already_invited)
                        2 ->
                            statusView?.setText(R.string.room_detail_apply_already_reject)
                        else ->
                            statusView?.visibility = View.GONE
                    }
                }
            }
        }
    }
}
