package com.dorvivia.main.banner

import android.os.Handler
import android.os.Message

class AutoScrollHandler(private var banner: BannerViewPager?) : Handler() {

    fun setBanner(banner: BannerViewPager?) {
        this.banner = banner
    }

    override fun handleMessage(msg: Message) {
        // Only 4097, the value of BannerViewPager.DEFAULT_MESSAGE_INTERVAL, advances the banner;
        // other messages are ignored.
        if (msg.what == 4097) {
            banner?.let {
                it.scrollToNext()
            }
        }
    }
}
