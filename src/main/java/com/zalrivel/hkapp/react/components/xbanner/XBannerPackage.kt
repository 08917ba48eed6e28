/*
 * Registers only XBannerManager with React Native. The package has no native modules, so
 * createNativeModules returns an empty list that cannot be changed.
 */
package com.zalrivel.hkapp.react.components.xbanner

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import java.util.Collections

class XBannerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return Collections.emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<XBannerManager> {
        return listOf(XBannerManager())
    }
}
