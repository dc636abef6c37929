/*
 * Lets the user report either a room or a user, with the target kind and id taken from the
 * launching intent. initView checks both values and then wires the top bar: the left image goes
 * back and the right text calls submitReport. submitReport reads the form at tap time, gathering
 * the checked reason, the optional text and the uploaded image urls, and passes them to
 * ReportPresenter.report. finish cancels any pending image uploads before the activity goes away.
 */
package com.dorvivia.main.report

import android.os.Bundle
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.widget.RadioGroupGridLayout
import com.dorvivia.main.widget.TopLayout
import com.dorvivia.main.widget.imageupload.UploadImageRecyclerView
import com.shierke.shangzuo.R

@Route(path = "/main/report")
class ReportActivity : MvpActivity<ReportPresenter>(), ReportView {

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_report)
        // getIntExtra falls back to -1 when the key is absent, so a missing type fails the check
        // below; a null intent gives null, which also fails it.
        val type = intent?.getIntExtra("key_type", -1)
        val id = intent?.getStringExtra("key_id")
        // Type 0 reports a room, type 1 reports a user
        if (type != 0 && type != 1) {
            close()
            return
        }
        // The type check runs first, so an invalid type closes the screen even when an id is
        // present.
        if (id == null) {
            close()
            return
        }
        val topLayout = findViewById<TopLayout?>(R.id.top_layout_report)
        topLayout?.setLeftImageClickListener {
            onBackPressed()
        }
        // type and id are captured here, but the form is read only when the text is tapped, so the
        // user's latest choices are sent.
        topLayout?.setRightTextClickListener {
            submitReport(type, id)
        }
    }

    private fun submitReport(type: Int, id: String) {
        val reportTypeGroup = findViewById<RadioGroupGridLayout?>(R.id.gl_report_type)
        // Maps the checked radio button to a numeric reason code, for example rb_harass gives 5.
        // No selection, or any other id, gives null.
        val reasonType = when (reportTypeGroup?.checkedId) {
            R.id.rb_drug_or_gun -> 3
            R.id.rb_falsehoods -> 4
            R.id.rb_harass -> 5
            R.id.rb_other -> 6
            R.id.rb_politics -> 1
            R.id.rb_pornographic -> 2
            else -> null
        }
        // With no reason chosen the tap is ignored and no message is shown.
        if (reasonType == null) return
        val reasonEditText = findViewById<EditText?>(R.id.et_report_supplementary)
        val reasonDesc = reasonEditText?.text?.toString()
        val uploadImageRecyclerView = findViewById<UploadImageRecyclerView?>(R.id.rv_image_upload)
        val imageUrlList = uploadImageRecyclerView?.getImageUrlList()
        // Either a description or at least one image is enough; only both missing is rejected.
        // Text made only of spaces still counts as non-empty because nothing is trimmed.
        if ((reasonDesc.isNullOrEmpty()) && (imageUrlList.isNullOrEmpty())) {
            ToastHelper.show(R.string.report_text_and_image_empty)
            return
        }
        // Image urls are sent as one comma separated string
        val imgs = if (imageUrlList.isNullOrEmpty()) {
            ""
        } else {
            // A comma goes only between items, so ["a", "b", "c"] becomes "a,b,c" with no trailing
            // comma.
            StringBuilder().apply {
                imageUrlList.forEachIndexed { index, s ->
                    append(s)
                    if (index != imageUrlList.size - 1) {
                        append(',')
                    }
                }
            }.toString()
        }
        // reasonDesc may still be null or empty here when images are present; the presenter turns
        // null into "".
        presenter.report(type, id, reasonType, reasonDesc, imgs)
    }

    override fun createPresenter() = ReportPresenter()

    /**
     * Uploads are cancelled before super.finish(), while the content view and its upload list can
     * still be found.
     */
    override fun finish() {
        val uploadImageRecyclerView = findViewById<UploadImageRecyclerView?>(R.id.rv_image_upload)
        uploadImageRecyclerView?.cancelUploads()
        super.finish()
    }

}
