/*
 * Gives React Native a single UMAnalyticsModule bound to the application context, with a new
 * instance made each time modules are requested.
 */
package com.zalrivel.hkapp.react.packages

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.zalrivel.hkapp.react.modules.UMAnalyticsModule
import java.util.Collections

class UMAnalyticsModulePackage : ReactPackage {
    override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> {
        return listOf(UMAnalyticsModule(ctx))
    }

    override fun createViewManagers(ctx: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        // Collections.emptyList returns a shared list that cannot be changed, unlike the new
        // ArrayList the other module packages return.
        return Collections.emptyList()
    }
}
