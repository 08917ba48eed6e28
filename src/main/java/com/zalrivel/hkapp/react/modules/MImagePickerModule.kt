/*
 * Lets JavaScript pick several images from a browser screen or take a photo, and returns their
 * file paths. Each call stores its promise and launches ImageBrowserLauncher. The answer comes
 * later through onActivityResult, which this module receives because it registers itself as an
 * activity event listener. Only one request can wait at a time: a second call made before the
 * result replaces the stored promise and, for the camera, the photo name.
 */
package com.zalrivel.hkapp.react.modules

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.zalrivel.hkapp.utils.FileUtils
import com.zalrivel.hkapp.utils.ImageBrowserLauncher

/**
 *  图片多选、拍照
 */
class MImagePickerModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext),
    ActivityEventListener {

    init {
        reactContext.addActivityEventListener(this)
    }

    /**
     * Holds the pending call between launch and onActivityResult. When it is null, a late result
     * does not resolve anything.
     */
    private var promise: Promise? = null
    /**
     * Set by openCamera and read back in onActivityResult to find the photo under the cache path.
     * The millisecond timestamp gives each shot its own "image_<millis>.jpg" name.
     */
    private var cameraPhotoName: String = ""

    override fun getName(): String {
        return "MImagePicker"
    }

    @ReactMethod
    fun imageBrowserWithMultiSelect(params: ReadableMap, promise: Promise) {
        try {
            // 1 is passed as getIntSafe's fallback for a missing "maxCount".
            val maxCount = getIntSafe(params, "maxCount", 1)
            if (currentActivity == null) {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is destroyed"
                    )
                )
                return
            }
            // Stored before launching, so onActivityResult can resolve it once the picker returns.
            this.promise = promise
            ImageBrowserLauncher.launchMultiSelect(currentActivity, maxCount)
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: "unknown"))
        }
    }

    /**
     * 拍照
     */
    @ReactMethod
    fun openCamera(params: ReadableMap, promise: Promise) {
        try {
            if (currentActivity == null) {
                promise.resolve(generateResponse(SYSTEM_ERROR, "activity is destroyed"))
                return
            }
            this.promise = promise
            this.cameraPhotoName = "image_${System.currentTimeMillis()}.jpg"
            ImageBrowserLauncher.launchCamera(currentActivity, this.cameraPhotoName)
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: "unknown"))
        }
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // This receives results from every activity of the app; only the picker's and the camera's
        // request codes are taken. RESULT_OK resolves the stored promise, and any other result code
        // resolves "-1". The promise is then dropped, so it is resolved once.
        if (requestCode != ImageBrowserLauncher.REQUEST_CAMERA && requestCode != ImageBrowserLauncher.REQUEST_PICK) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            val imagePathList = ArrayList<String?>()

            when (requestCode) {
                // The camera uses the file named in openCamera, and the picker reads the SELECTED_PHOTOS list.
                ImageBrowserLauncher.REQUEST_CAMERA -> {
                    imagePathList.add(FileUtils.getCachePath(activity, cameraPhotoName))
                }
                ImageBrowserLauncher.REQUEST_PICK -> {
                    if (data != null) {
                        val selectedPhotos =
                            data.getStringArrayListExtra("SELECTED_PHOTOS")
                        if (selectedPhotos != null) {
                            imagePathList.addAll(selectedPhotos)
                        }
                    }
                }
            }

            // Null paths are skipped. A camera result whose cache path is null therefore gives an
            // empty imageData array rather than a null entry.
            val imagePathParam = Arguments.createArray()
            for (imagePath in imagePathList) {
                if (imagePath != null) {
                    imagePathParam.pushString(imagePath)
                }
            }
            val respData = Arguments.createMap()
            respData.putArray("imageData", imagePathParam)
            promise?.resolve(generateResponse(SUCCESS, "", respData))
        } else {
            promise?.resolve(generateResponse("-1", "cancel"))
        }
        promise = null
    }

    /**
     * This module does not use new intents; the empty body only satisfies ActivityEventListener.
     */
    override fun onNewIntent(intent: Intent?) {
    }
}
