/*
 * setLoopAdapter captures the banner count once and builds a PagerAdapter whose pages map to
 * banners through toBannerIndex. An internal listener added in init makes the wrap-around jump
 * once scrolling settles. addOnPageChangeListener wraps each outside listener and keeps the
 * wrapper in a map for removal.
 */
package com.dorvivia.main.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A banner pager that wraps around: with n > 1 banners it holds n + 2 pages, a copy of the last
 * banner before the first and a copy of the first after the last, and on landing on a copy it
 * jumps to the banner it shows. Page listeners are told banner indexes (0 until n), not pages.
 */
class LoopViewPager(context: Context, attrs: AttributeSet?) : BannerViewPager(context, attrs) {

    interface LoopAdapter<T> {
        fun getBanners(): List<T>?

        fun createView(banner: T, position: Int): View

        fun bindView(view: View, banner: T, position: Int)
    }

    private var bannerCount = 0

    init {
        // Calls super directly so that this listener sees raw page numbers; the override would
        // also write to wrappers, which is initialised only further down.
        super.addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state != SCROLL_STATE_IDLE || bannerCount < 2) return
                // With three banners, settling on page 0, a copy of banner 2, jumps to page 3, the
                // real banner 2, and settling on page 4 jumps to page 1. The jump fires
                // onPageSelected again, so wrapped listeners may hear the same banner index twice.
                if (currentItem == 0) setCurrentItem(bannerCount, false)
                else if (currentItem == bannerCount + 1) setCurrentItem(1, false)
            }
        })
    }

    fun <T> setLoopAdapter(loopAdapter: LoopAdapter<T>) {
        // The count is read only here, while pages are later fetched through getBanners, which
        // must therefore keep that size and be non-null while it holds banners.
        bannerCount = loopAdapter.getBanners()?.size ?: 0
        adapter = object : PagerAdapter() {
            override fun getCount(): Int = if (bannerCount > 1) bannerCount + 2 else bannerCount

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, page: Int): Any {
                val index = toBannerIndex(page)
                val banner = loopAdapter.getBanners()!![index]
                val view = loopAdapter.createView(banner, index)
                loopAdapter.bindView(view, banner, index)
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, page: Int, item: Any) {
                container.removeView(item as View)
            }
        }
    }

    /** The wrapper each listener was added under, so that it can be removed again. */
    private val wrappers = HashMap<OnPageChangeListener, OnPageChangeListener>()

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        super.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(page: Int, offset: Float, offsetPixels: Int) =
                listener.onPageScrolled(toBannerIndex(page), offset, offsetPixels)

            override fun onPageSelected(page: Int) = listener.onPageSelected(toBannerIndex(page))

            override fun onPageScrollStateChanged(state: Int) = listener.onPageScrollStateChanged(state)
        }.also { wrappers[listener] = it })
    }

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        // A listener that was never added through the override is passed to super unchanged.
        super.removeOnPageChangeListener(wrappers.remove(listener) ?: listener)
    }

    /**
     * Page 0 maps to n - 1 and page n + 1 maps to 0: with n = 3, (0 - 1 + 3) % 3 = 2 and (4 - 1 +
     * 3) % 3 = 0. With one banner or none, pages and indexes coincide.
     */
    private fun toBannerIndex(page: Int): Int =
        if (bannerCount > 1) (page - 1 + bannerCount) % bannerCount else page
}
