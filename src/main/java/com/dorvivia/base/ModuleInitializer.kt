/*
 * init has an empty body, so calling it once, repeatedly or never changes nothing.
 */
package com.dorvivia.base

/**
 * Re-initialises the app's modules after the session is cleared (logout or token invalid).
 * The modules keep no state of their own beyond the session, so there is nothing more to reset.
 */
object ModuleInitializer {
    fun init() {}
}
