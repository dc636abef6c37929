/*
 * A text view that runs a seconds countdown on its own message queue and reports each step to a
 * listener. start sets the count to the configured total and posts tickRunnable once a second;
 * each tick lowers the count until it reaches zero, when the state becomes complete and posting
 * stops. reset removes any pending tick and restores the total. Nothing here sets the text; the
 * listener receives the state and the remaining seconds.
 */
package com.dorvivia.main.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dorvivia.main.R

class CountDownTextView : AppCompatTextView {

    interface OnStateChangeListener {
        fun onStateChanged(state: Int, second: Int)
    }

    /**
     * The state constants are private, so callers outside the class see only the values 1, 2 and 3
     * through this property and onStateChanged.
     */
    var state : Int = STATE_RESET
        private set

    private var totalSeconds = 60
    private var remainingSeconds =  60

    private var listener : OnStateChangeListener ?= null

    companion object {
        private const val STATE_RESET: Int = 1
        private const val STATE_RUNNING: Int = 2
        private const val STATE_COMPLETE: Int = 3
    }

    constructor(context:Context ,attrs : AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?){
        attrs?.let {
            var typedArray : TypedArray = context.obtainStyledAttributes(attrs,R.styleable.CountDownTextView)
            // The duration in seconds defaults to 60.
            totalSeconds = typedArray.getInt(R.styleable.CountDownTextView_cdtvSeconds,60)
            typedArray.recycle()
        }
    }

    /**
     * Example: a total of 3 reports 3 at start, then 2 and 1, and finally 0 with STATE_COMPLETE
     * three seconds after start, with no further tick posted.
     */
    private val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            var next = remainingSeconds - 1
            if (next <= 0) {
                remainingSeconds = 0
                state = STATE_COMPLETE
                listener?.onStateChanged(state, remainingSeconds)
            } else {
                remainingSeconds = next
                state = STATE_RUNNING
                listener?.onStateChanged(state, remainingSeconds)
                scheduleTick()
            }
        }
    }

    fun start() {

        // A second start while running is ignored; from the complete or reset state the countdown
        // starts again from the full total.
        if (STATE_RUNNING == state) {
            return
        }

        state = STATE_RUNNING
        remainingSeconds = totalSeconds
        listener?.onStateChanged(state, remainingSeconds)
        scheduleTick()
    }


    fun reset() {
        if (STATE_RESET == state) {
            return
        }
        // 停止尚未执行的倒计时
        removeCallbacks(tickRunnable)
        state = STATE_RESET
        remainingSeconds = totalSeconds
        listener?.onStateChanged(state, remainingSeconds)
    }

    private fun scheduleTick() {
        // Ticks are posted only while running, on the view's own queue, which is where reset's
        // removeCallbacks finds and removes them.
        if (STATE_RUNNING != state) { // 非处于倒计时状态
            return
        }
        postDelayed(tickRunnable, 1000L)
    }

    fun setOnStateChangeListener(listener: OnStateChangeListener) {
        this.listener = listener
    }
}
