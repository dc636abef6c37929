/*
 * Lets the user type a room title, pick public or private, and start creating the room. initView
 * wires the back button, the title field, the two type tiles and the create button, then styles
 * the tiles from publicSelected through updateSelection. The title watcher enables the create
 * button only while the title is non-empty. Tapping create first asks for the record-audio
 * permission. If it is granted, the current publicSelected value and title go to
 * CreateRoomPresenter; if it is refused, a dialog is shown.
 */
package com.dorvivia.main.room.create

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.presenter.Presenter
import com.dorvivia.base.permission.PermissionManager
import com.dorvivia.base.showNoAudioRecordPermissionDialog
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/room/create")
class CreateRoomActivity : MvpActivity<Presenter>(), TextWatcher, RoomCreateView {

    /**
     * Returns the concrete presenter type, which getPresenter later casts back to, so the two must
     * stay in step.
     */
    override fun createPresenter(): CreateRoomPresenter {
        return CreateRoomPresenter()
    }

    /**
     * Every view lookup uses a safe call, so a view missing from the layout skips its wiring
     * instead of throwing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_create_room)
        val topLayout = findViewById<TopLayout>(R.id.top_layout_create_room)
        topLayout?.setLeftImageClickListener {
            onBackPressed()
        }
        val createRoomButton = findViewById<Button>(R.id.btn_create_room)
        // The click goes through the permission check in RecordAudioClickListener and never
        // straight to the presenter.
        createRoomButton?.setOnClickListener(RecordAudioClickListener())
        val createRoomEditText = findViewById<EditText>(R.id.et_create_room)
        createRoomEditText?.addTextChangedListener(this)
        val createRoomPublicLayout = findViewById<FrameLayout>(R.id.fl_create_room_public)
        createRoomPublicLayout?.setOnClickListener {
            updateSelection(true)
        }
        val createRoomPrivateLayout = findViewById<FrameLayout>(R.id.fl_create_room_private)
        createRoomPrivateLayout?.setOnClickListener {
            updateSelection(false)
        }
        // Applies the default choice, true, so the public tile starts out highlighted and matches
        // publicSelected.
        updateSelection(publicSelected)
    }

    private fun getPresenter() : CreateRoomPresenter = presenter as CreateRoomPresenter

    /**
     * Chosen room type, with true meaning public. It is read only when the permission callback
     * fires, so the value at grant time is the one sent.
     */
    private var publicSelected = true

    private val selectedTextColor = Color.WHITE
    /**
     * Resolved once when the activity object is constructed, through the app-wide context rather
     * than this activity.
     */
    private val unselectedTextColor = AppContext.resources.getColor(R.color.color_FF212121)

    /**
     * Stores the choice and then restyles both tiles in one pass. The chosen tile gets the
     * selected background, white text and a visible icon. The other tile gets the unselected
     * background, dark text and an INVISIBLE icon, which keeps its layout space. Each branch sets
     * all six views, so tapping the same tile twice leaves the same state.
     */
    private fun updateSelection(public: Boolean) {
        this.publicSelected = public
        if (public) {
            val pubLayout = findViewById<FrameLayout>(R.id.fl_create_room_public)
            pubLayout?.setBackgroundResource(R.drawable.button_create_room_selected)
            var pubTextView = findViewById<TextView>(R.id.tv_create_room_public)
            pubTextView?.setTextColor(selectedTextColor)
            var pubImageView = findViewById<ImageView>(R.id.iv_create_room_public)
            pubImageView?.visibility = View.VISIBLE
            val priLayout = findViewById<FrameLayout>(R.id.fl_create_room_private)
            priLayout?.setBackgroundResource(R.drawable.button_create_room_unselected)
            val priTextView = findViewById<TextView>(R.id.tv_create_room_private)
            priTextView?.setTextColor(unselectedTextColor)
            var priImageView = findViewById<ImageView>(R.id.iv_create_room_private)
            priImageView?.visibility = View.INVISIBLE
        } else {
            val priLayout = findViewById<FrameLayout>(R.id.fl_create_room_private)
            priLayout?.setBackgroundResource(R.drawable.button_create_room_selected)
            var priTextView = findViewById<TextView>(R.id.tv_create_room_private)
            priTextView?.setTextColor(selectedTextColor)
            var priImageView = findViewById<ImageView>(R.id.iv_create_room_private)
            priImageView?.visibility = View.VISIBLE
            val pubLayout = findViewById<FrameLayout>(R.id.fl_create_room_public)
            pubLayout?.setBackgroundResource(R.drawable.button_create_room_unselected)
            val pubTextView = findViewById<TextView>(R.id.tv_create_room_public)
            pubTextView?.setTextColor(unselectedTextColor)
            var pubImageView = findViewById<ImageView>(R.id.iv_create_room_public)
            pubImageView?.visibility = View.INVISIBLE
        }
    }

    override fun onDestroy() {
        val createRoomEditText = findViewById<EditText>(R.id.et_create_room)
        // Detaches this activity as a watcher before the base teardown runs.
        createRoomEditText?.removeTextChangedListener(this)
        super.onDestroy()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val createRoomButton = findViewById<Button>(R.id.btn_create_room)
        // Only length is checked, so a title such as "  " (two spaces) enables the button.
        createRoomButton?.setEnabled(s != null && s.toString().length > 0)
    }

    /**
     * An inner class because it needs the activity's findViewById, publicSelected and
     * getPresenter.
     */
    private inner class RecordAudioClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            val permissions = arrayListOf(Manifest.permission.RECORD_AUDIO)
            PermissionManager.requestPermissionsWithSettings(
                this@CreateRoomActivity,
                permissions,
                false) {
                if (it) {
                    // The title is read when the permission result arrives, not at click time, so
                    // edits made while the permission prompt is open are used.
                    val createRoomEditText = findViewById<EditText>(R.id.et_create_room)
                    val editText = createRoomEditText?.text?.toString()
                    // This is null only when the field or its text is missing. An empty string
                    // passes, but the button is disabled for empty text anyway.
                    if (editText != null) {
                        getPresenter().createRoom(publicSelected, editText)
                    }
                } else {
                    // The dialog is shown with an empty follow-up action, so the flow ends here.
                    showNoAudioRecordPermissionDialog {
                    }
                }
            }
        }
    }
}
