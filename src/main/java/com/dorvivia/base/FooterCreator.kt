package com.dorvivia.base

import android.content.Context
import com.scwang.smart.refresh.a.a_2
import com.scwang.smart.refresh.layout.a.c
import com.scwang.smart.refresh.layout.a.f
import com.scwang.smart.refresh.layout.c.b

object FooterCreator : b {
    override fun a(context: Context, layout: f): c {
        return createFooter(context, layout)
    }

    /**
     * Returns a new a_2 for every call, configured with 20f.
     */
    fun createFooter(context: Context, layout: f): a_2 {
        return a_2(context).a(20f)
    }
}
