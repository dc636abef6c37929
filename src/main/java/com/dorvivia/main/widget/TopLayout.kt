/*
 * Inflates a fixed header layout into this frame and fills its left icon, title, right icon and
 * right text from XML attributes. The four child views are looked up once in initView and kept for
 * the setters, which change text or attach click listeners later. Each setter does nothing when
 * the layout lacks that view.
 */
package com.dorvivia.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.AppContext
import com.dorvivia.base.AppRes
import com.shierke.shangzuo.R

/**
 * 顶部导航栏
 */
class TopLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Fallback color for both the title and the right text when their attributes are absent, read
     * from the app-wide resources rather than the view's context.
     */
    private val defaultTextColor: Int = AppContext.resources.getColor(R.color.color_FF2C2C2C)

    private var leftImage: ImageView? = null
    private var titleView: TextView? = null
    private var rightImage: ImageView? = null
    private var rightText: TextView? = null

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // The layout must be inflated before the lookups below, or every view reference would be
        // null.
        View.inflate(context, R.layout.main_layout_top_layout, this)
        leftImage = findViewById(R.id.iv_left)
        titleView = findViewById(R.id.tv_title)
        rightImage = findViewById(R.id.iv_right)
        rightText = findViewById(R.id.tv_right)

        val typedArray = context.obtainStyledAttributes(attrs, AppRes.Styleable.TopLayout)
        val leftDrawable = typedArray.getDrawable(R.styleable.TopLayout_tlLeftImage)
        val title = typedArray.getString(R.styleable.TopLayout_tlTitleText)
        val titleColor = typedArray.getColor(R.styleable.TopLayout_tlTitleColor, defaultTextColor)
        val rightDrawable = typedArray.getDrawable(R.styleable.TopLayout_tlRightImage)
        val rightTextValue = typedArray.getString(R.styleable.TopLayout_tlRightText)
        val rightTextColor = typedArray.getColor(R.styleable.TopLayout_tlRightTextColor, defaultTextColor)
        // Values are copied out before recycling, since the typed array cannot be read afterwards.
        typedArray.recycle()

        leftImage?.setImageDrawable(leftDrawable)
        // A missing string attribute comes back null and is shown as empty text.
        titleView?.text = title ?: ""
        titleView?.setTextColor(titleColor)
        rightImage?.setImageDrawable(rightDrawable)
        rightText?.text = rightTextValue ?: ""
        rightText?.setTextColor(rightTextColor)
    }

    fun setLeftImageClickListener(l: OnClickListener) {
        leftImage?.setOnClickListener(l)
    }

    /**
     * Lambda overload, for callers that don't build an OnClickListener.
     */
    fun setLeftImageClickListener(listener: ((View) -> Unit)) {
        leftImage?.setOnClickListener(listener)
    }

    fun setTitleText(text: String?) {
        titleView?.text = text ?: ""
    }

    fun setRightText(text: String?) {
        rightText?.text = text ?: ""
    }

    fun setRightImageClickListener(l: OnClickListener) {
        rightImage?.setOnClickListener(l)
    }

    fun setRightImageClickListener(listener: ((View) -> Unit)) {
        rightImage?.setOnClickListener(listener)
    }

    fun setRightTextClickListener(l: OnClickListener) {
        rightText?.setOnClickListener(l)
    }

    fun setRightTextClickListener(listener: ((View) -> Unit)) {
       rightText?.setOnClickListener(listener)
    }

    fun getRightImageView(): ImageView? {
        return rightImage
    }
}
