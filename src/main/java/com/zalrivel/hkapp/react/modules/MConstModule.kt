/*
 * Publishes fixed constants to JavaScript under the name "MConst": a bridge version plus the app
 * version name and code. It has no callable methods.
 */
package com.zalrivel.hkapp.react.modules

import com.facebook.react.bridge.ReactApplicationContext

/**
 * 获取常量工具
 */
class MConstModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext) {

    override fun getConstants(): Map<String, Any> {
        return mapOf("VERSION" to 1,
            "APP_VER" to "6.8.0",
            "APP_VER_CODE" to 1)
    }

    override fun getName(): String {
        return "MConst"
    }
}
