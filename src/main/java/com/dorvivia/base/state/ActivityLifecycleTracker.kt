/*
 * Holds the last int given to setState and answers isActive from it, so a new tracker reads
 * inactive until its owner sets a state that counts as alive.
 */
package com.dorvivia.base.state

class ActivityLifecycleTracker : LifecycleTracker {

    private var state : Int = 1

    fun setState(state: Int) { this.state = state }

    /**
     * Every state except 1 and 8 counts as alive; it starts at 1.
     */
    val isAlive: Boolean
        get() {
            return this.state != 1
                    && this.state != 8
        }

    override val isActive: Boolean
        get() = isAlive
}
