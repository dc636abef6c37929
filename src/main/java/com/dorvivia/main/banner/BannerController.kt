/*
 * Drives a looping image banner: the nested Builder collects the activity, pager, indicator row,
 * banner list, size, interval, click listener and item layout, and build() copies them into a new
 * controller. show() stops any running scroll and registers the controller as the pager's page
 * listener. It then sizes the pager, rebuilds the dot indicators, installs a loop adapter and
 * restarts auto-scroll. After that, page changes move the checked dot and report the banner at the
 * selected position. Auto-scroll is started or stopped only when the list holds more than one
 * banner.
 */
package com.dorvivia.main.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.base.utils.LogUtils
import com.shierke.shangzuo.R

class BannerController<T : IBannerProtocol> : ViewPager.OnPageChangeListener {

    /**
     * Every setter returns the same builder for chaining, and anything left unset stays null or 0.
     * build() passes those values through unchecked, so a controller with no pager does nothing in
     * show(), and one with no list just hides the pager.
     */
    class Builder<B : IBannerProtocol> {
        private var activity: FragmentActivity? = null
        private var fragment: Fragment? = null
        private var bannerList: ArrayList<B>? = null
        private var width = 0
        private var height = 0
        private var viewPager: LoopViewPager? = null
        private var indicatorLayout: LinearLayout? = null
        private var interval: Long = 5 * 1000
        private var listener: BannerClickListener<B>? = null
        private var layoutResID = R.layout.main_item_banner

        /**
         * Creates a fresh controller on each call, so one builder can produce several controllers
         * that share the same activity, pager and list references.
         */
        fun build(): BannerController<B> {
            val controller = BannerController<B>()
            controller.activity = activity
            controller.fragment = fragment
            controller.bannerList = bannerList
            controller.width = width
            controller.height = height
            controller.viewPager = viewPager
            controller.indicatorLayout = indicatorLayout
            controller.listener = listener
            controller.interval = interval
            controller.layoutResId = layoutResID
            return controller
        }

        fun width(width: Int): Builder<B> {
            this.width = width
            return this
        }

        fun height(height: Int): Builder<B> {
            this.height = height
            return this
        }

        fun activity(activity: FragmentActivity): Builder<B> {
            this.activity = activity
            return this
        }

        fun viewPager(viewPager: LoopViewPager): Builder<B> {
            this.viewPager = viewPager
            return this
        }

        fun indicatorLayout(indicatorLayout: LinearLayout): Builder<B> {
            this.indicatorLayout = indicatorLayout
            return this
        }

        /**
         * The list is stored by reference, not copied, and the adapter's getBanners() later
         * returns this same list object.
         */
        fun bannerList(bannerList: ArrayList<B>?): Builder<B> {
            this.bannerList = bannerList
            return this
        }

        fun interval(interval: Long): Builder<B> {
            this.interval = interval
            return this
        }

        fun listener(listener: BannerClickListener<B>?): Builder<B> {
            this.listener = listener
            return this
        }

        fun layoutResId(layoutResId: Int): Builder<B> {
            this.layoutResID = layoutResId
            return this
        }
    }

    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null
    private var viewPager: LoopViewPager? = null
    private var indicatorLayout: LinearLayout? = null

    private var width = 0
    private var height = 0
    private var bannerList: ArrayList<T>? = null
    private var listener: BannerClickListener<T>? = null
    private var interval: Long = 5 * 1000
    private var layoutResId = R.layout.main_item_banner
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Can be called more than once: scrolling is stopped before the rebuild and started again
     * after it.
     */
    fun show() {
        stopAutoScroll()
        viewPager?.apply {
            // Removing before adding keeps the controller registered once as a page listener even
            // when show() runs repeatedly.
            removeOnPageChangeListener(this@BannerController)
            addOnPageChangeListener(this@BannerController)
            //ViewPager布局
            val params = getLayoutParams() as FrameLayout.LayoutParams
            // The cast above throws if the pager's parent does not supply
            // FrameLayout.LayoutParams; width and height come from the builder and are 0 when
            // never set.
            params.apply {
                // Inside apply, a bare width means params.width, so the controller's own value
                // needs the this@BannerController label.
                width = this@BannerController.width
                height = this@BannerController.height
            }
            // Reassigning layoutParams makes the view request a new layout; mutating the object
            // alone would not.
            layoutParams = params
        }
        //指示器
        updateIndicators()
        //开始滚动
        startAutoScroll()
    }

    /**
     * Touches the pager only when there are at least two banners, the same condition under which
     * scrolling is started.
     */
    private fun stopAutoScroll() {
        if (viewPager != null && bannerList != null && bannerList!!.size > 1) {
            viewPager?.apply {
                stopAutoScroll()
            }
        }
    }

    private fun startAutoScroll() {
        if (viewPager != null && bannerList != null && bannerList!!.size > 1) {
            viewPager?.apply {
                startAutoScroll()
            }
        }
    }

    /**
     * Hides the pager and returns before any adapter is set when the list is null or empty.
     * Otherwise it shows the pager, clears the indicator row and adds one dot per banner, but only
     * for two or more banners, so a single banner gets no dots. For example, 3 banners give dots 0
     * to 2 with dot 0 checked.
     */
    private fun updateIndicators() {
        // Without a pager, the indicators and adapter are left untouched.
        if (viewPager == null) {
            return
        }
        if (bannerList == null) {
            viewPager?.visibility = View.GONE
            return
        }
        if (bannerList!!.size == 0) {
            viewPager?.visibility = View.GONE
            return
        }
        viewPager?.visibility = View.VISIBLE
        //指示器
        indicatorLayout?.removeAllViews()
        if (bannerList!!.size > 1) {
            val params = createIndicatorParams()
            for (i in bannerList!!.indices) {
                addIndicator(params, i)
            }
        }
        // 为ViewPager 设置适配器
        initAdapter()
    }

    //填充适配器
    private fun initAdapter() {
        //填充适配器
        try {
            // Any exception while installing the adapter or setting the position is caught and
            // only logged, so show() does not propagate it.
            viewPager?.apply {
                // The adapter reads the controller's fields at call time rather than capturing
                // copies.
                setLoopAdapter(object : LoopViewPager.LoopAdapter<T> {
                    override fun getBanners(): List<T>? {
                        return bannerList
                    }

                    // Inflates the item layout with the pager as parent for layout params but does
                    // not attach it; if activity is null the inflater is null and the !! on return
                    // throws.
                    override fun createView(banner: T, position: Int): View {
                        val inflater = activity?.getLayoutInflater()
                        val view =inflater?.inflate(layoutResId, viewPager, false)
                        // The click passes the inflated view, its banner and position to
                        // onItemChildClick, and is ignored when no listener was set.
                        view?.setOnClickListener {
                            if (listener != null && bannerList != null) {
                                listener!!.onItemChildClick(view, banner, position)
                            }
                        }
                        return view!!
                    }

                    // A positive local resource id takes priority; a null or 0 id falls back to
                    // the banner's image URL. Nothing is loaded when activity is null.
                    override fun bindView(view: View, banner: T, position: Int) {
                        val image = view.findViewById<ImageView>(R.id.bannerImageItem)
                        val context = activity
                        if (context != null) {
                            val resId = banner.getBannerResourceId()
                            if (resId != null && resId > 0) {
                                ImageLoader.load(context, image, resId, 22)
                            } else {
                                ImageLoader.load(context, image, banner.getBannerImageUrl(), 22)
                            }
                        }
                    }
                })
                // With two or more banners the offscreen page limit is set to the list size,
                // position 1 is selected without animation, then the interval is applied and
                // scrolling starts.
                if (bannerList != null && bannerList!!.size > 1) {
                    //支持无限滑动
                    setOffscreenPageLimit(bannerList!!.size)
                    setCurrentItem(1, false)
                    //支持无限滑动和手动滑动
                    setAutoScrollInterval(interval)
                    startAutoScroll()
                } else {
                    // A single banner is shown at position 0 and never auto-scrolls; an empty list
                    // never reaches here because updateIndicators returns first.
                    if (bannerList != null && bannerList!!.size == 1) {
                        setCurrentItem(0)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.logError("Banner", "setViewPagerAttributes:$e")
        }
    }

    //创建指示器的布局参数
    private fun createIndicatorParams(): LinearLayout.LayoutParams {
        //指示器
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        // One params object is shared by every dot. With an activity, margins are 2dp each side,
        // e.g. 2 × 3.0 + 0.5 = 6.5, giving 6px at density 3.0; without one, a fixed 6px is used.
        if (activity != null) {
            params.leftMargin = dp2px(activity!!, 2f)
            params.rightMargin = dp2px(activity!!, 2f)
        } else {
            params.leftMargin = 6
            params.rightMargin = 6
        }
        return params;
    }

    //dp抓换为px
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt() rounds to the nearest pixel instead of truncating: 2dp at
        // density 1.75 gives 3.5 + 0.5 = 4.0, so 4px.
        return (dpValue * scale + 0.5f).toInt()
    }

    //添加一个指示器
    private fun addIndicator(params: LinearLayout.LayoutParams, position: Int) {
        // activity!! throws if no activity was set.
        val child = ImageView(activity!!)
        child.setOnClickListener { viewPager?.setCurrentItem(position) }
        child.setLayoutParams(params)
        child.scaleType = ImageView.ScaleType.FIT_XY
        // Dot 0 starts checked to match the initial state before any page is selected.
        if (position == 0) {
            child.setImageResource(R.drawable.circle_banner_checked)
        } else {
            child.setImageResource(R.drawable.circle_banner_normal)
        }
        indicatorLayout?.addView(child)
    }

    /**
     * Checks the dot whose index equals the reported position and clears the rest. It then reports
     * the banner at that position through onItemClick, but only when the position is inside the
     * list. For example, with 3 banners, position 1 checks dot 1 and reports bannerList[1]; an
     * out-of-range position checks no dot and reports nothing.
     */
    override fun onPageSelected(position: Int) {
        if (indicatorLayout != null) {
            val count = indicatorLayout!!.getChildCount()
            for (i in 0 until count) {
                // Every child is cast to ImageView, which holds while addIndicator is the only
                // code adding to this row.
                val child =indicatorLayout!!.getChildAt(i) as ImageView
                if (i == position) {
                    child.setImageResource(R.drawable.circle_banner_checked)
                } else {
                    child.setImageResource(R.drawable.circle_banner_normal)
                }
            }
        }
        if (listener != null && bannerList != null && bannerList!!.isNotEmpty() && position >= 0 && position < bannerList!!.size) {
            val banner = bannerList!![position]
            listener!!.onItemClick(banner, position)
        }
    }

    /**
     * Scroll progress and scroll-state changes are not used.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
}
