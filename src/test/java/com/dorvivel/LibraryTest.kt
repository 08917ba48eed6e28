package com.dorvivel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import com.dorvivel.rnupdate.CUpdateModule
import com.dorvivel.yjroottools.utils.AppManager
import com.dorvivel.yjroottools.utils.BitmapSize
import com.dorvivel.yjroottools.utils.CReactUtil
import com.dorvivel.yjroottools.utils.DeviceHelper
import com.dorvivel.yjroottools.utils.IntentUtil
import com.dorvivel.yjroottools.utils.MD5Utils
import com.dorvivel.yjroottools.utils.SPUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.taobao.log.bridge.LogBridge
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun jsMap(json: String) = Arguments.fromJS(JSONObject(json)) as ReadableMap

    @Test
    fun jsonBecomesWritableMapDroppingLongsNullsAndEmptyArrays() {
        val map = CReactUtil.jsonObject2WritableMap(JSONObject(
            """{"b":true,"i":1,"d":1.5,"s":"x","o":{"k":"v"},"a":[1,"two",3000000000,null,[]],"n":null,"e":[]}"""))
        assertEquals("""{"a":[1,"two",null],"b":true,"d":1.5,"e":null,"i":1,"o":{"k":"v"},"s":"x"}""",
            JSONObject(map.toString()).let { o -> JSONObject(o.keys().asSequence().sorted().associateWith { o.get(it) }).toString() })
        assertFalse(map.hasKey("n"))
        assertNull(CReactUtil.jsonObject2WritableMap(null))
        assertNull(CReactUtil.jsonArray2WritableArray(JSONArray()))
    }

    @Test
    fun readableMapBecomesJsonHashMapQueryAndBundle() {
        val map = jsMap("""{"a":true,"b":"x y","c":2,"n":null,"l":[1,null,"s"],"m":{"k":"v"}}""")
        val json = CReactUtil.readableMap2JSONObject(map)
        assertEquals(2.0, json.getDouble("c"), 0.0)
        assertFalse(json.has("n"))
        assertEquals("""[1,"s"]""", json.getJSONArray("l").toString().replace("1.0", "1"))
        assertEquals("v", json.getJSONObject("m").getString("k"))
        assertNull(CReactUtil.readableArray2JSONArray(Arguments.fromJS(JSONArray()) as ReadableArray))
        assertEquals(hashMapOf("b" to "x y"), CReactUtil.readableMap2HashMap(map))
        assertEquals("a=1&b=x+y&c=2.0&n=&l=&m=", CReactUtil.readableMap2StringParams(map))
        assertEquals("", CReactUtil.readableMap2StringParams(null))
        val bundle = CReactUtil.readableMap2Bundle(null, map).getBundle(CReactUtil.CROUTER_POP_RESULT)!!
        assertEquals("x y", bundle.getString("b"))
        assertEquals("v", bundle.getBundle("m")!!.getString("k"))
    }

    @Test
    fun appManagerKeepsTheActivityStack() {
        val manager = AppManager.getAppManager()
        manager.finishAllActivity()
        val (a, b, c, d) = List(4) { Robolectric.buildActivity(Activity::class.java).create().get() }
        listOf(a, b, c, d).forEach { manager.addActivity(it) }
        assertEquals(d, manager.currentActivity())
        manager.finishActivity(4)
        assertEquals("more than the stack holds does nothing", 4, manager.getActivityCount())
        manager.finishActivity(1)
        assertTrue(d.isFinishing)
        manager.finishActivity()
        assertTrue(c.isFinishing)
        val e = Robolectric.buildActivity(Activity::class.java).create().get()
        manager.addActivity(e)
        manager.finishTheTopAllActivity(a.hashCode().toString())
        assertTrue(b.isFinishing && e.isFinishing)
        assertEquals(1, manager.getActivityCount())
        assertTrue(manager.isActivityExist(Activity::class.java))
        assertEquals("asking finishes nothing", 1, manager.getActivityCount())
        assertFalse(a.isFinishing)
        manager.finishActivity(a)
        manager.addActivity(b)
        manager.finishActivity(Activity::class.java)
        assertEquals(0, manager.getActivityCount())
        assertFalse(manager.isActivityExist(Activity::class.java))
        manager.finishToActivity(a, Activity::class.java)
        assertEquals(Activity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun intentExtrasFallBackToBundleAndUriQuery() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("app://host/p?flag=true&n=12&bad=12a&l=3000000000&s=a%20b&t=True"))
        intent.putExtra("direct", 7)
        assertEquals(7, IntentUtil.getIntExtra(intent, "direct", 0))
        assertTrue(IntentUtil.getBooleanExtra(intent, "flag", false))
        assertFalse(IntentUtil.getBooleanExtra(intent, "t", true))
        assertEquals(12, IntentUtil.getIntExtra(intent, "n", 0))
        assertEquals(5, IntentUtil.getIntExtra(intent, "bad", 5))
        assertEquals(3000000000L, IntentUtil.getLongExtra(intent, "l", 0))
        assertEquals("a b", IntentUtil.getStringExtra(intent, "s"))
        assertNull(IntentUtil.getStringExtra(intent, "missing"))
        val bundled = Intent().putExtras(Bundle().apply { putString("s", "from bundle"); putLong("l", 9) })
        assertEquals("from bundle", IntentUtil.getStringExtra(bundled, "s"))
        assertEquals(9L, IntentUtil.getLongExtra(bundled, "l", 0))
    }

    @Test
    fun deviceIdIsDerivedOnceAndKept() {
        DeviceHelper::class.java.getDeclaredField("mDeviceId").apply { isAccessible = true }.set(null, null)
        SPUtils.setString(app, "DeviceHelper_deviceId", "329f99707d881f09")
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("867530912345678")
        val id = DeviceHelper.getDeviceId(app)
        assertEquals(MD5Utils.toMD5("02:00:00:00:00:00867530912345678").substring(8, 24), id)
        assertEquals(id, SPUtils.getString(app, "DeviceHelper_deviceId", ""))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("000")
        assertEquals(id, DeviceHelper.getDeviceId(app))
    }

    @Test
    fun bitmapSizeScales() {
        assertEquals("_50_25", BitmapSize(101, 51, 90).scale(0.5f).toString())
        assertEquals("_50_37", BitmapSize(100, 75).scaleDown(2).toString())
        assertEquals(0, BitmapSize(100, 75, 90).scaleDown(2).degree)
    }

    @Test
    fun baseModuleMatchesActivityAndReturnsData() {
        val module = CUpdateModule(ReactApplicationContext(app))
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        assertTrue(module.isCurrentActivity(activity, activity.hashCode().toString()))
        assertFalse(module.isCurrentActivity(activity, null))
        assertFalse(module.isCurrentActivity(activity.hashCode().toString()))
        assertEquals("v", module.retData(Bundle().apply { putString("k", "v") }).getString("k"))
        assertEquals(3, module.retData(JSONObject("""{"n":3}""")).getInt("n"))
        assertNull(module.retData(null as JSONObject?))
    }

    @Test
    fun logBridgeLogsThroughTlog() {
        LogBridge.info("bridge", "i")
        assertEquals("I", LogBridge.getLog("bridge"))
        LogBridge.warnWithError("bridge", "w", IllegalStateException("boom"))
        assertEquals("W", LogBridge.getLog("bridge"))
        LogBridge.infoWithError("bridge", "i2", null)
        LogBridge.warn("bridge", "w2")
        LogBridge.debug("bridge", "d")
        assertEquals("D", LogBridge.getLog("bridge"))
        LogBridge.error("bridge", "e")
        assertEquals("E", LogBridge.getLog("bridge"))
        assertEquals("L", LogBridge.getLog("never-logged"))
        assertEquals("L", LogBridge.getDefaultLog())
        val logs = ShadowLog.getLogsForTag("bridge")
        assertEquals(listOf(Log.INFO, Log.WARN, Log.INFO, Log.WARN, Log.DEBUG, Log.ERROR), logs.map { it.type })
        assertEquals("boom", logs[1].throwable.message)
    }
}
