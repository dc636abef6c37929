/*
 * Shows another user's profile: it reads the user id from the launching intent, asks
 * ProfileInfoPresenter to fetch the profile, and fills the avatar, nickname, signature and counts
 * when the presenter calls back into showUserInfo. The follow button is always in one of two
 * states, drawn by showFollowed or showNotFollowed. Each state's click sends the opposite request
 * through the presenter, which on success calls the other state method with the adjusted count.
 * The fan and follow labels open list screens for the same id through ARouter. The top bar's right
 * icon opens a report popup whose item routes to the report screen.
 */
package com.dorvivia.main.user.profile.info

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanResultUserInfo
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

/**
 * 用户个人信息
 */
@Route(path = "/main/user/profile/info")
class ProfileInfoActivity : MvpActivity<ProfileInfoPresenter>(), ProfileInfoView {
    // The presenter reads the profile id through this getter when loadUserInfo runs. It stays
    // null until initView has read the intent.
    override fun getProfileUid(): String? = uid
    /**
     * Set once from the "key_uid" extra in initView, and every route below passes this same value
     * on as its id.
     */
    private var uid: String? = null
    /**
     * Built in initView after the top bar listeners are attached. The right-icon click reads it
     * only when tapped, so by then it is already set.
     */
    private var reportPopup: ReportPopupWindow? = null
    /**
     * Each of these getters calls findViewById on every access instead of caching the view. They
     * return null before setContentView runs or if the layout lacks the id, which is why every
     * caller uses safe calls.
     */
    private val top_layout_profile_info get() = findViewById<TopLayout>(R.id.top_layout_profile_info)
    private val iv_profile_info_avatar get() = findViewById<ImageView>(R.id.iv_profile_info_avatar)
    private val tv_profile_info_nickname get() = findViewById<TextView>(R.id.tv_profile_info_nickname)
    private val tv_profile_info_signature get() = findViewById<TextView>(R.id.tv_profile_info_signature)
    private val tv_profile_info_follow get() = findViewById<TextView>(R.id.tv_profile_info_follow)
    private val tv_profile_info_follow_count get() = findViewById<TextView>(R.id.tv_profile_info_follow_count)
    private val tv_profile_info_fans get() = findViewById<TextView>(R.id.tv_profile_info_fans)
    private val tv_profile_info_fans_count get() = findViewById<TextView>(R.id.tv_profile_info_fans_count)
    private val tv_profile_info_follow_add get() = findViewById<TextView>(R.id.tv_profile_info_follow_add)

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_profile_info)
        uid = intent?.getStringExtra("key_uid")
        // With no id there is nothing to load or route to, so the screen closes before any
        // listener is attached or the presenter is called.
        if (uid == null) {
            close()
            return
        }
        top_layout_profile_info?.setLeftImageClickListener {
            onBackPressed()
        }
        top_layout_profile_info?.setRightImageClickListener {
            // The popup drops down anchored under the right icon itself. If the top bar has no
            // right image view, nothing is shown.
            top_layout_profile_info?.getRightImageView()?.let {
                reportPopup?.showAsDropDown(it)
            }
        }
        reportPopup = ReportPopupWindow(this)
        reportPopup?.setReportListener(object : ReportPopupWindow.ReportListener {
            override fun onReportClick() {
                // Dismissed first so the popup is not left open behind the report screen.
                reportPopup?.dismiss()
                ARouter.getInstance()
                    .build("/main/report")
                    .withString("key_id", uid)
                    .withInt("key_type", 1)
                    .navigation(this@ProfileInfoActivity)
            }
        })

        //粉丝
        tv_profile_info_fans?.setOnClickListener {
            // When isFastClick reports a rapid repeat tap, the click is dropped, so one tap
            // sequence does not open the list screen twice.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                .build("/main/user/fans")
                .withString("key_uid", uid)
                .navigation(this@ProfileInfoActivity)
        }
        // The count label routes exactly like its caption, so tapping either one opens the same
        // fans list.
        tv_profile_info_fans_count?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                .build("/main/user/fans")
                .withString("key_uid", uid)
                .navigation(this@ProfileInfoActivity)
        }
        //关注
        tv_profile_info_follow?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                .build("/main/user/follow")
                .withString("key_uid", uid)
                .navigation(this@ProfileInfoActivity)
        }
        tv_profile_info_follow_count?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                .build("/main/user/follow")
                .withString("key_uid", uid)
                .navigation(this@ProfileInfoActivity)
        }

        //加载用户信息
        presenter.loadUserInfo()
    }

    /**
     * MvpActivity gets its presenter here. The presenter then reads the id back through
     * getProfileUid.
     */
    override fun createPresenter(): ProfileInfoPresenter {
        return ProfileInfoPresenter()
    }

    override fun showUserInfo(info: BeanResultUserInfo?) {
        // A null result leaves the layout as inflated, with no counts and no follow state or click
        // on the follow button.
        if (info == null) {
            return
        }
        tv_profile_info_nickname?.text = info.userInfo?.nickname ?: ""
        // An unset signature shows the fallback string instead of an empty line. A missing
        // nickname becomes an empty string.
        tv_profile_info_signature?.text = info.userInfo?.signature
            ?: AppContext.getString(R.string.profile_info_signature_not_set)
        ImageLoader.load(this@ProfileInfoActivity, iv_profile_info_avatar, info.userInfo?.photo, 68)
        tv_profile_info_follow_count?.text = "${info.followCount}"
        tv_profile_info_fans_count?.text = "${info.followerCount}"

        val memberUid: String? = info.userInfo?.memberUid
        // followedFlag picks the starting button state. For example, with followedFlag true and
        // followerCount 10, showFollowed shows 10, and a successful unfollow tap redraws through
        // showNotFollowed with 9.
        if (info.followedFlag) {
            showFollowed(memberUid, info.followerCount)
        } else {
            showNotFollowed(memberUid, info.followerCount)
        }
    }

    //关注
    override fun showNotFollowed(memberUid: String?, count: Int) {
        // This is the not-followed state. Its click calls presenter.follow, which sends
        // addFollow and, on success, switches to showFollowed with count + 1.
        tv_profile_info_follow_add?.setText(R.string.profile_info_follow_add)
        tv_profile_info_follow_add?.setTextColor(
            AppContext.resources.getColor(R.color.color_FF505BF1)
        )
        tv_profile_info_follow_add?.setBackgroundResource(R.drawable.button_stroke_enabled)
        // Both states rewrite the fan count, so each follow or unfollow success updates the number
        // without reloading the profile.
        tv_profile_info_fans_count?.text = "${count}"
        // setOnClickListener replaces the other state's listener, so the button only sends the
        // request that matches what it currently shows. The request carries the count captured
        // here.
        tv_profile_info_follow_add?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // If the profile has no member id, the button still shows its state but sends nothing.
            if (memberUid == null) {
                return@setOnClickListener
            }
            presenter.follow(memberUid, count)
        }
    }

    //取关
    override fun showFollowed(memberUid: String?, count: Int) {
        // This is the followed state. Its click calls presenter.unfollow, which sends delFollow and,
        // on success, switches back to showNotFollowed with count - 1.
        tv_profile_info_follow_add?.setText(R.string.profile_info_follow_already)
        tv_profile_info_follow_add?.setTextColor(
            AppContext.resources.getColor(R.color.color_FF9C9C9C)
        )
        tv_profile_info_follow_add?.setBackgroundResource(R.drawable.button_stroke_disabled)
        tv_profile_info_fans_count?.text = "${count}"
        // Same replacement as in showNotFollowed: after this runs, a tap can only unfollow, and it
        // uses this call's count.
        tv_profile_info_follow_add?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (memberUid == null) {
                return@setOnClickListener
            }
            presenter.unfollow(memberUid, count)
        }
    }

    companion object
}
