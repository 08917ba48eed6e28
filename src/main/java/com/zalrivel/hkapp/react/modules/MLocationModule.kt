/*
 * Exposes the device's last known location to JavaScript as the "MLocation" module. getLocation
 * ignores its params and always resolves its promise instead of rejecting it. The result is
 * coordinates on success, code "1" when LocationUtils has no location, or SYSTEM_ERROR with the
 * exception message.
 */
package com.zalrivel.hkapp.react.modules

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.zalrivel.hkapp.utils.LocationUtils

class MLocationModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext) {
    override fun getConstants(): MutableMap<String, Any> {
        return mutableMapOf(
                "VERSION" to 1
        )
    }

    override fun getName(): String {
        return "MLocation"
    }

    @ReactMethod
    fun getLocation(params: ReadableMap, promise: Promise) {
        try {
            val location = LocationUtils.getLastKnownLocation()
            val res = if (location == null) {
                generateResponse("1", "location is null")
            } else {
                val coordinates = Arguments.createMap().apply {
                    // Both coordinates are sent as strings produced by Double.toString, so
                    // JavaScript receives for example "22.3" rather than a number.
                    putString("latitude", location.latitude.toString())
                    putString("longitude", location.longitude.toString())
                }
                generateResponse(SUCCESS, "", coordinates)
            }

            promise.resolve(res)
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }
}
