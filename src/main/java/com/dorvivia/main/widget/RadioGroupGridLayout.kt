/*
 * Makes the direct RadioButton children of a grid act as one exclusive group, since GridLayout
 * gives no such behaviour. Listeners are wired once after inflation over the child count at that
 * time, so buttons added later are not part of the group.
 */
package com.dorvivia.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.RadioButton

class RadioGroupGridLayout(context: Context, attrs: AttributeSet?) : GridLayout(context,attrs){

    /**
     * Id of the checked button, or -1 when the grid holds no RadioButton.
     */
    var checkedId = -1
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        val count = childCount

        if (count <= 0) return

        var rb: RadioButton? = null

        for (i in 0..count -1) {
            val childAt = getChildAt(i)
            if (childAt is RadioButton) {
                if (rb == null) {
                    rb = childAt
                }
                childAt.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    if (!isChecked) return@OnCheckedChangeListener
                    checkedId = buttonView.id
                    // uncheck every other radio button in the grid
                    for (j in 0..count - 1) {
                        val childAt = getChildAt(j)
                        if (childAt is RadioButton && childAt != buttonView) {
                            childAt.isChecked = false
                        }
                    }
                })
            }
        }

        // Checking the first button also fires its listener, which unchecks the rest.
        rb?.isChecked = true
        checkedId = rb?.id ?: -1
    }

}
