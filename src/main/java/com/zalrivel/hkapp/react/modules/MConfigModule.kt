/*
 * Exposes environment and HTTP DNS settings to the React Native bridge under the name "MConfig".
 * Every reply is built by the base module's generateResponse and passed to promise.resolve, never
 * reject, so JavaScript reads success or failure from the response code. The three HTTP DNS
 * methods share one guard: the current activity must exist and must not be finishing before the
 * call is forwarded to HttpDnsManager or HttpDnsSettings. Any exception becomes SYSTEM_ERROR with
 * its message. The two environment methods report a fixed value and do not act on their input.
 */
package com.zalrivel.hkapp.react.modules

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.zalrivel.hkapp.utils.HttpDnsManager
import com.zalrivel.hkapp.utils.HttpDnsSettings

class MConfigModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext) {

    /**
     * VERSION is exported as a bridge constant, so JavaScript can read it without calling a
     * method.
     */
    override fun getConstants(): Map<String, Any> {
        return mapOf("VERSION" to 1)
    }

    override fun getName(): String {
        return "MConfig"
    }

    /**
     * As a blocking synchronous method, the JavaScript caller gets the String back directly with
     * no promise. params is not read, and the result is always "sit".
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getCurrentEnv(params: ReadableMap): String {
        return "sit"
    }

    /**
     * 本接口废弃了
     */
    @ReactMethod
    fun setCurrentEnv(params: ReadableMap, promise: Promise) {
        try {
            // The "env" value is read but discarded, so SYSTEM_ERROR comes only if reading it
            // throws. Otherwise the reply always carries an empty currentEnv.
            getStringSafe(params, "env")
            val respData = Arguments.createMap()
            respData.putString("currentEnv", "")
            promise.resolve(generateResponse(SUCCESS, "", respData))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: "unkwown"))
        }
    }

    @ReactMethod
    fun setPreResolveHosts(params: ReadableMap, promise: Promise) {
        // The activity is captured once, before the try, so the null check and the lifecycle check
        // below test the same reference.
        val activity = currentActivity
        try {
            val realActivity = activity ?: run {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is null"
                    )
                )
                return
            }
            // A destroyed or finishing activity is refused the same way as a missing one.
            // realActivity is not used after this, so the check only gates the call on a live
            // host.
            if (realActivity.isDestroyed || realActivity.isFinishing) {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is destroyed"
                    )
                )
                return
            }
            // A missing "hosts" key gives null and returns code "1" rather than SYSTEM_ERROR. The
            // as? cast checks only that the list is an ArrayList, not the types of its elements.
            val hosts = params.getArray("hosts")?.toArrayList() as? ArrayList<String> ?: run {
                promise.resolve(generateResponse("1", "hosts is null"))
                return
            }
            HttpDnsManager.preResolveHosts(hosts)
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(
                generateResponse(
                    SYSTEM_ERROR,
                    e.message ?: "unknown"
                )
            )
        }
    }

    /**
     * 异步获取HttpDns的解析的ip
     */
    @ReactMethod
    fun getIpByHostAsync(params: ReadableMap, promise: Promise) {
        val activity = currentActivity
        try {
            val realActivity = activity ?: run {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is null"
                    )
                )
                return
            }
            if (realActivity.isDestroyed || realActivity.isFinishing) {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is destroyed"
                    )
                )
                return
            }
            // The result of resolveHost is put under "ip" and returned in the SUCCESS reply of
            // this same call.
            val host = getStringSafe(params, "host")
            val ip = HttpDnsManager.resolveHost(host)
            val respData = Arguments.createMap()
            respData.putString("ip", ip)
            promise.resolve(generateResponse(SUCCESS, "", respData))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: "unknown"))
        }
    }

    @ReactMethod
    fun switchHttpDNS(params: ReadableMap, promise: Promise) {
        val activity = currentActivity
        try {
            val realActivity = activity ?: run {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is null"
                    )
                )
                return
            }
            if (realActivity.isDestroyed || realActivity.isFinishing) {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is destroyed"
                    )
                )
                return
            }
            // Only the exact string "1" enables HTTP DNS. Any other value, such as "0" or "true",
            // disables it.
            val switch = getStringSafe(params, "switch")
            HttpDnsSettings.setHttpDnsEnabled(switch == "1")
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(
                generateResponse(
                    SYSTEM_ERROR,
                    e.message ?: "unknown"
                )
            )
        }
    }
}
