package com.dorvivia.base

import android.content.Context
import com.scwang.smart.refresh.layout.a.d
import com.scwang.smart.refresh.layout.a.f
import com.scwang.smart.refresh.layout.c.c

class HeaderCreator : c {
    /**
     * Passes colorPrimary and white to the layout, then returns a new header each call.
     */
    override fun a(context: Context, layout: f): d {
        layout.b(R.color.colorPrimary, android.R.color.white)
        return com.scwang.smart.refresh.header.a(context)
    }
}
