/*
 * Hosts the room-notice editing screen: it reads a room id from the launching intent, shows a live
 * character count as the user types, and hands the text to NoticeModifyPresenter on save. The
 * activity is also the presenter's RoomNoticeView, supplying the room id. As the TextWatcher on
 * the field, it keeps the count and the save button in step with what is typed.
 */
package com.dorvivia.main.room.modify.notice

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/room/notice/modify")
class RoomNoticeModifyActivity : MvpActivity<NoticeModifyPresenter>(), TextWatcher,
                                 RoomNoticeView {

    /**
     * Read through AppContext when the activity is constructed; it is shown before any typing and
     * whenever the edited text is null.
     */
    private val zeroCountText = AppContext.getString(R.string.room_modify_notice_count_zero)

    private var roomId = 0

    // Supplies the room id for the presenter's update request
    override fun getRoomId() = roomId

    override fun createPresenter(): NoticeModifyPresenter = NoticeModifyPresenter()


    override fun initView(savedInstanceState: Bundle?) {

        setContentView(R.layout.main_activity_room_notice_modify)

        roomId = intent?.getIntExtra("key_room_id", 0) ?: 0

        // An id of 0, which is also the default when the extra is absent, closes the screen before
        // any listener is attached.
        if (roomId == 0) {
            close()
            return
        }

        findViewById<TopLayout>(R.id.top_layout_room_notice_modify)?.setLeftImageClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btn_room_notice_modify_save)?.setOnClickListener {
            val notice = findViewById<EditText>(R.id.et_room_notice_modify)?.text
            if (notice != null) presenter.saveNotice(notice.toString())
        }

        findViewById<TextView>(R.id.tv_room_notice_modify_count)?.text = zeroCountText

        findViewById<EditText>(R.id.et_room_notice_modify)?.addTextChangedListener(this)
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        findViewById<TextView>(R.id.tv_room_notice_modify_count)?.text = s?.length?.toString()
            ?: zeroCountText
        // Saving is enabled only for non-empty text. For example, typing "hi" shows 2 and enables
        // the button, and deleting both letters shows 0 and disables it.
        findViewById<Button>(R.id.btn_room_notice_modify_save)?.isEnabled = s != null && s.isNotEmpty()
    }

    override fun onDestroy() {
        // The watcher is detached before super.onDestroy(), so the field stops calling back into
        // this activity.
        findViewById<EditText>(R.id.et_room_notice_modify)?.removeTextChangedListener(this)
        super.onDestroy()
    }

}
