/*
 * Shows the session user's own profile and sends each tappable element to an edit or list screen
 * through ARouter. The presenter fetches profile data on every onStart and hands it back through
 * showUserInfo, so returning from any of the routed screens redraws the fields. Avatar and
 * signature changes can also arrive as EventBus events while the screen is active. The image
 * helper is owned here, and it is released together with the bus registration in onDestroy.
 */
package com.dorvivia.main.user.profile.my

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanResultUserInfo
import com.dorvivia.main.event.EventAvatarUpdate
import com.dorvivia.main.event.EventSignatureUpdate
import com.dorvivia.main.image.AbsImageGetter
import com.dorvivia.main.image.ImageGetter
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/user/profile/my")
class MyProfileActivity : MvpActivity<MyProfilePresenter>(), MyProfileView {

    /**
     * The helper is built with this activity and a callback. Once a picked image file is ready,
     * its absolute path goes to the avatar modify screen as the image_path extra. onResult is left
     * empty, so the success flag of the pick is not acted on here.
     */
    private val imageHelper: ImageGetter = ImageGetter(this, object : AbsImageGetter.ImageGetterCallback {
        override fun onImageReady(imageFile: File, imageSource: String?) {
            ARouter.getInstance()
                    .build("/main/user/profile/avatar/modify")
                    .withString("image_path", imageFile.absolutePath)
                    .navigation(this@MyProfileActivity)
        }

        override fun onResult(success: Boolean) {

        }
    })


    override fun createPresenter(): MyProfilePresenter = MyProfilePresenter()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_my_profile)

        // Each top bar listener finds the view on its own. Because of the safe call, a layout
        // without this id silently gets no back or settings action.
        findViewById<TopLayout>(R.id.top_layout_my_profile)?.setLeftImageClickListener {
            onBackPressed()
        }

        findViewById<TopLayout>(R.id.top_layout_my_profile)?.setRightImageClickListener {
            ARouter.getInstance()
                    .build("/main/settings/settings")
                    .navigation(this)
        }

        //点击头像
        findViewById<ImageView>(R.id.iv_my_profile_avatar)?.setOnClickListener {
            // Every tap handler below drops the tap when ClickUtils.isFastClick() returns true,
            // before any navigation or image picking starts.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Cropping is requested, and the resulting file comes back through onImageReady in the
            // helper callback above.
            imageHelper.startImageGetter(needCrop = true)
        }

        //点击昵称
        findViewById<TextView>(R.id.tv_my_profile_nickname)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                    .build("/main/user/profile/nickname")
                    .navigation(this@MyProfileActivity)
        }

        findViewById<ImageView>(R.id.iv_my_profile_nickname_edit)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                    .build("/main/user/profile/nickname")
                    .navigation(this@MyProfileActivity)
        }

        //点击签名
        findViewById<TextView>(R.id.tv_my_profile_signature)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                    .build("/main/user/profile/signature")
                    .navigation(this@MyProfileActivity)
        }

        //点击粉丝
        val user = UserSession.getUser()
        // user is read once in initView, so the fans and follow screens all get the uid
        // held when this screen was created.
        findViewById<TextView>(R.id.tv_my_profile_fans)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                    .build("/main/user/fans")
                    .withString("key_uid", user.uid)
                    .navigation(this@MyProfileActivity)
        }

        // The label and the count open the same fans list with the same uid, so either area works
        // as the tap target; the follow pair below works the same way.
        findViewById<TextView>(R.id.tv_my_profile_fans_count)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                    .build("/main/user/fans")
                    .withString("key_uid", user.uid)
                    .navigation(this@MyProfileActivity)
        }

        //点击关注
        findViewById<TextView>(R.id.tv_my_profile_follow)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                    .build("/main/user/follow")
                    .withString("key_uid", user.uid)
                    .navigation(this@MyProfileActivity)
        }
        findViewById<TextView>(R.id.tv_my_profile_follow_count)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ARouter.getInstance()
                    .build("/main/user/follow")
                    .withString("key_uid", user.uid)
                    .navigation(this@MyProfileActivity)
        }
        //注册事件总线
        registerEventBus()
    }

    /**
     * Loading in onStart instead of initView refetches every time the screen becomes visible
     * again. That is how nickname edits show up here, because this screen has no handler for the
     * nickname event.
     */
    override fun onStart() {
        super.onStart()
        presenter.loadUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventAvatarUpdate) {
        // When isActive is false the event is dropped, and the avatar stays as last drawn until
        // the next showUserInfo.
        if (!isActive) {
            return
        }
        ImageLoader.load(this, findViewById(R.id.iv_my_profile_avatar), event.url, 68)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventSignatureUpdate) {
        if (!isActive) {
            return
        }
        findViewById<TextView>(R.id.tv_my_profile_signature)?.text = event.newSignature
    }

    /**
     * Unregistering here pairs with registerEventBus in initView, so no event reaches a
     * destroyed screen.
     */
    override fun onDestroy() {
        imageHelper.release()
        unregisterEventBus()
        super.onDestroy()
    }

    override fun showUserInfo(beanResultUserInfo: BeanResultUserInfo?) {
        // A null result leaves every field as it was last shown, so the screen is not blanked.
        if (beanResultUserInfo == null) {
            return
        }

        // A missing userInfo blanks the nickname, while the signature falls back to the to-set
        // prompt string.
        findViewById<TextView>(R.id.tv_my_profile_nickname)?.text = beanResultUserInfo.userInfo?.nickname
                ?: ""
        // Counts are read from the bean itself rather than from userInfo, so they still show when
        // userInfo is null; a followerCount of 12 renders as "12".
        findViewById<TextView>(R.id.tv_my_profile_fans_count)?.text = beanResultUserInfo.followerCount.toString()
        findViewById<TextView>(R.id.tv_my_profile_follow_count)?.text = beanResultUserInfo.followCount.toString()

        findViewById<TextView>(R.id.tv_my_profile_signature)?.text = beanResultUserInfo.userInfo?.signature
                ?: AppContext.getString(R.string.profile_info_signature_to_set)

        ImageLoader.load(this, findViewById(R.id.iv_my_profile_avatar), beanResultUserInfo.userInfo?.photo, 68)
    }
}
