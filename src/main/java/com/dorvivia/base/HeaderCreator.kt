/*
 * Builds the default SmartRefreshLayout header that BaseApplication registers. On each call it
 * also gives the layout colorPrimary and white as its primary colors.
 */
package com.dorvivia.base

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator

class HeaderCreator : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        // The colors are set on the layout itself, not only on the header, each time a header is
        // created.
        layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white)
        return ClassicsHeader(context)
    }
}
