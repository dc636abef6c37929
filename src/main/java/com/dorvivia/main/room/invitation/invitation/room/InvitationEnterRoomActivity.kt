/*
 * Shows a full-width invitation prompt at the top of the screen, naming the inviter and the room,
 * and is opened through the router path on the class. start puts four extras on the route, and
 * initView reads them back. If any extra is missing or the room id is negative, the screen closes
 * at once. Otherwise it binds an EnterRoomFlow, wires cancel to close and confirm to enterRoom,
 * and onDestroy releases the flow.
 */
package com.dorvivia.main.room.invitation.invitation.room

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.main.room.enterflow.EnterRoomFlow
import com.dorvivia.main.room.invitation.invitation.mic.InvitationApplyMcPresenter
import com.dorvivia.main.room.invitation.invitation.mic.InvitationMicView
import com.shierke.shangzuo.R

/**
 *  邀请进入房间的弹窗
 */
@Route(path = "/main/room/invitation/room")
class InvitationEnterRoomActivity : MvpActivity<InvitationApplyMcPresenter>(), InvitationMicView {

    private val enterFlow = EnterRoomFlow(true)

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_invitation)
        // Size and gravity are set after setContentView so the window shows as a full-width strip
        // at the top.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.TOP)
        // -1 is the fallback when the extra is absent, so the check below treats a missing room id
        // like a negative one.
        val roomId = intent.getIntExtra("key_room_id", -1)
        val roomName = intent.getStringExtra("key_room_name")
        val invitationUserId = intent.getStringExtra("key_invitation_user_id")
        val invitationUserName = intent.getStringExtra("key_invitation_user_name")
        if (roomId < 0 || roomName == null || invitationUserId == null || invitationUserName == null) {
            close()
            return
        }
        // The flow is bound only after validation, so an invalid launch closes without binding it.
        enterFlow.bind(this, this)
        findViewById<TextView>(R.id.tv_user_name)?.text = invitationUserName
        findViewById<TextView>(R.id.tv_room_title)?.text = roomName
        findViewById<Button>(R.id.btn_invitation_cancel)?.setOnClickListener {
            close()
        }
        findViewById<Button>(R.id.btn_invitation_confirm)?.setOnClickListener {
            // roomId is the validated value captured by the listener, and each tap calls enterRoom
            // again.
            enterFlow.enterRoom(this, roomId)
        }
    }

    override fun createPresenter(): InvitationApplyMcPresenter {
        return InvitationApplyMcPresenter()
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish so that main_invitation_out is the exit animation, and 0
        // means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.main_invitation_out)
    }

    override fun onDestroy() {
        enterFlow.release()
        super.onDestroy()
    }

    companion object {
        /**
         * The extra keys must match the ones initView reads, and the order they are added in does
         * not matter.
         */
        fun start(roomId: Int, roomName: String, invitationUserId: String, invitationUserName: String) {
            ARouter.getInstance().build("/main/room/invitation/room")
                .withInt("key_room_id", roomId)
                .withString("key_room_name", roomName)
                .withString("key_invitation_user_name", invitationUserName)
                .withString("key_invitation_user_id", invitationUserId)
                .navigation()
        }
    }
}
