/*
 * Wraps a click listener and forwards a click only when ClickUtils.INSTANCE.isClickAllowed()
 * returns true; any other click is dropped.
 */
package com.dorvivia.main.widget;

import android.view.View;

import com.dorvivia.base.utils.ClickUtils;

final class SafeClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        if (ClickUtils.INSTANCE.isClickAllowed()) {
            this.listener.onClick(v);
        }
    }

    final View.OnClickListener listener;

    SafeClickListener(View.OnClickListener listener) {
        super();
        this.listener = listener;
    }
}
