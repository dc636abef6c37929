/*
 * On a touch press, hides the soft keyboard if the focused view is an EditText and the touch lies
 * outside its bounds, using the focused view's window token.
 */
package com.dorvivia.base.utils

import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.dorvivia.base.AppContext

object KeyboardUtils {
    /**
     * 如果用户点击了输入框以外的区域的话，则隐藏键盘
     */
    fun hideKeyboardOnTouchOutside(activity: Activity?, event: MotionEvent?) {
        if (activity == null || event == null) {
            return
        }
        // Only presses are checked, so moves and releases never hide the keyboard.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = activity.currentFocus
            if (view != null) {
                if (isTouchOutside(view, event)) {
                    hideSoftInput(view.windowToken)
                }
            }
        }
    }

    private fun isTouchOutside(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) return false
        // Any focused view other than an EditText counts as a touch inside, so the keyboard is
        // left alone.
        if (v is EditText) {
            val leftTop =
                intArrayOf(0, 0)
            //获取输入框在窗口中的位置
            val left: Int
            val top: Int
            v.getLocationInWindow(leftTop)
            left = leftTop[0]
            top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // 点击EditText的事件，忽略它。
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoftInput(token: IBinder?) {
        if (token != null) {
            val inputMethodManager = AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
