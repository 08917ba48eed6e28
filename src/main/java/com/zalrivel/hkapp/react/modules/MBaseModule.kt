/*
 * Gives native modules shared helpers for sending device events to JavaScript, wrapping results in
 * one response shape, and reading request parameters with defaults instead of exceptions.
 * Subclasses build promise results with generateResponse and the SUCCESS or SYSTEM_ERROR codes,
 * and read their input through the get…Safe methods.
 */
package com.zalrivel.hkapp.react.modules

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

abstract class MBaseModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val SUCCESS = "0"
        const val SYSTEM_ERROR = "-2000"
    }

    /**
     * Goes through RCTDeviceEventEmitter, so JavaScript receives this as a global device event
     * under eventName rather than on a particular view.
     */
    fun emitEvent(eventName: String, eventParams: Any?) {
        reactApplicationContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, eventParams)
    }

    /**
     * The default response is a new empty map on each call, so callers with no payload still get a
     * response key.
     */
    fun generateResponse(
        code: String,
        message: String,
        response: WritableMap = Arguments.createMap()
    ): WritableMap = Arguments.createMap().apply {
        putString("code", code)
        putString("message", message)
        putMap("response", response)
    }


    fun getBooleanSafe(params: ReadableMap, key: String, defVal: Boolean = false): Boolean {
        return if (params.hasKey(key)) {
            try {
                params.getBoolean(key)
            } catch (e: Exception) {
                defVal
            }
        } else defVal
    }

    fun getIntSafe(params: ReadableMap, key: String, defVal: Int = 0): Int {
        return if (params.hasKey(key)) {
            try {
                params.getInt(key)
            } catch (e: Exception) {
                defVal
            }
        } else defVal
    }

    /**
     * A missing key, a null value or a read that throws all yield defVal, so with the default an
     * absent message becomes the empty string.
     */
    fun getStringSafe(params: ReadableMap, key: String, defVal: String = ""): String {
        return if (params.hasKey(key)) {
            try {
                params.getString(key) ?: defVal
            } catch (e: Exception) {
                defVal
            }
        } else defVal
    }

}
