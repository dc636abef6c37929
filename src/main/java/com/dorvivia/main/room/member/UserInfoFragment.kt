/*
 * Shows a bottom sheet with another room member's profile for the uid passed in its arguments.
 * onViewCreated reads that uid, wires taps to the fans list, the follow list and the profile
 * pages, and asks RoomMemberPresenter to load the user's info. getMemberUid returns the uid
 * through RoomMemberView. showUserInfo fills the texts and avatar and then puts the follow button
 * into one of two states through showFollowed or showNotFollowed. Those two methods are also
 * RoomMemberView members, and each rebinds the button to the opposite action. The follow button
 * stays hidden whenever the shown uid equals the signed-in user's uid. Info is loaded in
 * onViewCreated and again in every onStart.
 */
package com.dorvivia.main.room.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.fragment.BasePresenterBottomSheetFragment
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.base.utils.SizeUtils
import com.dorvivia.main.bean.BeanResultUserInfo
import com.shierke.shangzuo.R

class UserInfoFragment : BasePresenterBottomSheetFragment<RoomMemberPresenter>(), RoomMemberView {

    override fun getPeekHeight(): Int {
        // The peek height is 280 dp, converted to pixels.
        return SizeUtils.dip2px(280f)
    }

    /**
     * Set in onViewCreated from the key_uid argument. If the argument is missing, the sheet is
     * dismissed before anything is loaded.
     */
    private var uid: String? = null

    override fun createPresenter() = RoomMemberPresenter()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment_room_user_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uid = arguments?.getString("key_uid")
        if (uid == null) {
            dismissAllowingStateLoss()
            return
        }
        // This is compared with uid as a string to decide between own-profile behaviour and
        // other-user behaviour.
        val mUid = UserSession.getUser().uid
        val followAdd = view.findViewById<TextView?>(R.id.tv_room_user_info_follow_add)
        // The current user cannot follow themselves
        if (mUid == uid) {
            followAdd?.visibility = View.GONE
        } else {
            followAdd?.visibility = View.VISIBLE
        }
        val close = view.findViewById<ImageView?>(R.id.iv_room_user_info_close)
        close?.setOnClickListener {
            // Each click handler here returns early when ClickUtils.isFastClick() is true.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            dismissAllowingStateLoss()
        }
        val fans = view.findViewById<TextView?>(R.id.tv_room_user_info_fans)
        // The fans label and the fans count open the same list, and both pass the shown uid.
        fans?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance().build("/main/user/fans")
                    .withString("key_uid", uid).navigation()
        }
        val fansCount = view.findViewById<TextView?>(R.id.tv_room_user_info_fans_count)
        fansCount?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance().build("/main/user/fans")
                    .withString("key_uid", uid).navigation()
        }
        val follow = view.findViewById<TextView?>(R.id.tv_room_user_info_follow)
        // The follow label and the follow count both open the follow list for the same uid.
        follow?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance().build("/main/user/follow")
                    .withString("key_uid", uid).navigation()
        }
        val followCount = view.findViewById<TextView?>(R.id.tv_room_user_info_follow_count)
        followCount?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance().build("/main/user/follow")
                    .withString("key_uid", uid).navigation()
        }
        val profile = view.findViewById<Button?>(R.id.btn_room_user_info)
        profile?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // Your own profile goes to the my-profile route without a uid; any other user goes to
            // the info route with key_uid.
            if (mUid == uid) {
                ARouter.getInstance().build("/main/user/profile/my").navigation()
            } else {
                ARouter.getInstance().build("/main/user/profile/info")
                        .withString("key_uid", uid).navigation()
            }
        }
        // onStart repeats this call, so the info is also reloaded whenever the sheet starts again.
        presenter.loadUserInfo()
    }

    /**
     * Returns null only before onViewCreated has read the argument.
     */
    override fun getMemberUid() = uid

    override fun showUserInfo(info: BeanResultUserInfo?) {
        // A null result leaves every view as it was.
        if (info != null) {
            val nickname = view?.findViewById<TextView?>(R.id.tv_room_user_info_nickname)
            // A missing nickname shows as empty text. Only a null signature falls back to the
            // not-set text; an empty one is shown as empty.
            nickname?.text = info.userInfo?.nickname ?: ""
            val signature = view?.findViewById<TextView?>(R.id.tv_room_user_info_signature)
            signature?.text = info.userInfo?.signature
                    ?: AppContext.getString(R.string.profile_info_signature_not_set)
            val avatarView = view?.findViewById<ImageView?>(R.id.iv_room_user_info_avatar)
            ImageLoader.load(activity, avatarView, info.userInfo?.photo, 68)
            val followCount = view?.findViewById<TextView?>(R.id.tv_room_user_info_follow_count)
            // followCount is shown as the following number and followerCount as the fans number;
            // the follow-state methods below write the fans number again.
            followCount?.text = info.followCount.toString()
            val fansCount = view?.findViewById<TextView?>(R.id.tv_room_user_info_fans_count)
            fansCount?.text = info.followerCount.toString()
            // The follow actions receive memberUid, not uid. If memberUid is null, the button
            // ignores taps.
            val memberUid = info.userInfo?.memberUid
            // A followed user gets the "already followed" button, which calls unfollow on
            // tap; otherwise the "follow" button calls follow.
            if (info.followedFlag) {
                showFollowed(memberUid, info.followerCount)
            } else {
                showNotFollowed(memberUid, info.followerCount)
            }
        }
    }

    /**
     * Sets the follow-label style and binds the button to presenter.follow. The count given here
     * is captured, so a later tap passes along the value from the most recent call.
     */
    override fun showNotFollowed(memberUid: String?, count: Int) {
        val followAdd = view?.findViewById<TextView?>(R.id.tv_room_user_info_follow_add)
        followAdd?.setText(R.string.profile_info_follow_add)
        followAdd?.setTextColor(AppContext.resources.getColor(R.color.color_FF505BF1))
        followAdd?.setBackgroundResource(R.drawable.button_stroke_enabled)
        val fansCount = view?.findViewById<TextView?>(R.id.tv_room_user_info_fans_count)
        fansCount?.text = count.toString()
        // setOnClickListener replaces any earlier listener, so the button only ever holds one
        // action, follow or unfollow.
        followAdd?.setOnClickListener {
            if (ClickUtils.isFastClick() || memberUid == null) return@setOnClickListener
            presenter.follow(memberUid, count)
        }
        // Visibility is computed again because this method can run apart from onViewCreated.
        val mUid = UserSession.getUser().uid
        if (mUid == uid) {
            followAdd?.visibility = View.GONE
        } else {
            followAdd?.visibility = View.VISIBLE
        }
    }

    /**
     * Mirror of showNotFollowed: it sets the already-followed style and binds the button to
     * presenter.unfollow with the given count.
     */
    override fun showFollowed(memberUid: String?, count: Int) {
        val followAdd = view?.findViewById<TextView?>(R.id.tv_room_user_info_follow_add)
        followAdd?.setText(R.string.profile_info_follow_already)
        followAdd?.setTextColor(AppContext.resources.getColor(R.color.color_FF9C9C9C))
        followAdd?.setBackgroundResource(R.drawable.button_stroke_disabled)
        val fansCount = view?.findViewById<TextView?>(R.id.tv_room_user_info_fans_count)
        fansCount?.text = count.toString()
        followAdd?.setOnClickListener {
            if (ClickUtils.isFastClick() || memberUid == null) return@setOnClickListener
            presenter.unfollow(memberUid, count)
        }
        // The follow button is hidden again for the signed-in user's own uid.
        val mUid = UserSession.getUser().uid
        if (mUid == uid) {
            followAdd?.visibility = View.GONE
        } else {
            followAdd?.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs after onViewCreated on the first show, so the first display loads the info
        // twice.
        presenter.loadUserInfo()
    }

    companion object Factory {
        /**
         * The uid is stored under key_uid, the key that onViewCreated reads.
         */
        fun newInstance(uid: String): UserInfoFragment {
            val args = Bundle()
            args.putString("key_uid", uid)
            val fragment = UserInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
