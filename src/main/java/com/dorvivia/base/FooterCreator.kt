/*
 * Supplies the default footer that SmartRefreshLayout uses; BaseApplication registers it once.
 * createFooter can also be called directly to get the same kind of ClassicsFooter.
 */
package com.dorvivia.base

import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator

object FooterCreator : DefaultRefreshFooterCreator {
    /**
     * Delegates, so the registered default and direct callers build identical footers.
     */
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        return createFooter(context, layout)
    }

    /**
     * Returns a new ClassicsFooter for every call, configured with 20f.
     */
    fun createFooter(context: Context, layout: RefreshLayout): ClassicsFooter {
        return ClassicsFooter(context).setDrawableSize(20f)
    }
}
