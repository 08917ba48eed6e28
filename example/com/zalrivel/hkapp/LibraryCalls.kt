package com.zalrivel.hkapp

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.dorvivel.rnupdate.CUpdateManager
import com.dorvivel.rnupdate.local.CRLocalManager
import com.dorvivel.yjroottools.utils.AppManager
import com.dorvivel.yjroottools.utils.BitmapSize
import com.dorvivel.yjroottools.utils.CReactUtil
import com.dorvivel.yjroottools.utils.IntentUtil
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.taobao.log.bridge.LogBridge
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * The library calls that neither the app nor its JavaScript makes, run under Robolectric as a
 * caller would: `mvn test -Dtest=LibraryCalls [-Dhost=URL -DhostBackup=URL]`. Prints what each gives back.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryCalls {

    @Test
    fun calls() {
        val main = AppStart.launch()

        val stack = listOf(main) + List(5) { AppStart.follow(Intent(main, MainActivity::class.java)) }
        val manager = AppManager.getAppManager()
        stack.forEach(manager::addActivity)
        val show = { step: String -> println("$step -> ${manager.activityCount} in the stack, open: ${stack.indices.filterNot { stack[it].isFinishing }}") }
        show("6 MainActivity added (0 to 5), the newest is current: ${manager.currentActivity() == stack.last()}")
        manager.finishActivity()
        show("finishActivity()")
        manager.finishActivity(1)
        show("finishActivity(1)")
        manager.finishActivity(MainActivity::class.java)
        show("finishActivity(MainActivity)")
        manager.finishTheTopAllActivity(stack[1].hashCode().toString())
        show("finishTheTopAllActivity(id of 1)")
        show("isActivityExist(MainActivity): ${manager.isActivityExist(MainActivity::class.java)}")

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("hkapp://open?vip=true&count=12&id=3000000000&name=a%20b"))
            .putExtra("page", 2).putExtra("title", "home")
        println("intent ${intent.data} with extras ${intent.extras}: vip=${IntentUtil.getBooleanExtra(intent, "vip", false)}" +
            " count=${IntentUtil.getIntExtra(intent, "count", 0)} id=${IntentUtil.getLongExtra(intent, "id", 0)}" +
            " name=${IntentUtil.getStringExtra(intent, "name")} page=${IntentUtil.getIntExtra(intent, "page", 0)}" +
            " title=${IntentUtil.getStringExtra(intent, "title")} missing=${IntentUtil.getStringExtra(intent, "missing")}")

        val size = BitmapSize(1080, 1920, 90)
        println("BitmapSize(1080, 1920, 90): scale(0.5f) ${size.scale(0.5f)}, scaleDown(4) ${size.scaleDown(4)}")

        val json = """{"name":"a b","count":2,"vip":true,"tags":["x",1,null],"address":{"city":"c"},"note":null}"""
        val map = Arguments.fromJS(JSONObject(json)) as ReadableMap
        println("JS map $json")
        println("  readableMap2JSONObject: ${CReactUtil.readableMap2JSONObject(map)}")
        println("  readableArray2JSONArray(tags): ${CReactUtil.readableArray2JSONArray(map.getArray("tags"))}")
        println("  readableMap2HashMap: ${CReactUtil.readableMap2HashMap(map)}")
        println("  readableMap2StringParams: ${CReactUtil.readableMap2StringParams(map)}")
        println("  readableMap2Bundle: ${CReactUtil.readableMap2Bundle(null, map)}")
        println("jsonArray2WritableArray([\"x\",1,{\"k\":\"v\"}]): ${CReactUtil.jsonArray2WritableArray(JSONArray("""["x",1,{"k":"v"}]"""))}")

        LogBridge.info(TAG, "info")
        LogBridge.infoWithError(TAG, "info with error", IllegalStateException("i"))
        LogBridge.warn(TAG, "warn")
        LogBridge.warnWithError(TAG, "warn with error", IllegalStateException("w"))
        LogBridge.debug(TAG, "debug")
        LogBridge.error(TAG, "error")
        ShadowLog.getLogsForTag(TAG).forEach { println("log ${"VDIWEA"[it.type - Log.VERBOSE]} ${it.msg} ${it.throwable ?: ""}") }
        println("getLog($TAG): ${LogBridge.getLog(TAG)}, getLog(never-logged): ${LogBridge.getLog("never-logged")}, getDefaultLog: ${LogBridge.getDefaultLog()}")

        val host = System.getProperty("host") ?: return
        val fired = CountDownLatch(1)
        CUpdateManager.updateWithBackup(main.application, host, System.getProperty("hostBackup")) {
            println("listener fired: ${CUpdateManager.getResultBySync(main)}")
            fired.countDown()
        }
        var state: CRLocalManager.UPDATING_STATE? = null
        val deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        while (fired.count > 0 && System.nanoTime() < deadline) {
            CRLocalManager.getUpdatingState(main).takeIf { it != state }?.let { state = it; println("updating state: $it") }
            AppStart.idle()
            Thread.sleep(10)
        }
        println("updating state: ${CRLocalManager.getUpdatingState(main)}")
    }

    companion object {
        private const val TAG = "LibraryCalls"
    }
}
