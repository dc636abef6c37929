/*
 * Sign-up screen where the user sets an avatar before continuing. Tapping the label or the frame
 * starts the image getter, and a ready image is passed by path to the avatar-modify route. The
 * preview is redrawn from the saved user's photo when the screen opens and on each
 * EventAvatarUpdate. The completed button works only once that photo is non-empty. EventBus
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.dorvivia.main.user.login.setting.avatar

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.factory.TokenInvalidEvent
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.event.EventAvatarUpdate
import com.dorvivia.main.image.AbsImageGetter
import com.dorvivia.main.image.ImageGetter
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R
import com.dorvivia.base.Analytics
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

@Route(path = "/main/user/login/setting/avatar")
class SettingAvatarActivity : MvpActivity<AvatarSettingPresenter>(), AvatarSettingView {

    /**
     * Built with the activity. onResult ignores its outcome, so only onImageReady leads anywhere.
     * The picker is released in onDestroy.
     */
    private val imagePicker = ImageGetter(this, object : AbsImageGetter.ImageGetterCallback {
        override fun onResult(isOk: Boolean) {

        }

        // The file is not uploaded here. Its absolute path goes under "image_path" to the modify
        // route, and this screen's preview changes only when a later EventAvatarUpdate triggers
        // refreshAvatar.
        override fun onImageReady(imageFile: File, imageUrl: String?) {
            ARouter.getInstance().build("/main/user/profile/avatar/modify")
                    .withString("image_path", imageFile.absolutePath)
                    .navigation(this@SettingAvatarActivity)
        }
    })

    /**
     * Each getter calls findViewById on every access, so these are null until setContentView in
     * initView has run.
     */
    private val top_layout_setting_avatar: TopLayout? get() = findViewById(R.id.top_layout_setting_avatar)
    private val tv_setting_avatar: TextView? get() = findViewById(R.id.tv_setting_avatar)
    private val fl_setting_avatar: View? get() = findViewById(R.id.fl_setting_avatar)
    private val iv_setting_avatar: ImageView? get() = findViewById(R.id.iv_setting_avatar)
    private val iv_setting_avatar_camera: ImageView? get() = findViewById(R.id.iv_setting_avatar_camera)
    private val btn_setting_avatar_completed: Button? get() = findViewById(R.id.btn_setting_avatar_completed)

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_setting_avatar)

        top_layout_setting_avatar?.setLeftImageClickListener {
            onBackPressed()
        }

        // The label and the frame share this one listener, so both open the same picker.
        val pictureListener = View.OnClickListener {
            imagePicker.startImageGetter()
        }
        tv_setting_avatar?.setOnClickListener(pictureListener)
        fl_setting_avatar?.setOnClickListener(pictureListener)

        // Invited users go home with argument 1 and others go to the wait route. In both cases
        // this screen closes after navigation is requested.
        btn_setting_avatar_completed?.setOnClickListener {
            if (UserSession.getUser().isInvited) {
                AppContext.navigateHome(1)
            } else {
                ARouter.getInstance().build("/main/user/login/wait").navigation(this)
            }
            close()
        }

        registerEventBus()
        refreshAvatar()

        Analytics.trackEvent("SetAvatar")
    }

    /**
     * Any TokenInvalidEvent posted while registered closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TokenInvalidEvent) {
        close()
    }

    override fun onDestroy() {
        unregisterEventBus()
        imagePicker.release()
        super.onDestroy()
    }

    override fun createPresenter(): AvatarSettingPresenter {
        return AvatarSettingPresenter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventAvatarUpdate) {
        // An update that arrives while isActive is false is dropped without a redraw.
        if (!isActive) {
            return
        }
        refreshAvatar()
    }

    /**
     * The photo is read from UserSession, not from the event. For example, a null or "" photo
     * disables the button, shows circle_avatar_bg and shows the camera icon. Any non-empty URL
     * enables the button, loads that URL and hides the camera icon.
     */
    private fun refreshAvatar() {
        val avatarUrl = UserSession.getUser().userInfo?.photo

        if (avatarUrl != null && avatarUrl.isNotEmpty()) {
            btn_setting_avatar_completed?.isEnabled = true
            ImageLoader.load(this, iv_setting_avatar, avatarUrl, 80)
            iv_setting_avatar_camera?.visibility = View.GONE
        } else {
            btn_setting_avatar_completed?.isEnabled = false
            iv_setting_avatar?.setImageResource(R.drawable.circle_avatar_bg)
            iv_setting_avatar_camera?.visibility = View.VISIBLE
        }
    }
}
