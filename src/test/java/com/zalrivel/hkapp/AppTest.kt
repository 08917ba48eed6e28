/*
 * Robolectric tests launch the app through AppStart and call the native modules on the React host
 * with js. They check the returned codes and the effects on the activity, window and location
 * services. The After hook turns HTTP DNS back on even when configEnvAndHttpDns fails while it is
 * switched off.
 */
package com.zalrivel.hkapp

import android.location.Location
import android.location.LocationManager
import android.view.WindowManager
import com.dorvivel.rnupdate.CUpdateManager
import com.zalrivel.hkapp.utils.HttpDnsSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val activity = AppStart.launch()
    private val context = AppStart.host().reactContext

    @After
    fun httpDnsOn() = HttpDnsSettings.setHttpDnsEnabled(true)

    @Test
    fun splashOpensMainActivityWhoseHostLoadsTheBundleAndEveryModule() {
        // The launched activity must be the host's current activity, and the host must load the
        // file CUpdateManager picks, which still holds the shipped 1.0.0 bundle. The module set
        // must match exactly, so adding or removing a module breaks this test.
        assertEquals(activity, context.currentActivity)
        assertEquals(CUpdateManager.getJSBundleFile(activity), AppStart.host().bundlePath)
        assertTrue(AppStart.host().bundleText.startsWith("// hkapp bundle 1.0.0"))
        assertEquals(
            sortedSetOf("CUpdate", "MCommon", "MConfig", "MConst", "MFingerprint", "MImagePicker", "MLocation", "MOcr",
                "MWindow", "RNCWebView", "UIManager", "UMAnalyticsModule"),
            context.nativeModules.keys.toSortedSet()
        )
    }

    @Test
    fun configEnvAndHttpDns() {
        assertEquals("sit", AppStart.call("MConfig", "getCurrentEnv", "{}"))
        // getCurrentEnv reports "sit", and setCurrentEnv answers with an empty currentEnv rather
        // than the value it was given.
        assertEquals("", js("MConfig", "setCurrentEnv", """{"env":"uat"}""").getJSONObject("response").getString("currentEnv"))
        // A hosts list gives code "0"; a call with no arguments gives "1".
        assertEquals("0", js("MConfig", "setPreResolveHosts", """{"hosts":["localhost"]}""").getString("code"))
        assertEquals("1", js("MConfig", "setPreResolveHosts").getString("code"))
        // Unresolvable and empty hosts both yield an empty ip rather than an error code, and
        // switch "0" makes even localhost yield "" until switch "1".
        val ip = { host: String -> js("MConfig", "getIpByHostAsync", """{"host":"$host"}""").getJSONObject("response").getString("ip") }
        assertEquals("127.0.0.1", ip("localhost"))
        assertEquals("", ip("no-such-host.invalid"))
        assertEquals("", ip(""))
        assertEquals("0", js("MConfig", "switchHttpDNS", """{"switch":"0"}""").getString("code"))
        assertEquals("", ip("localhost"))
        js("MConfig", "switchHttpDNS", """{"switch":"1"}""")
        assertEquals("127.0.0.1", ip("localhost"))
        // Once the activity is finishing, the call fails with "-2000" instead of resolving.
        activity.finish()
        assertEquals("-2000", js("MConfig", "getIpByHostAsync", """{"host":"localhost"}""").getString("code"))
    }

    @Test
    fun constConstants() {
        // The constants must match this map exactly, including the number type of VERSION and
        // APP_VER_CODE.
        assertEquals(mapOf("VERSION" to 1, "APP_VER" to "6.8.0", "APP_VER_CODE" to 1), context.nativeModules["MConst"]!!.let {
            (it as com.facebook.react.bridge.BaseJavaModule).constants
        })
    }

    @Test
    fun windowFullScreenAndSoftInputMode() {
        assertEquals("0", js("MWindow", "setFullScreen").getString("code"))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        js("MWindow", "exitFullScreen")
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        js("MWindow", "setWindowSoftInputMode", """{"softInputMode":$mode}""")
        assertEquals(mode, activity.window.attributes.softInputMode)
        // Without a host activity, setFullScreen answers "-1".
        context.onHostDestroy(activity)
        assertEquals("-1", js("MWindow", "setFullScreen").getString("code"))
    }

    @Test
    fun locationIsTheNewestLastKnownFix() {
        // With no known fix the code is "1". Only the network provider is enabled, and its fix at
        // time 2000 is newer than the GPS fix at time 1000; the response must carry the network
        // coordinates.
        assertEquals("1", js("MLocation", "getLocation").getString("code"))
        val manager = shadowOf(activity.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.5; time = 1000 })
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 22.3; longitude = 114.1; time = 2000
        })
        val response = js("MLocation", "getLocation").getJSONObject("response")
        assertEquals("22.3", response.getString("latitude"))
        assertEquals("114.1", response.getString("longitude"))
    }
}
