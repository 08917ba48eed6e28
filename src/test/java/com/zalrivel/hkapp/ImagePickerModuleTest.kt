/*
 * Drives the image picker module through the JS bridge under Robolectric, with the test handing
 * back activity results as Android would. The multi-select test lists three files from the public
 * pictures folder, picks all three against a limit of two and expects two paths back. It then
 * checks a late result, a foreign request code and a cancel. The camera test checks the capture
 * intent, the cache path returned, a cancel and a call after the host is destroyed.
 */
package com.zalrivel.hkapp

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import me.iwf.photopicker.PhotoPickerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImagePickerModuleTest {
    private val activity = AppStart.launch()

    /**
     * Parses the promise's value as JSON and takes response.imageData; a pending promise has a
     * null value, whose text is no JSON object, so the parse throws.
     */
    private fun imageData(promiseValue: Any?) = JSONObject(promiseValue.toString()).getJSONObject("response").getJSONArray("imageData")

    @Test
    fun pickedImagesComeBackUpToMaxCount() {
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val files = listOf("a.jpg", "b.png", "c.jpg").map { File(pictures, it).apply { writeText(it) }.path }
        val pick = jsLater("MImagePicker", "imageBrowserWithMultiSelect", """{"maxCount":2}""")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1001, request.requestCode)

        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, request.intent).setup().get()
        val root = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val list = root.getChildAt(1) as ListView
        val paths = (0 until list.count).map { list.getItemAtPosition(it) as String }
        assertEquals(files.sorted(), paths.sorted())
        (0 until 3).forEach { list.performItemClick(null, it, 0) }
        (root.getChildAt(0) as Button).performClick()
        // Three entries are clicked against a limit of two before the button is pressed; the
        // picker's result then goes to the host activity under the request's intent.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Both sides are brought to one form: for paths p1 and p2 the list prints [p1, p2] and
        // loses its space, while the JSON array's quotes and escaped slashes are undone, so each
        // side reads [p1,p2].
        assertEquals(paths.take(2).toString().replace(" ", ""), imageData(pick.value).toString().replace("\\/", "/").replace("\"", ""))

        AppStart.host().reactContext.onActivityResult(activity, 1001, Activity.RESULT_CANCELED, null)
        assertEquals("a late result leaves the answer", "0", JSONObject(pick.value.toString()).getString("code"))

        val cancelled = jsLater("MImagePicker", "imageBrowserWithMultiSelect", """{"maxCount":2}""")
        AppStart.host().reactContext.onActivityResult(activity, 24, Activity.RESULT_CANCELED, null)
        assertFalse("another request's result is not the picker's", cancelled.isResolved)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("-1", JSONObject(cancelled.value.toString()).getString("code"))
    }

    @Test
    fun cameraPhotoComesBackFromTheCache() {
        val photo = jsLater("MImagePicker", "openCamera")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1000, request.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val output = request.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertTrue(output.toString().matches(Regex("content://com.zalrivel.hkapp.fileprovider/cache/image_\\d+\\.jpg")))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertEquals(File(activity.cacheDir, output.lastPathSegment!!).path, imageData(photo.value).getString(0))

        val cancelled = jsLater("MImagePicker", "openCamera")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("-1", JSONObject(cancelled.value.toString()).getString("code"))

        AppStart.host().reactContext.onHostDestroy(activity)
        // Once the host is destroyed, the call answers at once with code -2000.
        assertEquals("-2000", js("MImagePicker", "openCamera").getString("code"))
    }
}
