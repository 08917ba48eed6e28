/*
 * Tests the OCR module through the JS bridge, where the OCR class reads a picture file as "field:
 * value" text lines. recognize plays the camera: it checks that the request targets CameraActivity
 * with cacheDir/ocr_<index>.jpg as output, writes the given text there and hands back the result,
 * then returns the promise's JSON. The tests read both card sides, a cancel and an empty picture,
 * a foreign request code, and a token renewed after it expires.
 */
package com.zalrivel.hkapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.ui.camera.CameraActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OcrModuleTest {
    private val activity = AppStart.launch()

    /** Starts recognition, lets the camera write the picture and answers as Android delivers the result. */
    private fun recognize(method: String, index: String, picture: String, resultCode: Int = Activity.RESULT_OK): JSONObject {
        val promise = jsLater("MOcr", method, """{"index":"$index"}""")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, request.intent.component!!.className)
        val output = File(request.intent.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH)!!)
        assertEquals(File(activity.cacheDir, "ocr_$index.jpg"), output)
        output.writeText(picture)
        val contentType = request.intent.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
        // The content type is sent back exactly as the request carried it.
        shadowOf(activity).receiveResult(request.intent, resultCode, Intent().putExtra(CameraActivity.KEY_CONTENT_TYPE, contentType))
        return JSONObject(promise.value.toString())
    }

    @Test
    fun frontAndBackOfTheCardAreRead() {
        assertEquals("0", js("MOcr", "initToken").getString("code"))
        val front = recognize("recognizeFront", "2", "name: 张三\ngender: 男\nethnic: 汉\nbirthday: 19900101\naddress: 北京市\nidNumber: 110101199001011234\n")
        assertEquals("0", front.getString("code"))
        val card = front.getJSONObject("response")
        assertEquals("张三", card.getString("name"))
        assertEquals("110101199001011234", card.getString("idNumber"))
        assertEquals("front", card.getString("idCardSide"))
        // Six: one field for each of the six text lines in the front picture.
        assertEquals("6", card.getString("wordsResultNumber"))
        assertEquals("2", card.getString("index"))
        // The front picture has no issueAuthority line, and that field comes back as an empty
        // string.
        assertEquals("", card.getString("issueAuthority"))
        assertEquals(File(activity.cacheDir, "ocr_2.jpg").path, card.getString("path"))

        val back = recognize("recognizeBack", "3", "issueAuthority: 北京市公安局\nsignDate: 20200101\nexpiryDate: 20400101\n").getJSONObject("response")
        assertEquals("back", back.getString("idCardSide"))
        assertEquals("北京市公安局", back.getString("issueAuthority"))
        assertEquals("20400101", back.getString("expiryDate"))
    }

    @Test
    fun cancelledCameraAndEmptyPicture() {
        assertEquals("-1", recognize("recognizeFront", "1", "name: x", Activity.RESULT_CANCELED).getString("code"))
        // An empty file makes the OCR class fail with 216200, which comes back as the code.
        assertEquals(OCR.ERROR_IMAGE_EMPTY.toString(), recognize("recognizeFront", "1", "").getString("code"))
    }

    @Test
    fun anotherRequestsResultIsNotTheCameras() {
        val promise = jsLater("MOcr", "recognizeFront", """{"index":"1"}""")
        // 1001 is not the camera's request code, so the promise stays pending.
        AppStart.host().reactContext.onActivityResult(activity, 1001, Activity.RESULT_OK, Intent())
        assertFalse(promise.isResolved)
    }

    @Test
    fun anExpiredTokenIsFetchedAgain() {
        js("MOcr", "initToken")
        val token = OCR.getInstance().accessToken
        recognize("recognizeBack", "1", "signDate: 20200101")
        assertEquals(token, OCR.getInstance().accessToken)
        // Idling the main looper for 31 days moves SystemClock past the token's 30-day lifetime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(31))
        assertTrue(token.hasExpired())
        assertEquals("0", recognize("recognizeBack", "1", "signDate: 20200101").getString("code"))
        // A fresh token was fetched for the second recognition.
        assertNotEquals(token, OCR.getInstance().accessToken)
    }
}
