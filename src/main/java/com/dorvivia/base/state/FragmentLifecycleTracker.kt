/*
 * Has the same shape as the activity tracker but four non-alive states; a new tracker reads
 * inactive until setState receives a state that counts as alive.
 */
package com.dorvivia.base.state

class FragmentLifecycleTracker : LifecycleTracker {

    private var state : Int = 1

    fun setState(state: Int) { this.state = state }

    /**
     * Every state except 1, 6, 7 and 9 counts as alive; it starts at 1.
     */
    val isAlive: Boolean
        get() {
            return this.state != 1
                    && this.state != 7
                    && this.state != 9
                    && this.state != 6
        }

    override val isActive: Boolean
        get() = isAlive
}
