/*
 * Hosts the room-title editing screen: it takes a room id from the launching intent, closes at
 * once if that id is 0, and sends the typed title to TitleModifyPresenter when save is pressed. As
 * the presenter's RoomTitleView it supplies the room id. As a TextWatcher on the field, it enables
 * the save button only while the field holds text.
 */
package com.dorvivia.main.room.modify.title

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.widget.EmojiEditText
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/room/title/modify")
class RoomTitleModifyActivity : MvpActivity<TitleModifyPresenter>(), TextWatcher,
                                 RoomTitleView {

    private var roomId = 0

    // Supplies the room id for the presenter's update request
    override fun getRoomId() = roomId

    override fun createPresenter(): TitleModifyPresenter = TitleModifyPresenter()


    override fun initView(savedInstanceState: Bundle?) {

        setContentView(R.layout.main_activity_room_title_modify)

        roomId = intent?.getIntExtra("key_room_id", 0) ?: 0

        if (roomId == 0) {
            close()
            return
        }

        findViewById<TopLayout>(R.id.top_layout_room_title_modify)?.setLeftImageClickListener {
            onBackPressed()
        }

        findViewById<EmojiEditText>(R.id.et_room_title_modify)?.addTextChangedListener(this)

        // If the field is not found, the click sends nothing.
        findViewById<Button>(R.id.btn_room_title_modify_save)?.setOnClickListener {
            val title = findViewById<EmojiEditText>(R.id.et_room_title_modify)?.text
            if (title != null) presenter.saveTitle(title.toString())
        }
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * initView never sets the button state, so until the first edit the button keeps whatever
     * state the layout gives it.
     */
    override fun afterTextChanged(s: Editable?) {
        findViewById<Button>(R.id.btn_room_title_modify_save)?.isEnabled = s != null && s.isNotEmpty()
    }

    override fun onDestroy() {
        findViewById<EmojiEditText>(R.id.et_room_title_modify)?.removeTextChangedListener(this)
        super.onDestroy()
    }

}
