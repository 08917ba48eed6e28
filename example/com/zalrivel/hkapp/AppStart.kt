package com.zalrivel.hkapp

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import androidkeystore.AndroidKeyStoreProvider
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.PromiseImpl
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.security.Security
import java.time.Duration

/**
 * The start, run under Robolectric: `mvn test -Dtest=AppStart -Dcalls=example/calls.txt`.
 * It launches the app as Android does, then plays JavaScript: each line of the calls file,
 * `Module.method(arguments as JSON)`, is invoked through the host, and what it resolves or returns
 * and each event sent to JS are printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val activity = launch()
        println("bundle: ${host().bundlePath}\n${host().bundleText}")
        host().reactContext.nativeModules.toSortedMap().forEach { (name, module) ->
            println("module $name ${(module as? BaseJavaModule)?.constants ?: ""}")
        }
        val calls = System.getProperty("calls") ?: return
        File(calls).readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            val events = host().reactContext.eventsSentToJS.size
            val result = call(line)
            println("$line -> $result")
            host().reactContext.eventsSentToJS.drop(events).forEach { println("  event ${it[0]}: ${it[1]}") }
        }
        println("current activity: ${host().reactContext.currentActivity ?: activity}")
    }

    companion object {
        private val CALL = Regex("""(\w+)\.(\w+)\((.*)\)""")

        fun host(): ReactNativeHost = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost

        /**
         * What Android does at launch: the device has its keystore and free storage, the declared
         * content providers are created, the launcher activity starts and the activity it opens comes up.
         */
        @Suppress("UNCHECKED_CAST")
        fun launch(): MainActivity {
            val app = RuntimeEnvironment.getApplication()
            // Robolectric starts each run in the same process: a new process has no FileProvider roots cached.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            Security.addProvider(AndroidKeyStoreProvider())
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 16, 1 shl 16, 1 shl 16)
            ShadowStatFs.registerStats(app.filesDir, 1 shl 16, 1 shl 16, 1 shl 16)
            val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            info.providers.forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).setup()
            return follow(shadowOf(splash.get()).nextStartedActivity) as MainActivity
        }

        /** Brings up the activity an intent starts, as Android would. */
        fun follow(intent: Intent): android.app.Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()

        /** One JS line, `Module.method(args)`. */
        fun call(line: String): Any? {
            val (module, method, args) = CALL.matchEntire(line.trim())!!.destructured
            return call(module, method, args)
        }

        /**
         * Calls module.method with the JS arguments (JSON, comma-separated) and waits until its
         * promise resolves, running the main looper and the services started meanwhile as Android
         * would; returns the resolved value, or what a synchronous method returned.
         */
        fun call(module: String, method: String, args: String = ""): Any? {
            val result = host().callNativeMethod(module, method, JSONArray("[$args]"))
            idle()
            val promise = result as? PromiseImpl ?: return result
            val deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos()
            while (!promise.isResolved && System.nanoTime() < deadline) {
                idle()
                Thread.sleep(10)
            }
            return if (promise.isResolved) promise.value else "(not resolved)"
        }

        /** Runs what is due on the main looper and starts the services the app asked for. */
        fun idle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            val app = shadowOf(RuntimeEnvironment.getApplication())
            while (true) {
                val service = app.nextStartedService ?: break
                val serviceClass = Class.forName(service.component!!.className) as Class<android.app.Service>
                Robolectric.buildService(serviceClass, service).create().startCommand(0, 1)
            }
        }
    }
}
