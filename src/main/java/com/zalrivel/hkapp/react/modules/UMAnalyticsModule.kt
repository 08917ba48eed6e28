/*
 * Forwards analytics calls from JavaScript to the UMeng SDK through UMConfigure and MobclickAgent.
 * initWithUMAppKey sets things up first: it registers React Native as the wrapper, initializes the
 * SDK with the app key and channel, then turns on automatic page collection. The event, page,
 * sign-in and preset-property methods call MobclickAgent directly. The ones that need a Context
 * take it from OkDownloadProvider.context, not from the activity. None of the bridge methods
 * returns a result to JavaScript, and every exception they catch is only printed as a stack trace.
 */
package com.zalrivel.hkapp.react.modules

import android.content.Context

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.ReadableType
import com.liulishuo.okdownload.OkDownloadProvider
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.lang.reflect.InvocationTargetException
import java.math.BigDecimal

import org.json.JSONObject

class UMAnalyticsModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext) {
        override fun getName(): String {
            return "UMAnalyticsModule"
        }

        /**
         * JavaScript sees a single constant, channel, fixed to "release".
         */
        override fun getConstants(): MutableMap<String, Any> {
            val constants: MutableMap<String, Any> = HashMap()
            constants.put("channel", "release")
            return constants
        }

        @ReactMethod
        fun initWithUMAppKey(appKey: String?, channel: String?) {
            // Only the application context of the current activity is used. When no activity is
            // attached, the call does nothing and reports no error.
            var appContext: Context? = null
            if (currentActivity != null) {
                appContext = currentActivity!!.applicationContext
            }
            if (appContext != null) {
                try {
                    // initRN is called before UMConfigure.init and swallows its own failures, so
                    // init still proceeds if the wrapper type cannot be set.
                    initRN("react-native", "2.0")
                    UMConfigure.init(
                        appContext, appKey, channel,
                        UMConfigure.DEVICE_TYPE_PHONE, null
                    )
                    // Page collection is set to AUTO only when init succeeds, because an exception
                    // from init skips this line.
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @ReactMethod
        fun onEventObject(eventId: String?, map: ReadableMap?) {
            try {
                // Every value reaches the SDK as a String. Booleans become "true" or "false",
                // arrays and maps become their toString text, and keys of any other type, such as
                // Null, are dropped by the continue.
                val param = HashMap<String, Any?>()
                if (map != null) {
                    val iterator: ReadableMapKeySetIterator = map.keySetIterator()
                    while (iterator.hasNextKey()) {
                        val key = iterator.nextKey()
                        var value: Any? = null
                        if (ReadableType.Array == map.getType(key)) {
                            value = "${map.getArray(key)}"
                        } else if (ReadableType.Boolean == map.getType(key)) {
                            value = "${map.getBoolean(key)}"
                        } else if (ReadableType.Number == map.getType(key)) {
                            // Whole numbers are sent without a fraction: 2 as "2", 2.7 as "2.7".
                            value = BigDecimal.valueOf(map.getDouble(key)).stripTrailingZeros().toPlainString()
                        } else if (ReadableType.String == map.getType(key)) {
                            value = map.getString(key)
                        } else if (ReadableType.Map == map.getType(key)) {
                            value = "${map.getMap(key)}"
                        } else {
                            continue
                        }
                        param.put(key, value)
                    }
                }
                // A null map still sends the event, with an empty parameter map.
                MobclickAgent.onEventObject(OkDownloadProvider.context, eventId, param)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @ReactMethod
        fun onPageBegin(pageName: String?) {
            try {
                // Each onPageBegin is expected to be matched by an onPageEnd carrying the same
                // pageName.
                MobclickAgent.onPageStart(pageName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @ReactMethod
        fun onPageEnd(pageName: String?) {
            try {
                MobclickAgent.onPageEnd(pageName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @ReactMethod
        fun profileSignInWithPUID(puid: String?) {
            try {
                // The puid is passed to the SDK unchanged, including when it is null.
                MobclickAgent.onProfileSignIn(puid)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @ReactMethod
        fun registerPreProperties(map: ReadableMap) {
            try {
                // The cast requires the bridge's native map class, and every value must be a
                // String. Any other type, or a null value, makes a cast throw, and the outer catch
                // then skips the whole registration, so nothing is registered.
                val values: HashMap<String, Any?> = (map as ReadableNativeMap).toHashMap()
                val jsonObject = JSONObject()
                for ((key, value) in values) {
                    val stringValue = value as String
                    try {
                        // Only JSONObject.put failures are caught per key, so one failing key is
                        // dropped while the remaining keys are still added.
                        jsonObject.put(key, stringValue)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                MobclickAgent.registerPreProperties(OkDownloadProvider.context, jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Tells the UMeng SDK it is wrapped by React Native, via its non-public setWraperType.
        private fun initRN(wraperType: String, wraperVersion: String) {
            try {
                // setAccessible is needed because the method is not public, and the null receiver
                // invokes it as a static method.
                val clazz: Class<*> = Class.forName("com.umeng.commonsdk.UMConfigure")
                val method =
                    clazz.getDeclaredMethod("setWraperType", String::class.java, String::class.java)
                method.isAccessible = true
                method.invoke(null, wraperType, wraperVersion)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
