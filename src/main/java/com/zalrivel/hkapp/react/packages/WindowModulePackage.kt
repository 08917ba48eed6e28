/*
 * Gives React Native a single MWindowModule bound to the application context, with a new instance
 * made each time modules are requested.
 */
package com.zalrivel.hkapp.react.packages

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.zalrivel.hkapp.react.modules.MWindowModule

class WindowModulePackage : ReactPackage {
    override fun createNativeModules(ctx: ReactApplicationContext): List<NativeModule> {
        return listOf(MWindowModule(ctx))
    }

    override fun createViewManagers(ctx: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        // Returns a new empty list on each call, since this package supplies no view managers.
        return ArrayList()
    }
}
