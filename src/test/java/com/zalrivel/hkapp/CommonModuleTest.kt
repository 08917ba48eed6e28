/*
 * Robolectric tests for the MCommon bridge module cover APK download and install, going home,
 * toasts, bundle reload, video capture and reading a file as bytes. Each test instance starts a
 * local HttpServer serving a 64 KiB pattern at /app.apk. GET requests block on the release latch,
 * so a test decides when the body is sent. stop releases the latch before shutting the server down
 * so no handler stays blocked. requests counts every hit to /app.apk so the cancel test can show
 * no download follows a cancel.
 */
package com.zalrivel.hkapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.sun.net.httpserver.HttpServer
import com.zalrivel.hkapp.dialog.DownloadDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CommonModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = AppStart.launch()
    /**
     * Each byte is its index truncated to 8 bits, so index 256 holds 0 again and a misplaced chunk
     * shows up in the comparison.
     */
    private val apk = ByteArray(64 * 1024) { it.toByte() }
    private val release = CountDownLatch(1)
    /**
     * The handler runs on the server's thread while tests read the count on their own.
     */
    @Volatile
    private var requests = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app.apk") { exchange ->
            requests++
            if (exchange.requestMethod == "GET") release.await(10, TimeUnit.SECONDS)
            exchange.responseHeaders.add("Content-Length", apk.size.toString())
            // For HEAD, -1 means no body, so the size comes only from the Content-Length header
            // added above.
            exchange.sendResponseHeaders(200, if (exchange.requestMethod == "HEAD") -1 else apk.size.toLong())
            if (exchange.requestMethod == "GET") exchange.responseBody.use { it.write(apk) }
            exchange.close()
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/app.apk"

    @After
    fun stop() {
        release.countDown()
        server.stop(0)
    }

    private fun showDownload(url: String): DownloadDialog {
        // Storage permissions are granted first so the call reaches the dialog, which is then
        // found by its "download" tag.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals("0", js("MCommon", "downloadAndInstallApk", """{"url":"$url"}""").getString("code"))
        return activity.supportFragmentManager.findFragmentByTag("download") as DownloadDialog
    }

    private fun nextStarted(action: String): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents with another action are
        // dropped while polling.
        waitFor { intent = shadowOf(activity).nextStartedActivity?.takeIf { it.action == action }; intent != null }
        return intent!!
    }

    @Test
    fun downloadCompletesAndOpensTheInstaller() {
        // With installs allowed, the installer opens on the FileProvider URI for
        // external/AppUpdate.apk, and the saved file must equal the served bytes.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val dialog = showDownload(url)
        release.countDown()
        val install = nextStarted(Intent.ACTION_VIEW)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(Uri.parse("content://com.zalrivel.hkapp.fileprovider/external/AppUpdate.apk"), install.data)
        assertTrue(apk.contentEquals(File(Environment.getExternalStorageDirectory(), "AppUpdate.apk").readBytes()))
        assertEquals("100%", dialog.progressText!!.text.toString())
        assertEquals(View.VISIBLE, dialog.installLayout!!.visibility)
    }

    @Test
    fun unknownSourcesSettingComesFirstWhereInstallsArentAllowed() {
        // Without install permission, the unknown-sources screen for this package opens first;
        // only after the permission and RESULT_OK come back does the installer open.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        showDownload(url)
        release.countDown()
        val settings = nextStarted(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        assertEquals(Uri.parse("package:com.zalrivel.hkapp"), settings.data)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
        nextStarted(Intent.ACTION_VIEW)
    }

    @Test
    fun failedDownloadToastsAndCancelClosesTheDialog() {
        // Released first so no request blocks. /missing.apk matches no context, the server answers
        // 404, and the module is expected to show its failure toast.
        release.countDown()
        showDownload(url.replace("app.apk", "missing.apk"))
        waitFor { ShadowToast.getTextOfLatestToast() == "下载失败，请稍后重试" }

        // A second dialog is cancelled; after 150 more idles the request count must not have
        // grown.
        val dialog = showDownload(url)
        waitFor { dialog.view != null }
        dialog.view!!.findViewById<View>(R.id.rlCancel).performClick()
        AppStart.idle()
        assertFalse(dialog.isAdded)
        val seen = requests
        repeat(150) { AppStart.idle() }
        assertEquals("no download after cancel", seen, requests)
    }

    @Test
    fun homeReloadAndToast() {
        // backToHome starts a HOME-category intent.
        js("MCommon", "backToHome")
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        // A duration of "1" gives a long toast and a missing duration gives a short one.
        js("MCommon", "toast", """{"message":"hi","duration":"1"}""")
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        js("MCommon", "toast", """{"message":"short"}""")
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)

        // Reload finishes the current activity and starts SplashActivity; following splash and
        // then its next activity must yield the new current activity.
        js("MCommon", "reloadRNBundle")
        assertTrue(activity.isFinishing)
        val splash = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        val main = AppStart.follow(shadowOf(AppStart.follow(splash)).nextStartedActivity)
        assertEquals(main, AppStart.host().reactContext.currentActivity)
    }

    @Test
    fun videoCaptureIsStartedForResultWithTheCacheFileAsOutput() {
        // The promise resolves "0" as soon as capture starts. Quality 1 with type 1 starts video
        // capture with request code 1000 and the cached meizuTest.mp4 as output. Quality 3 with
        // type 4 starts a chooser that carries no quality extra.
        val capture = jsLater("MCommon", "meizuTest", """{"quality":1,"type":1}""")
        assertEquals("0", JSONObject(capture.value.toString()).getString("code"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.action)
        assertEquals(1, started.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1))
        assertEquals(Uri.parse("content://com.zalrivel.hkapp.fileprovider/cache/meizuTest.mp4"),
            started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        jsLater("MCommon", "meizuTest", """{"quality":3,"type":4}""")
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(!chooser.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY))
    }

    @Test
    fun fileToByteArrayReadsTheFilesBytes() {
        // Bytes are signed, so 255 is written as -1 and must come back as -1; a missing path
        // answers "-2000".
        val file = File(app.filesDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, -1, 127)) }
        val response = js("MCommon", "fileToByteArray", """{"path":"${file.path}"}""").getJSONObject("response")
        assertEquals("[1,-1,127]", response.getJSONArray("byteArray").toString())
        assertEquals("-2000", js("MCommon", "fileToByteArray", """{"path":"/no/such/file"}""").getString("code"))
    }
}
