/*
 * Draws a verification-code input as a row of underlined cells instead of the usual edit-text
 * look. Stroke width, colour, gap and cell count come from XML attributes with defaults. The cell
 * count also caps text length through an appended length filter. onDraw splits the padded width
 * into equal cells, draws an underline in each, and centres the matching character above it using
 * the view's own text paint. Cursor, background, long-click and context-menu actions are disabled,
 * and input is limited to the digits 0 through 9.
 */
package com.dorvivia.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.dorvivia.base.AppRes

class VerifyCodeEditText(context: Context, attributeSet: AttributeSet?) :
    AppCompatEditText(context, attributeSet) {

    /**
     * Stroke width of each underline in pixels; onDraw also reserves this much at the bottom so
     * text stays above the line.
     */
    private var lineSize: Float = 3f
    private var lineColor: Int = Color.BLACK
    /**
     * Horizontal gap between neighbouring cells in pixels.
     */
    private var lineSpace: Float = 3f
    /**
     * Number of cells and maximum text length; onDraw divides the content width by it.
     */
    private var lineCount: Int = 4
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        initAttributes(context, attributeSet)
    }

    private fun initAttributes(context: Context, attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(
                attributeSet, AppRes.Styleable.VerifyCodeEditText
            )
            lineSize = typedArray.getDimension(
                AppRes.Styleable.VerifyCodeEditText_vcetLineSize,
                lineSize
            )
            lineColor = typedArray.getColor(
                AppRes.Styleable.VerifyCodeEditText_vcetLineColor,
                lineColor
            )
            lineSpace = typedArray.getDimension(
                AppRes.Styleable.VerifyCodeEditText_vcetLineSpace,
                lineSpace
            )
            lineCount = typedArray.getInt(
                AppRes.Styleable.VerifyCodeEditText_vcetLineCount,
                lineCount
            )
            typedArray.recycle()
        }
        // Configured after the attributes are read so the paint uses the XML values rather than
        // the defaults.
        linePaint.color = lineColor
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = lineSize
        linePaint.strokeJoin = Paint.Join.ROUND

        //必要的属性设置
        setBackgroundDrawable(null)
        isCursorVisible = false
        isLongClickable = false
        // Appended rather than set, so any filters already present are kept.
        addFilter(InputFilter.LengthFilter(lineCount))
        setPadding(0, 0, 0, 0)
        setRawInputType(InputType.TYPE_CLASS_NUMBER)
        keyListener = DigitsKeyListener.getInstance("0123456789")
    }

    /**
     * Builds a copy one element longer with the new filter placed last, keeping existing filters
     * in their order.
     */
    private fun addFilter(filter: InputFilter) {
        val currentFilters = filters
        if (currentFilters.isNullOrEmpty()) {
            filters = arrayOf(filter)
            return
        }
        if (filters.contains(filter)) {
            return
        }
        val newFilters = Array(currentFilters.size + 1) {
            if (it < currentFilters.size) {
                currentFilters[it]
            } else {
                filter
            }
        }
        filters = newFilters
    }

    /**
     * An exact height is passed on as an exact spec of the same size; any other mode goes to
     * default measurement.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
        if (modeHeight == MeasureSpec.EXACTLY) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        val w = width - paddingLeft - paddingRight
        // Equal cell width after the gaps. For example, 300 px of content, 4 cells and a 3 px gap
        // give (300 - 3*3)/4 = 72.75 px.
        val bw = (w - (lineCount - 1) * lineSpace) / lineCount
        val text = text?.toString()?.trim()
        val textTop = paddingTop.toFloat()
        // Text area ends one stroke above the bottom padding so glyphs do not overlap the
        // underline.
        val textBottom = height - lineSize - paddingBottom
        var xStart = paddingStart.toFloat()
        // The underline's centre sits half a stroke above the bottom padding, keeping the whole
        // stroke inside the view.
        val yStart = height - (lineSize / 2) - paddingBottom
        repeat(lineCount) {
            val xEnd = xStart + bw
            canvas.drawLine(xStart, yStart, xEnd, yStart, linePaint)
            // Only cells with a character get text; the n-th character of the trimmed text goes
            // into the n-th cell.
            if (text?.length ?: 0 > it) {
                drawTextCentered(canvas, paint, text?.get(it)?.toString() ?: "", xStart, textTop, xEnd, textBottom)
            }
            xStart = xEnd + lineSpace
        }
    }

    fun drawTextCentered(
        canvas: Canvas, paint: Paint, text: String, start: Float, top: Float, end: Float, bottom: Float
    ) {
        val fm = paint.fontMetricsInt
        // Baseline that centres the glyph box: fm.top is negative and fm.bottom positive relative
        // to the baseline. With top 0, bottom 100, fm.top -30 and fm.bottom 8, this gives (100 - 8
        // + 30)/2 = 61.
        val centerY = (top + bottom - fm.bottom - fm.top) / 2f
        val cellWidth = end - start
        val textWidth = paint.measureText(text)
        val startX = start + (cellWidth - textWidth) / 2f
        canvas.drawText(text, startX, centerY, paint)
    }

    /**
     * Returning false without calling super means no cut, copy or paste action is ever performed.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        return false
    }
}
