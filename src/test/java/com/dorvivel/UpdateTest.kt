/*
 * Robolectric tests drive the hot-update flow end to end through the CUpdate module, whose js
 * results are read as JSON. Each test builds a throwaway release tree under the temporary folder
 * and serves it with UpdateServer. A check stages the downloaded bundle in rn_dir_new and moves
 * the updating state from NEWEST to NEED_RELOAD. applyBundle then moves it into rn_dir_use and the
 * state returns to NEWEST. AppStart.launch runs before each test, and the servers list lets stop
 * shut down every server a test started.
 */
package com.dorvivel

import android.content.ContextWrapper
import com.dorvivel.rnupdate.CUpdateManager
import com.dorvivel.rnupdate.local.CRApiHelper
import com.dorvivel.rnupdate.local.CRLocalFileHelper
import com.dorvivel.rnupdate.local.CRLocalManager
import com.dorvivel.rnupdate.local.CRLocalManager.UPDATING_STATE
import com.dorvivel.rnupdate.local.CRLocalSpHelper
import com.dorvivel.yjroottools.utils.MD5Utils
import com.dorvivel.yjroottools.utils.SPUtils
import com.dorvivel.yjroottools.utils.VersionCheckUtils
import com.sun.net.httpserver.HttpServer
import com.zalrivel.hkapp.AppStart
import com.zalrivel.hkapp.js
import com.zalrivel.hkapp.jsLater
import com.zalrivel.hkapp.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import updateserver.UpdateServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so release trees from one
     * test never reach another.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * server() adds every UpdateServer it starts to this list; stop() walks it after each test,
     * including tests that start two servers.
     */
    private val servers = mutableListOf<UpdateServer>()
    /**
     * Written as index.bundle for every version other than 1.0.0; staged and applied bundles are
     * compared against this exact text.
     */
    private val newBundle = "// hkapp bundle 1.1.0\nconsole.log('1.1.0');\n"

    @Before
    fun start() {
        AppStart.launch()
    }

    @After
    fun stop() = servers.forEach { it.stop() }

    /** A server over releases: "1.0.0" is the app's own bundle, "1.1.0" a newer one. */
    private fun server(vararg versions: String, unavailable: Boolean = false): String {
        // A new subfolder per call keeps two servers in the same test from sharing release
        // directories.
        val releases = folder.newFolder()
        for (version in versions) {
            val dir = File(releases, version).apply { mkdirs() }
            // 1.0.0 copies the app's own shipped bundle and assets; tests whose server includes
            // 1.0.0 expect a patch update, and tests whose server lacks it expect a full one.
            if (version == "1.0.0") {
                listOf("index.bundle", "assets.zip").forEach { name -> app.assets.open(name).use { File(dir, name).writeBytes(it.readBytes()) } }
            } else {
                File(dir, "index.bundle").writeText(newBundle)
                // The archive holds one entry, assets/images/logo.txt with "logo <version>\n",
                // which the patch test later reads back from rn_dir_use.
                ZipOutputStream(File(dir, "assets.zip").outputStream()).use {
                    it.putNextEntry(ZipEntry("assets/images/logo.txt"))
                    it.write("logo $version\n".toByteArray())
                }
            }
        }
        // Port 0 takes any free port; the server is started and registered before its url is
        // returned.
        return UpdateServer(releases, 0, unavailable).also { it.start(); servers += it }.url
    }

    /**
     * quote turns the host into a JS string literal so it passes as a single argument.
     */
    private fun update(host: String) = js("CUpdate", "update", JSONObject.quote(host))

    /**
     * Where a finished check leaves a file before applyBundle moves it into use.
     */
    private fun staged(name: String) = File(CRLocalFileHelper.getFilePath(app, "rn_dir_new", name))

    @Test
    fun patchUpdateStagesTheNewBundleAndApplyBundleUsesIt() {
        assertEquals(UPDATING_STATE.NEWEST, CRLocalManager.getUpdatingState(app))
        val result = update(server("1.0.0", "1.1.0"))
        assertEquals(0, result.getInt("code"))
        assertEquals(CUpdateManager.UPDATE_TYPE_PATCH, result.getInt("successType"))
        assertEquals("1.0.0", result.getString("curVer"))
        assertEquals("1.1.0", result.getString("newVer"))
        assertEquals(newBundle, staged("index.bundle").readText())
        assertEquals(UPDATING_STATE.NEED_RELOAD, CRLocalManager.getUpdatingState(app))
        assertEquals(0, js("CUpdate", "getResult", "").getInt("code"))

        // The MD5 reported for the new bundle at check time must reappear as curBundleMD5 after
        // applying, and applying must remove the staged copy.
        val applied = js("CUpdate", "applyBundle", "")
        assertEquals("1.1.0", applied.getString("curVer"))
        assertEquals(result.getString("newBundleMD5"), applied.getString("curBundleMD5"))
        assertEquals(newBundle, File(CUpdateManager.getJSBundleFile(app)).readText())
        assertEquals("logo 1.1.0\n", File(CRLocalFileHelper.getDirPath(app, "rn_dir_use"), "assets/images/logo.txt").readText())
        assertFalse(staged("index.bundle").exists())
        assertEquals(UPDATING_STATE.NEWEST, CRLocalManager.getUpdatingState(app))
    }

    @Test
    fun fullUpdateWhenNoPatchIsOfferedOrThePatchFails() {
        val noPatch = update(server("1.1.0"))
        assertEquals(0, noPatch.getInt("code"))
        assertEquals(CUpdateManager.UPDATE_TYPE_FULL, noPatch.getInt("successType"))
        assertEquals(newBundle, staged("index.bundle").readText())

        // clearNew removes the first staged bundle so the second assertion cannot pass on a
        // leftover file. Uppercasing the app's current bundle makes it differ from the served
        // 1.0.0 release, and the check is then expected to report a full update.
        CRLocalFileHelper.clearNew(app)
        File(CUpdateManager.getJSBundleFile(app)).apply { writeText(readText().uppercase()) }
        val patchFailed = update(server("1.0.0", "1.1.0"))
        assertEquals(0, patchFailed.getInt("code"))
        assertEquals(CUpdateManager.UPDATE_TYPE_FULL, patchFailed.getInt("successType"))
        assertEquals(newBundle, staged("index.bundle").readText())
    }

    @Test
    fun aFullPackageThatBreaksOffMidwayIsNotStaged() {
        // Two entries, bulkRes/index.bundle and bulkRes/assets.zip, each 4096 bytes from
        // Random(1), so every run serves the same bytes.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { for (name in listOf("index.bundle", "assets.zip")) { it.putNextEntry(ZipEntry("bulkRes/$name")); it.write(Random(1).nextBytes(4096)) } }
        }.toByteArray()
        // Dropping the last 1000 bytes breaks the archive. resMD5 below is computed over these
        // truncated bytes, so the checksum matches and the failure can only come from the broken
        // archive.
        val total = zip.copyOf(zip.size - 1000)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val url = "http://127.0.0.1:${server.address.port}/"
        val answer = JSONObject().put("retCode", 0).put("retData", JSONObject().put("canUpdate", true).put("canUpdateResV", "1.1.0")
            .put("bundleMD5", "b").put("assetMD5", "a").put("resUrl", url + "total.zip").put("resMD5", MD5Utils.getFileMD5(folder.newFile().apply { writeBytes(total) })))
        // A POST gets the upgrade answer and any other request gets the truncated package that
        // resUrl points to.
        server.createContext("/") { exchange ->
            val body = if (exchange.requestMethod == "POST") answer.toString().toByteArray() else total
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // A broken package ends in CODE_OTHER_ERROR and leaves nothing staged.
            assertEquals(CUpdateManager.CODE_OTHER_ERROR, update(url).getInt("code"))
            assertFalse(staged("index.bundle").exists())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theProductionHostAsksTheProductionApi() {
        // The wrapper changes only the package name seen by setActApi; the m-h-hybrid host is
        // expected to map to the h host's upgrade path, and an explicit UAT host to the UAT path.
        CRApiHelper.setActApi(object : ContextWrapper(app) { override fun getPackageName() = "com.dorvivel.ygb" }, "https://m-h-hybrid.rnhost.example")
        assertEquals("https://h.rnhost.example/actapi_v2/rn/upgrade", CRApiHelper.getActApi())
        assertEquals("https://h-hybrid-uat.rnhost.example/actapi_v2/rn/upgrade", CRApiHelper.getActApi("https://m-h-hybrid-uat.rnhost.example"))
    }

    @Test
    fun alreadyNewestAndUnreachable() {
        assertEquals(CUpdateManager.CODE_LATEST, update(server("1.0.0")).getInt("code"))
        assertEquals(CUpdateManager.CODE_LATEST, js("CUpdate", "getResult", "").getInt("code"))
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // connection is refused and the code is CODE_NETWORK_ERROR.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(CUpdateManager.CODE_NETWORK_ERROR, update("http://127.0.0.1:$closedPort/").getInt("code"))
        assertFalse(staged("index.bundle").exists())
    }

    @Test
    fun getResultWaitsForTheRunningCheck() {
        // jsLater starts the check without waiting; getResult is called at once and must block
        // until that check ends, which is why update is already resolved afterwards.
        val update = jsLater("CUpdate", "update", JSONObject.quote(server("1.1.0")))
        val result = js("CUpdate", "getResult", "")
        assertEquals(0, result.getInt("code"))
        assertTrue(update.isResolved)
    }

    @Test
    fun backupHostAnswersWhenTheMainHostIsUnavailable() {
        var completed = false
        // The first server is built with unavailable = true, so the result and the staged bundle
        // have to come from the second; waitFor polls until the callback has run.
        CUpdateManager.updateWithBackup(app, server("1.1.0", unavailable = true), server("1.0.0", "1.1.0")) { completed = true }
        waitFor { completed }
        assertEquals(0, CUpdateManager.getResultBySync(app).code)
        assertEquals(newBundle, staged("index.bundle").readText())
    }

    @Test
    fun noSecondCheckWhileOneRuns() {
        // The updating flag is set on CRLocalManager itself rather than per test, so finally
        // clears it. While it is set, the state reads DOWNLOADING and update must start no
        // service.
        CRLocalManager.setUpdating(true)
        try {
            assertEquals(UPDATING_STATE.DOWNLOADING, CRLocalManager.getUpdatingState(app))
            CRLocalManager.update(app)
            assertNull(org.robolectric.Shadows.shadowOf(app).nextStartedService)
        } finally {
            CRLocalManager.setUpdating(false)
        }
    }

    @Test
    fun applyBundleOnAFirstStartCopiesTheAppsBundle() {
        // Clearing both the files in use and their stored values stands in for a first start, so
        // applyBundle falls back to the app's shipped bundle and build.json.
        CRLocalFileHelper.clearUse(app)
        CRLocalSpHelper.clearUse(app)
        val applied = js("CUpdate", "applyBundle", "")
        val build = JSONObject(app.assets.open("build.json").reader().readText())
        assertEquals(build.getString("resV"), applied.getString("curVer"))
        assertEquals(build.getString("bundleMD5"), applied.getString("curBundleMD5"))
        assertEquals(build.getString("assetsMD5"), applied.getString("curAssetMD5"))
        assertTrue(File(CRLocalFileHelper.getDirPath(app, "rn_dir_use"), "assets/images/logo.txt").exists())
    }

    @Test
    fun versionRules() {
        // Version segments compare as numbers, so "1.2" is older than "1.10", and an empty current
        // version counts as older. A lower server version never updates even when every other
        // argument differs. With equal versions ("1.0" against "1.0.0"), a difference in the last
        // argument pair alone is enough to update.
        assertTrue(VersionCheckUtils.needUpdate("1.0.0", "1.0.1", "a", "a", "b", "b"))
        assertTrue(VersionCheckUtils.needUpdate("1.2", "1.10", "a", "a", "b", "b"))
        assertTrue(VersionCheckUtils.needUpdate("", "1.0", "", "a", "", "b"))
        assertFalse(VersionCheckUtils.needUpdate("1.0.1", "1.0", "a", "c", "b", "d"))
        assertFalse(VersionCheckUtils.needUpdate("1.0", "1.0.0", "a", "a", "b", "b"))
        assertTrue(VersionCheckUtils.needUpdate("1.0", "1.0.0", "a", "a", "b", "c"))

        for ((current, fromAssets) in listOf("0.9.9" to true, "1.0.0" to false, "1.0.0.1" to false, "1" to false, "" to true)) {
            SPUtils.setString(app, "LocalSpHelper_VERSION", current)
            assertEquals(current, fromAssets, CRLocalSpHelper.isNeedUpdateUseFromAssets(app))
        }
    }
}
