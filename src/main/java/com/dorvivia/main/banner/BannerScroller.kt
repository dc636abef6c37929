/*
 * A Scroller that makes every scroll last a fixed 750 ms, whatever duration the caller asks for.
 * Both startScroll overloads end in the five-argument super call with fixedDuration.
 */
package com.dorvivia.main.banner

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class BannerScroller : Scroller  {

    private var fixedDuration = 750

    constructor(context: Context, interpolator: Interpolator) : super(context, interpolator) {}

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        startScroll(startX, startY, dx, dy, fixedDuration)
    }

    // 始终使用固定时长，忽略传入的 duration
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.fixedDuration)
    }
}
