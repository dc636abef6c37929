/*
 * One read-only flag; both trackers implement it by returning isAlive.
 */
package com.dorvivia.base.state

interface LifecycleTracker {
    val isActive: Boolean
}
