/*
 * The first read of server starts it, and later reads return the same instance, so every test
 * class shares one server.
 */
package com.shierke.shangzuo

import com.dorvivia.stubserver.StubServer

/**
 * The stub backend, started once in-process on a free port, with the app's base URL setting
 * pointed at it. Retrofit is told it runs on Android, so callbacks come on the main looper as on
 * a device.
 */
object Backend {
    @JvmStatic
    val server: StubServer by lazy {
        System.setProperty("java.vm.name", "Dalvik")
        StubServer.start(0).also { System.setProperty("app.baseUrl", it.baseUrl()) }
    }
}
