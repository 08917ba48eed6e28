package com.zalrivel.hkapp

import android.app.Application
import com.dorvivel.rnupdate.CUpdateManager
import com.dorvivel.rnupdate.CUpdatePackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.zalrivel.hkapp.react.components.webview.RNCWebViewPackage
import com.zalrivel.hkapp.react.components.xbanner.XBannerPackage
import com.zalrivel.hkapp.react.packages.CommonModulePackage
import com.zalrivel.hkapp.react.packages.ConfigModulePackage
import com.zalrivel.hkapp.react.packages.ConstModulePackage
import com.zalrivel.hkapp.react.packages.FingerprintModulePackage
import com.zalrivel.hkapp.react.packages.ImagePickerModulePackage
import com.zalrivel.hkapp.react.packages.LocationModulePackage
import com.zalrivel.hkapp.react.packages.OcrModulePackage
import com.zalrivel.hkapp.react.packages.UMAnalyticsModulePackage
import com.zalrivel.hkapp.react.packages.WindowModulePackage

class MainApplication : Application(), ReactApplication {

    private val reactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(
            CommonModulePackage(), ConfigModulePackage(), ConstModulePackage(), FingerprintModulePackage(),
            ImagePickerModulePackage(), LocationModulePackage(), OcrModulePackage(), UMAnalyticsModulePackage(),
            WindowModulePackage(), XBannerPackage(), RNCWebViewPackage(), CUpdatePackage()
        )

        override fun getJSBundleFile(): String = CUpdateManager.getJSBundleFile(this@MainApplication)
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost
}
