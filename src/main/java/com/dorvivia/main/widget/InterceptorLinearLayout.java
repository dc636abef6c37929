/*
 * Each touch event passing through this layout first asks its ancestors not to intercept it, so a
 * scrolling parent cannot take over a gesture that starts inside.
 */
package com.dorvivia.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class InterceptorLinearLayout extends LinearLayout {


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @SuppressWarnings("unused")
    public InterceptorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
