package com.zalrivel.hkapp

import com.facebook.react.bridge.PromiseImpl
import org.json.JSONArray
import org.json.JSONObject

/** A JS call through the host that resolves a map, as JSON. */
fun js(module: String, method: String, args: String = "{}"): JSONObject = JSONObject(AppStart.call(module, method, args).toString())

/** A JS call whose promise is left pending: the result comes later. */
fun jsLater(module: String, method: String, args: String = "{}"): PromiseImpl =
    AppStart.host().callNativeMethod(module, method, JSONArray("[$args]")) as PromiseImpl

fun waitFor(seconds: Long = 20, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        AppStart.idle()
        Thread.sleep(10)
    }
}

/** The events JS received under a name. */
fun eventsTo(name: String): List<Any?> = AppStart.host().reactContext.eventsSentToJS.filter { it[0] == name }.map { it[1] }
