/*
 * Shows an invitation to join a room's mic as a full-width window pinned to the top of the screen.
 * The window is built from four intent extras. If any extra is missing, it closes straight away.
 * Cancel closes it, and confirm hands the invitation id and room id to the presenter. The
 * companion start routes here with the same extra keys that initView reads. enterFlow is bound to
 * this activity once the extras are valid and released on destroy.
 */
package com.dorvivia.main.room.invitation.invitation.mic

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.main.room.enterflow.EnterRoomFlow
import com.shierke.shangzuo.R

/**
 * 上麦邀请
 */
@Route(path = "/main/room/invitation/applymc")
class InvitationApplyMcActivity : MvpActivity<InvitationApplyMcPresenter>(), InvitationMicView {
    private val enterFlow = EnterRoomFlow()

    override fun createPresenter(): InvitationApplyMcPresenter = InvitationApplyMcPresenter()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_invitation)
        // Setting these after setContentView makes the window full width, only as tall as its
        // content, and anchored at the top.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.TOP)
        val invitationId = intent.getStringExtra("key_invitation_id")
        // The -1 default fails the check below, so a missing room id is treated like any other
        // missing extra.
        val roomId = intent.getIntExtra("key_room_id", -1)
        val roomName = intent.getStringExtra("key_room_name")
        val invitationUserName =
            intent.getStringExtra("key_invitation_user_name")
        if (invitationId == null || roomId < 0 || roomName == null || invitationUserName == null) {
            close()
            return
        }
        // Binding happens only after validation, so an invitation that closes early never binds
        // the flow.
        enterFlow.bind(this, this)
        findViewById<TextView>(R.id.tv_user_name)?.text = invitationUserName
        findViewById<TextView>(R.id.tv_room_title)?.text = roomName
        findViewById<Button>(R.id.btn_invitation_cancel)?.setOnClickListener {
            close()
        }
        findViewById<Button>(R.id.btn_invitation_confirm)?.setOnClickListener {
            presenter.acceptInvitation(invitationId, roomId)
        }
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish so that every finish uses the invitation exit animation
        // instead of the default transition.
        overridePendingTransition(0, R.anim.main_invitation_out)
    }

    override fun onDestroy() {
        // The flow is released before the base class tears down the activity.
        enterFlow.release()
        super.onDestroy()
    }

    companion object {
        fun start(
            invitationId: String,
            roomId: Int,
            roomName: String,
            invitationUserName: String
        ) {
            // These keys and the route path must match the ones initView and @Route use, or the
            // activity closes on arrival.
            ARouter.getInstance().build("/main/room/invitation/applymc").withString("key_invitation_id", invitationId)
                .withInt("key_room_id", roomId).withString("key_room_name", roomName)
                .withString("key_invitation_user_name", invitationUserName).navigation()
        }
    }
}
