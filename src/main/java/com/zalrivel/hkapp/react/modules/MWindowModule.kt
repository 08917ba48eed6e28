/*
 * Lets JavaScript switch the current activity's window into and out of full screen, and change how
 * the window reacts to the soft keyboard. Each bridge method follows the same order. It checks
 * that a live activity exists, posts the window change to the decor view's queue so it runs on the
 * UI thread, then resolves the promise straight away through the inherited generateResponse
 * helper. The constants map gives JavaScript the platform soft-input values to pass back into
 * setWindowSoftInputMode.
 */
package com.zalrivel.hkapp.react.modules

import android.app.Activity
import android.view.View
import android.view.WindowManager

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class MWindowModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext) {
    override fun getName(): String {
        return "MWindow"
    }

    /**
     * Adjust values and state values sit in separate bits and can be combined by bitwise OR. For
     * example, SOFT_INPUT_ADJUST_RESIZE (16) OR SOFT_INPUT_STATE_HIDDEN (2) gives 18.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants: MutableMap<String, Any> = HashMap()
        constants["VERSION"] = 1

        constants["SOFT_INPUT_ADJUST_UNSPECIFIED"] = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED
        constants["SOFT_INPUT_ADJUST_RESIZE"] = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        constants["SOFT_INPUT_ADJUST_PAN"] = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        constants["SOFT_INPUT_ADJUST_NOTHING"] = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

        constants["SOFT_INPUT_STATE_UNCHANGED"] = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        constants["SOFT_INPUT_STATE_HIDDEN"] = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        constants["SOFT_INPUT_STATE_ALWAYS_HIDDEN"] = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        constants["SOFT_INPUT_STATE_VISIBLE"] = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        constants["SOFT_INPUT_STATE_ALWAYS_VISIBLE"] = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE

        return constants
    }

    @ReactMethod
    fun setFullScreen(params: ReadableMap, promise: Promise) {
        try {
            val activity: Activity? = currentActivity
            // A missing, destroyed or finishing activity resolves with code "-1" and returns
            // without touching the window.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                promise.resolve(generateResponse("-1", "activity is null or destroyed"))
                return
            }

            // Window and view flags are changed inside post, so the work runs on the UI thread's
            // queue instead of on the thread that called this bridge method.
            activity.window?.decorView?.post {
                try {
                    // Assigning systemUiVisibility below replaces any UI flags already on the
                    // decor view with SYSTEM_UI_FLAG_FULLSCREEN alone.
                    activity.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

                    // 隐藏状态栏
                    activity.window?.decorView?.systemUiVisibility = (

                            View.SYSTEM_UI_FLAG_FULLSCREEN

                            )
                } catch (e: Exception) {
                    promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
                }
            }

            // This runs right after posting, before the block above has executed, so SUCCESS means
            // the change was queued, not that it was applied.
            promise.resolve(generateResponse(SUCCESS, ""))

        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }

    @ReactMethod
    fun exitFullScreen(params: ReadableMap, promise: Promise) {
        try {
            val activity: Activity? = currentActivity
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                promise.resolve(generateResponse("-1", "activity is null or destroyed"))
                return
            }

            val attrs: WindowManager.LayoutParams? = activity.window?.attributes
            // The FLAG_FULLSCREEN bit is cleared here on the calling thread and applied later on
            // the UI thread. For flags 0x500, masking with the inverse of 0x400 leaves 0x100. A
            // null window leaves attrs null, and the safe calls skip both the clearing and the
            // later reassignment.
            attrs?.flags =  (attrs?.flags ?: 0) and (WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())

            activity.window?.decorView?.post {
                try {
                    // Assigning the attributes back is what makes the window apply the cleared
                    // flag.
                    activity.window?.attributes = attrs

                    // 显示状态栏
                    activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

                    // Zero clears every system UI visibility flag, including the
                    // SYSTEM_UI_FLAG_FULLSCREEN that setFullScreen set.
                    activity.window?.decorView?.systemUiVisibility = 0


                } catch (e: Exception) {
                    promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
                }
            }

            promise.resolve(generateResponse(SUCCESS, ""))

        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }

    @ReactMethod
    fun setWindowSoftInputMode(params: ReadableMap, promise: Promise) {
        try {
            val activity: Activity? = currentActivity
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                promise.resolve(generateResponse("-1", "activity is null or destroyed"))
                return
            }

            // The value is expected to be one of the constants above, or an OR of an adjust value
            // and a state value.
            val mode = getIntSafe(params, "softInputMode")

            activity.window?.decorView?.post {
                try {
                    activity.window?.setSoftInputMode(mode)
                } catch (e: Exception) {
                    promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
                }
            }

            promise.resolve(generateResponse(SUCCESS, ""))

        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }
}
