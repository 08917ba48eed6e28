/*
 * Gives React Native one RNCWebViewModule built on the app context and one RNCWebViewManager, with
 * a new instance of each made on every call.
 */
package com.zalrivel.hkapp.react.components.webview

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class RNCWebViewPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<RNCWebViewModule> {
        return listOf(RNCWebViewModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<RNCWebViewManager> {
        return listOf(RNCWebViewManager())
    }
}
