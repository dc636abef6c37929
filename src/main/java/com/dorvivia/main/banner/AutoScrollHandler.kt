/*
 * Relays delayed messages to a BannerViewPager: a MESSAGE_SCROLL_NEXT message calls scrollToNext
 * on the held banner, and does nothing after setBanner(null) clears it.
 */
package com.dorvivia.main.banner

import android.os.Handler
import android.os.Message

class AutoScrollHandler(private var banner: BannerViewPager?) : Handler() {

    fun setBanner(banner: BannerViewPager?) {
        this.banner = banner
    }

    override fun handleMessage(msg: Message) {
        // Only BannerViewPager.MESSAGE_SCROLL_NEXT advances the banner; other messages are ignored.
        if (msg.what == BannerViewPager.MESSAGE_SCROLL_NEXT) {
            banner?.let {
                it.scrollToNext()
            }
        }
    }
}
