/*
 * Tracks whether the app process is started and resumed in two companion flags. An observer
 * registered on ProcessLifecycleOwner updates them. isProcessStarted reports false until
 * registerLifecycleObserver has run and a start event arrives. Each registration call adds another
 * observer.
 */
package com.dorvivia.main.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

class ProcessStateChecker : LifecycleObserver {

    companion object {
        private var sProcessStarted = false

        private var sProcessResumed = false

        fun registerLifecycleObserver() {
            val processLifecycleOwner = ProcessLifecycleOwner.get()
            val processLifecycle = processLifecycleOwner.lifecycle
            processLifecycle.addObserver(ProcessStateChecker())
        }

        fun isProcessStarted(): Boolean {
            return sProcessStarted
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onProcessStart() {
        sProcessStarted = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onProcessResume() {
        sProcessResumed = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onProcessPause() {
        sProcessResumed = false
    }

    /**
     * Cleared only on ProcessLifecycleOwner's stop event, which that library sends with a delay
     * after the last activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onProcessStop() {
        sProcessStarted = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onProcessCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onProcessDestroy() {
    }

}
