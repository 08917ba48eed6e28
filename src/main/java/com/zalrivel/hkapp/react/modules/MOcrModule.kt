/*
 * Lets JavaScript photograph the front or back of an ID card with the OCR camera activity and
 * returns the recognized fields. recognizeFront and recognizeBack store the request's index and
 * promise in fields, obtain an access token if needed, initialise the camera helper, prepare a
 * cache file and start the camera for a result. activityEventListener receives that result, builds
 * IDCardParams for the same file and calls recognize, which maps the OCR result into the response.
 * Failures are resolved with a code, not rejected, and most exit paths release the camera helper.
 * Because index and promise are single fields, a new request replaces the pending one.
 */
package com.zalrivel.hkapp.react.modules

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.zalrivel.hkapp.utils.FileUtils
import java.io.File

class MOcrModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext), LifecycleEventListener {
    /**
     * Promise of the latest recognize request; onActivityResult has no other route back to the
     * caller, so it resolves through this field.
     */
    var promise: Promise? = null
    /**
     * Index of the latest request, used in the cache file name and echoed in the result map; index
     * "2" gives "ocr_2.jpg".
     */
    var index: String = ""

    /**
     * toCameraActivity, onActivityResult and recognize each call this, so they agree on one file
     * as long as index is unchanged between them.
     */
    private fun getFilePath(context: Context?, index: String): String {
        return FileUtils.instance.getCachePath(context, "ocr_${index}.jpg")
    }

    companion object {
        const val CAMERA_REQUEST_CODE = 24
        const val RESPONSE_CANCEL = "-1"
        const val RESPONSE_LOST = "-2"
    }

    /**
     * Receives every activity result delivered to this context, so it filters by request code
     * before touching the stored promise.
     */
    val activityEventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            try {
                // Results of other requests are not the camera's. A non-OK result resolves as
                // cancel and frees the camera helper.
                if (requestCode != CAMERA_REQUEST_CODE) {
                    return
                }
                if (resultCode != Activity.RESULT_OK) {
                    promise?.resolve(generateResponse(RESPONSE_CANCEL, "cancel"))
                    releaseOcr()
                } else { // camera request finished with RESULT_OK
                    // The side set here is a default that the content-type branch below
                    // overwrites; imageFile is the path the camera was told to write to.
                    val param = IDCardParams().apply {
                        detectDirection = true
                        idCardSide = "front"
                        imageFile = File(getFilePath(activity, index))
                    }

                    // The content type echoed back in the result intent decides the side; a null
                    // intent makes data!! throw, which the catch resolves as SYSTEM_ERROR.
                    when (data!!.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)) {
                        CameraActivity.CONTENT_TYPE_ID_CARD_FRONT -> {
                            param.idCardSide = "front"
                            promise?.let {
                                recognize(param, it)
                            }
                        }
                        CameraActivity.CONTENT_TYPE_ID_CARD_BACK -> {
                            param.idCardSide = "back"
                            promise?.let {
                                recognize(param, it)
                            }
                        }
                        else ->{}
                    }
                }
            } catch (e: Exception) {
                promise?.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
                releaseOcr()
            }
        }
    }

    /**
     * Registration happens in the constructor, so camera results are caught for as long as this
     * module instance exists.
     */
    init {
        reactContext.addActivityEventListener(activityEventListener)
    }

    private fun initAccessToken(listener: OnResultListener<AccessToken>) {
        // currentActivity!! throws when no activity is attached; every caller wraps this in a try
        // that resolves SYSTEM_ERROR.
        OCR.getInstance().initAccessToken(listener, currentActivity!!.applicationContext)
    }

    private fun launchCamera(activity: Activity, index: String, contentType: String, promise: Promise) {
        // Releasing first means a helper left by an earlier request is freed before init is called
        // again.
        releaseOcr()
        var initFailed = false
        val initCallback = object : CameraNativeHelper.CameraNativeInitCallback {
            override fun onError(errorCode: Int, e: Throwable?) {
                initFailed = true
                promise.resolve(generateResponse(errorCode.toString(), e?.message ?: "unknown"))
            }

        }

        CameraNativeHelper.init(activity, OCR.getInstance().license, initCallback)

        // This catches an init error only if onError ran before CameraNativeHelper.init returned;
        // then the promise already holds the error code and the camera is not opened.
        if (initFailed) return

        toCameraActivity(activity, index, contentType)
    }

    /**
     * Fetches a token only, with no camera; a null OCRError is reported as code -1000 and message
     * "unknown".
     */
    @ReactMethod
    fun initToken(params: ReadableMap, promise: Promise) {
        try {
            initAccessToken(object : OnResultListener<AccessToken> {
                override fun onResult(token: AccessToken?) {
                    promise.resolve(generateResponse(SUCCESS, ""))
                }

                override fun onError(error: OCRError?) {
                    promise.resolve(generateResponse((error?.errorCode ?: -1000).toString(), error?.message ?: "unknown"))
                }
            })
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }

    }

    @ReactMethod
    fun recognizeFront(params: ReadableMap, promise: Promise) {
        try {
            // "1" is the fallback passed to getStringSafe when params lacks "index".
            val index = getStringSafe(params, "index", "1")
            // Both fields are set before the camera opens because onActivityResult and recognize
            // read them later.
            this.index = index
            this.promise = promise

            // A token is requested only when needInit reports it missing or expired. launchCamera
            // inside the callback has its own try because the outer try has already returned when
            // the callback runs.
            if (needInit()) {
                initAccessToken(object : OnResultListener<AccessToken> {
                    override fun onResult(token: AccessToken?) {
                        try {
                            launchCamera(currentActivity!!, index, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT, promise)
                        } catch (e: Exception) {
                            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
                            releaseOcr()
                        }
                    }

                    override fun onError(error: OCRError?) {
                        promise.resolve(generateResponse((error?.errorCode ?: -1000).toString(), error?.message ?: "unknown"))
                        releaseOcr()
                    }
                })
            } else {
                launchCamera(currentActivity!!, index, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT, promise)
            }

        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
            releaseOcr()
        }
    }

    /**
     * Same flow as recognizeFront, differing only in CONTENT_TYPE_ID_CARD_BACK.
     */
    @ReactMethod
    fun recognizeBack(params: ReadableMap, promise: Promise) {
        try {
            val index = getStringSafe(params, "index", "1")
            this.index = index
            this.promise = promise

            if (needInit()) {
                initAccessToken(object : OnResultListener<AccessToken> {
                    override fun onResult(token: AccessToken?) {
                        try {
                            launchCamera(currentActivity!!, index, CameraActivity.CONTENT_TYPE_ID_CARD_BACK, promise)
                        } catch (e: Exception) {
                            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
                            releaseOcr()
                        }
                    }

                    override fun onError(error: OCRError?) {
                        promise.resolve(generateResponse((error?.errorCode ?: -1000).toString(), error?.message ?: "unknown"))
                        releaseOcr()
                    }
                })
            } else {
                launchCamera(currentActivity!!, index, CameraActivity.CONTENT_TYPE_ID_CARD_BACK, promise)
            }

        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
            releaseOcr()
        }
    }

    override fun onHostResume() {

    }

    override fun onHostPause() {

    }

    /**
     * Only destroy frees the camera helper; resume and pause do nothing.
     */
    override fun onHostDestroy() {
        releaseOcr()
    }

    private fun needInit(): Boolean {
        // Parsed as empty || (hasExpired ?: true): a missing instance or token makes the right
        // side true. A non-empty, unexpired token gives false.
        return TextUtils.isEmpty(OCR.getInstance()?.accessToken?.accessToken) || OCR.getInstance()?.accessToken?.hasExpired() ?: true
    }

    /**
     * On success every field becomes a string, with "" for absent values, plus index and the image
     * path; a null result resolves RESPONSE_LOST. A null OCRError gives code -3. Both callbacks
     * end by releasing the camera helper.
     */
    private fun recognize(params: IDCardParams, promise: Promise) {
        OCR.getInstance().recognizeIDCard(params, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                try {
                    val res = if (result != null) {
                        val resMap = Arguments.createMap().apply {
                            // index is read when the callback runs, so it reflects the field at
                            // that moment, not at the call to recognize.
                            putString("index", index)
                            putString("direction", result.direction.toString())
                            putString("wordsResultNumber", result.wordsResultNumber.toString())
                            putString("address", result.address?.words ?: "")
                            putString("idNumber", result.idNumber?.words ?: "")
                            putString("birthday", result.birthday?.words ?: "")
                            putString("name", result.name?.words ?: "")
                            putString("gender", result.gender?.words ?: "")
                            putString("ethnic", result.ethnic?.words ?: "")
                            putString("idCardSide", result.idCardSide ?: "")
                            putString("riskType", result.riskType ?: "")
                            putString("imageStatus", result.imageStatus ?: "")
                            putString("signDate", result.signDate?.words ?: "")
                            putString("expiryDate", result.expiryDate?.words ?: "")
                            putString("issueAuthority", result.issueAuthority?.words ?: "")
                            putString("path", getFilePath(currentActivity, index))
                        }

                        generateResponse(SUCCESS, "", resMap)

                    } else {
                        generateResponse(RESPONSE_LOST, "result lost")
                    }

                    promise.resolve(res)
                } catch (e: Exception) {
                    promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
                }
                // Runs after resolving, whether building the map succeeded or threw.
                releaseOcr()
            }

            override fun onError(error: OCRError?) {
                promise.resolve(generateResponse((error?.errorCode ?: -3).toString(), error?.message ?: "unknown"))
                releaseOcr()
            }

        })
    }

    /**
     * Swallowing here lets every exit path call this without a release failure replacing the
     * response already sent.
     */
    private fun releaseOcr() {
        try {
            CameraNativeHelper.release()
        } catch (e: Exception) {
            // release failures are ignored
        }
    }

    override fun getConstants(): MutableMap<String, Any> {
        return mutableMapOf(
                "VERSION" to 1
        )
    }

    override fun getName(): String {
        return "MOcr"
    }

    private fun toCameraActivity(activity: Activity, index: String, contentType: String) {
        val filePath = getFilePath(activity, index)
        // Deleting and recreating leaves an empty file, so an image from an earlier capture with
        // the same index cannot be read as this one's.
        File(filePath).apply {
            if (exists()) {
                delete()
            }

            createNewFile()
        }

        // KEY_CONTENT_TYPE travels with the intent and is read back in onActivityResult to choose
        // the card side.
        activity.startActivityForResult(Intent(activity, CameraActivity::class.java).apply {
            putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, filePath)
            putExtra(CameraActivity.KEY_CONTENT_TYPE, contentType)
        }, CAMERA_REQUEST_CODE)
    }
}
