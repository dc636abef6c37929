/*
 * Extends ViewPager with timed page advancing and touch handling for pagers nested in scrolling
 * parents. startAutoScroll posts a delayed MESSAGE_SCROLL_NEXT, the AutoScrollHandler calls
 * scrollToNext, and scrollToNext moves one page and posts the next message. A finger down cancels
 * the pending message and lifting it reposts one. On attach the nearest scrolling ancestor is
 * found to arbitrate drags; on detach it is dropped and the handler is unbound and emptied.
 */
package com.dorvivia.main.banner

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import android.view.animation.Interpolator
import android.widget.ListView
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorvivia.base.utils.LogUtils
import kotlin.math.abs

open class BannerViewPager(
    context: Context,
    attrs: AttributeSet?
) : ViewPager(context, attrs) {

    private var touching = false

    /**
     * Where the last ACTION_DOWN landed, recorded only when a parent container exists; ACTION_MOVE
     * compares against it to tell horizontal from vertical drags.
     */
    private var downX: Float = 0f

    private var downY: Float = 0f

    /**
     * scheduleAutoScroll, scrollToNext and onAttachedToWindow each check this flag, so clearing it
     * ends the loop even if a message is still queued.
     */
    private var autoPlaying = false

    /**
     * Nearest ViewPager, RecyclerView, ListView or ScrollView ancestor; while null, touch dispatch
     * skips all disallow-intercept calls.
     */
    private var parentContainer: ViewParent? = null

    /**
     * Delay in milliseconds; a new value applies only to messages posted afterwards.
     */
    private var autoScrollInterval: Long = 5000L

    /**
     * Holds a reference back to this pager, which setBanner swaps so late messages after stop or
     * detach find null.
     */
    private var handler = AutoScrollHandler(this)

    init {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        replaceScroller()

    }
    /**
     * Uses reflection to replace ViewPager's private scroller with a BannerScroller built on
     * ViewPager's own static interpolator; if a lookup or cast fails, the error is logged and the
     * default scroller stays.
     */
    private fun replaceScroller() {
        try {
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val interpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true
            val interpolator = interpolatorField.get(null) as Interpolator
            scrollerField.set(
                this, BannerScroller(
                    context, interpolator
                )
            )
        } catch (e: Exception) {
            LogUtils.logInfo("Banner", "setViewPagerScroller:$e")
        }
    }

    /**
     * On move the parent stays blocked if it is a ViewPager or the drag is mostly horizontal, e.g.
     * dx 30 and dy 10, and is released when vertical, e.g. dx 5 and dy 20, so a vertical list can
     * scroll. Errors here are logged so the event still reaches super.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true // 手指按下
                cancelAutoScroll() // 暂停轮播
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false // 手指抬起或取消事件
                scheduleAutoScroll() // 恢复轮播
            }
        }
        try {
            val eventAction = event.action
            if (eventAction == MotionEvent.ACTION_DOWN) {
                parentContainer?.let { container ->
                    downX = getSecureX(event)
                    downY = getSecureY(event)
                    container.requestDisallowInterceptTouchEvent(true)
                    run { isClickable = true }
                }
            } else if (
                eventAction == MotionEvent.ACTION_UP
                || eventAction == MotionEvent.ACTION_CANCEL
            ) {
                parentContainer?.let { container ->
                    container.requestDisallowInterceptTouchEvent(false)
                }
            } else if (eventAction == MotionEvent.ACTION_MOVE) {
                parentContainer?.let { container ->
                    val currentX = getSecureX(event)
                    val currentY = getSecureY(event)
                    if (container is ViewPager) {
                        container.requestDisallowInterceptTouchEvent(true)
                        run { isClickable = true }
                    } else {
                        if (abs(currentX - downX) > abs(currentY - downY)) {
                            container.requestDisallowInterceptTouchEvent(true)
                            run { isClickable = true }
                        } else {
                            container.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        } catch (invokeException: Exception) {
            LogUtils.logInfo("Banner", "dispatchTouchEvent:$invokeException")
        }

        // A Throwable from ViewPager's dispatch is logged and reported as unhandled instead of
        // propagating; onInterceptTouchEvent does the same.
        return try {
            super.dispatchTouchEvent(event)
        } catch (superException: Throwable) {
            LogUtils.logInfo("Banner", "dispatchTouchEvent invoke super:$superException")
            false
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: Throwable) {
            LogUtils.logInfo("Banner", "onInterceptTouchEvent:$e")
            false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 找到父容器
        findParentContainer()

        requestLayout() // 确保布局更新

        // Rebinds the handler that detach cleared; auto-play resumes only if it was on and there
        // are at least two pages.
        handler.setBanner(this)

        val adapter = this.adapter
        if (adapter != null) {
            val itemSize = adapter.count
            if (itemSize > 1) {
                if (autoPlaying) {
                    startAutoScroll()
                }
            }
        }
    }

    /**
     * Removes every queued message before super so nothing scrolls a detached view.
     */
    override fun onDetachedFromWindow() {
        parentContainer = null
        handler.setBanner(null)
        handler.removeCallbacksAndMessages(null) // 清除消息队列
        super.onDetachedFromWindow()
    }

    /**
     * Keeps the first matching ancestor; if none matches, parentContainer stays null after a
     * detach.
     */
    private fun findParentContainer() {
        var parent = this.parent
        while (parent != null) {
            if (parent is ViewPager
                || parent is RecyclerView
                || parent is ListView
                || parent is ScrollView
            ) {
                parentContainer = parent
                break
            }
            parent = parent.parent
        }
    }

    fun setAutoScrollInterval(interval: Long) {
        this.autoScrollInterval = interval
    }

    fun startAutoScroll() {
        handler.setBanner(this)
        autoPlaying = true
        scheduleAutoScroll()
    }

    // 安排下次自动轮播
    private fun scheduleAutoScroll() {
        // Removing first keeps at most one pending message, so repeated touch releases restart the
        // countdown rather than stacking advances.
        if (autoPlaying) {
            cancelAutoScroll() // 取消之前的轮播
            handler.sendEmptyMessageDelayed(
                MESSAGE_SCROLL_NEXT,
                autoScrollInterval
            ) // 发送延迟消息
        }
    }

    // 停止轮播
    fun stopAutoScroll() {
        // Unbinding the handler makes any message that still arrives a no-op.
        handler.setBanner(null)
        autoPlaying = false
        cancelAutoScroll()
    }

    // 取消轮播
    private fun cancelAutoScroll() {
        handler.removeMessages(MESSAGE_SCROLL_NEXT) // 移除延迟消息
    }

    // 自动轮播到下一项
    fun scrollToNext() {
        // Advances with animation, wrapping from the last or an out-of-range index to 0: with 3
        // pages, item 1 goes to 2 and item 2 goes to 0. With no adapter, one page or auto-play
        // off, nothing is reposted and the loop ends.
        val pagerAdapter = adapter
        if (pagerAdapter != null) {
            val itemSize = pagerAdapter.count
            if (itemSize > 1) {
                if (autoPlaying) {
                    val currentItem = currentItem
                    val pageCount = pagerAdapter.count
                    if (0 <= currentItem && currentItem < pageCount - 1) {
                        setCurrentItem(currentItem + 1, true)
                    } else {
                        setCurrentItem(0, true)
                    }
                    // 继续发送下一个消息
                    handler.sendEmptyMessageDelayed(
                        MESSAGE_SCROLL_NEXT,
                        autoScrollInterval
                    ) // 延迟发送下一个消息
                }
            }
        }
    }

    /**
     * Falls back to 0 and logs if reading the coordinate throws; getSecureY mirrors this for y.
     */
    private fun getSecureX(event: MotionEvent): Float {
        return try {
            event.x
        } catch (e: Throwable) {
            LogUtils.logInfo("Banner", "getSecureX:$e")
            0F
        }
    }

    private fun getSecureY(event: MotionEvent): Float {
        return try {
            event.y
        } catch (e: Throwable) {
            LogUtils.logInfo("Banner", "getSecureY:$e")
            0F
        }
    }

    companion object {
        /**
         * The what code shared by sending, removing and handling scroll messages.
         */
        const val MESSAGE_SCROLL_NEXT: Int = 4097
    }

}
