/*
 * Robolectric tests call the analytics bridge module through AppStart.call. They check what
 * reaches the SDK by reading ShadowLog lines under the UMConfigure and MobclickAgent tags. Each
 * test instance launches the app, and lastEvent picks the newest onEventObject line.
 */
package com.zalrivel.hkapp

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsModuleTest {
    private val activity = AppStart.launch()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun lastEvent() = logs(MobclickAgent.TAG).last { it.startsWith("onEventObject") }

    @Test
    fun initNeedsAnActivity() {
        // With the host destroyed there is no current activity, and init must log nothing. After a
        // resume, the same call logs the key, channel and wrapper, and switches page collection to
        // AUTO.
        AppStart.host().reactContext.onHostDestroy(activity)
        AppStart.call("UMAnalyticsModule", "initWithUMAppKey", "\"key1\", \"store\"")
        assertTrue(logs(UMConfigure.TAG).none { it.startsWith("init") })
        AppStart.host().reactContext.onHostResume(activity)
        AppStart.call("UMAnalyticsModule", "initWithUMAppKey", "\"key1\", \"store\"")
        assertEquals("init appKey=key1 channel=store deviceType=1 wrapper=react-native/2.0", logs(UMConfigure.TAG).last())
        assertEquals("setPageCollectionMode AUTO", logs(MobclickAgent.TAG).last())
    }

    @Test
    fun eventsPagesSignInAndPreProperties() {
        // The payload holds one value of each JSON type. The expected line lists keys in sorted
        // order and prints the nested object m as JSON text.
        AppStart.call("UMAnalyticsModule", "onEventObject", """"buy", {"s":"x","n":2.7,"b":true,"a":[1],"m":{"k":"v"},"z":null}""")
        assertTrue(lastEvent(), lastEvent().startsWith("""onEventObject buy {a=[1], b=true, m={"k":"v"}, n=2.7, s=x"""))
        AppStart.call("UMAnalyticsModule", "onPageBegin", "\"Home\"")
        AppStart.call("UMAnalyticsModule", "onPageEnd", "\"Home\"")
        assertEquals(listOf("onPageStart Home", "onPageEnd Home"), logs(MobclickAgent.TAG).takeLast(2))

        // The sign-in and the first registerPreProperties must still show on a later event even
        // after the second register call.
        AppStart.call("UMAnalyticsModule", "profileSignInWithPUID", "\"user-7\"")
        AppStart.call("UMAnalyticsModule", "registerPreProperties", """{"pre":"p1"}""")
        AppStart.call("UMAnalyticsModule", "registerPreProperties", """{"count":1,"other":"o1"}""")
        AppStart.call("UMAnalyticsModule", "onEventObject", """"view", {}""")
        assertTrue(lastEvent(), lastEvent().contains("pre=p1"))
        assertTrue("a non-string pre-property registers nothing", !lastEvent().contains("other"))
        // The signed-in puid is expected as the last field of every event line.
        assertTrue(lastEvent().endsWith("puid=user-7"))
    }
}
