/*
 * Shows a room invitation as a strip pinned to the top of the screen and lets the user accept or
 * reject it. open() packs the invitation id, room id, room name, inviter member id and inviter
 * name into route extras, and initView reads them back under the same keys. If every value is
 * present, the names are shown and the two buttons call the presenter's reject and confirm methods
 * with those values; otherwise the screen closes before anything is bound.
 */
package com.dorvivia.main.room.apply.apply

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.MvpActivity
import com.shierke.shangzuo.R

@Route(path = "/main/room/apply/apply")
class ApplyMcActivity : MvpActivity<ApplyMcPresenter>(), RoomApplyView {
    companion object {
        /**
         * Each key here must match the one read in initView, or that value arrives as null (or -1
         * for the room id) and the screen closes at once.
         */
        fun open(invitationId: String, roomId: Int, roomName: String, invitationUserMemberId: String, invitationUserName: String) {
            ARouter.getInstance().build("/main/room/apply/apply")
                    .withString("key_invitation_id", invitationId)
                    .withInt("key_room_id", roomId)
                    .withString("key_room_name", roomName)
                    .withString("key_invitation_user_member_id", invitationUserMemberId)
                    .withString("key_invitation_user_name", invitationUserName)
                    .navigation()
        }
    }

    override fun createPresenter(): ApplyMcPresenter = newPresenter()

    override fun initView(bundle: Bundle?) {
        setContentView(R.layout.main_activity_apply_mc)
        // Full width and content height, combined with top gravity below, keep the window as a
        // band at the top rather than full screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.TOP)
        val invitationId = intent.getStringExtra("key_invitation_id")
        // A default of -1 marks a missing room id, and the check below rejects any negative value.
        val roomId = intent.getIntExtra("key_room_id", -1)
        val roomName = intent.getStringExtra("key_room_name")
        val invitationUserMemberId = intent.getStringExtra("key_invitation_user_member_id")
        val invitationUserName = intent.getStringExtra("key_invitation_user_name")
        // Returning here means no listener is set, so the presenter is never called with a missing
        // value.
        if (invitationId == null || roomId < 0 || roomName == null || invitationUserMemberId == null || invitationUserName == null) {
            close()
            return
        }
        findViewById<TextView>(R.id.tv_user_name)?.also { it.text = invitationUserName }
        findViewById<TextView>(R.id.tv_room_title)?.also { it.text = roomName }
        findViewById<Button>(R.id.btn_invitation_cancel)?.also { btn ->
            btn.setOnClickListener {
                // The room id goes on as text, e.g. 42 becomes "42".
                presenter.rejectApply(invitationId, roomId.toString(), invitationUserMemberId, invitationUserName)
            }
        }
        findViewById<Button>(R.id.btn_invitation_confirm)?.also { btn ->
            btn.setOnClickListener {
                presenter.confirmApply(invitationId, roomId.toString(), invitationUserMemberId, invitationUserName)
            }
        }
    }

    protected fun newPresenter(): ApplyMcPresenter = ApplyMcPresenter()

    override fun finish() {
        // The enter animation of 0 means none; only main_invitation_out plays as the screen
        // leaves.
        super.finish()
        overridePendingTransition(0, R.anim.main_invitation_out)
    }
}
