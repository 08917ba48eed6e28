/*
 * Exposes native actions to JavaScript as the MCommon module. These go to the home screen, restart
 * through SplashActivity, show toasts, open an APK download dialog, launch a video capture or
 * chooser intent, and return a file's bytes. Every method resolves its promise through
 * generateResponse: SUCCESS when the work ran, SYSTEM_ERROR with the exception message when it
 * threw. JavaScript therefore checks the code field rather than catching rejections. In backToHome
 * and reloadRNBundle, a null currentActivity skips the work but still reports SUCCESS.
 */
package com.zalrivel.hkapp.react.modules

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.zalrivel.hkapp.SplashActivity
import com.zalrivel.hkapp.dialog.DownloadDialog
import com.zalrivel.hkapp.utils.ApkInstaller
import com.zalrivel.hkapp.utils.FileUtils
import com.zalrivel.hkapp.utils.ImageBrowserLauncher
import com.zalrivel.hkapp.utils.ToastUtils
import java.io.File

class MCommonModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext) {

    override fun getName(): String = "MCommon"

    override fun getConstants(): MutableMap<String, Any> {
        return hashMapOf("VERSION" to 2)
    }

    @ReactMethod
    fun backToHome(params: ReadableMap, promise: Promise) {
        try {
            // ACTION_MAIN with CATEGORY_HOME opens the home screen, sending the app to the
            // background without finishing it.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            currentActivity?.startActivity(intent)
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }

    @ReactMethod
    fun reloadRNBundle(params: ReadableMap, promise: Promise) {
        try {
            // Starting the splash screen and finishing the current activity are posted to the UI
            // thread. The promise resolves with SUCCESS once the block is posted, and an error
            // inside the block does not change that result.
            currentActivity?.runOnUiThread {
                try {
                    currentActivity?.startActivity(Intent(currentActivity, SplashActivity::class.java))
                    currentActivity?.finish()
                } catch (e: Exception) {
                }
            }
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }

    @ReactMethod
    fun toast(params: ReadableMap, promise: Promise) {
        try {
            val message = getStringSafe(params, "message")
            val duration = getStringSafe(params, "duration")
            // Only the string "1" gives a long toast; a missing or any other duration gives a
            // short one.
            ToastUtils.showToast(
                currentActivity,
                message,
                if (duration == "1") Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            )
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }

    @ReactMethod
    fun downloadAndInstallApk(params: ReadableMap, promise: Promise) {
        try {
            val bundle = Bundle().apply {
                putString("url", getStringSafe(params, "url"))
            }
            // The cast throws when there is no current activity or it is not a ReactActivity,
            // which resolves with SYSTEM_ERROR. A missing url is passed on as an empty string.
            DownloadDialog.showDialog((currentActivity as ReactActivity).supportFragmentManager, bundle)
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }

    @ReactMethod
    fun meizuTest(params: ReadableMap, promise: Promise) {
        try {
            //1: high 0: low
            val videoQuality = getIntSafe(params, "quality")
            //type >= 4 时使用系统选择器
            val type = getIntSafe(params, "type")
            val path = "${reactApplicationContext?.cacheDir?.absolutePath.orEmpty()}${File.separator}meizuTest.mp4"
            // getUriForFile throws if the cache path is not covered by that authority's file
            // provider configuration, which ends in SYSTEM_ERROR.
            val videoUri: Uri? = FileProvider.getUriForFile(
                reactApplicationContext,
                ApkInstaller.AUTHORITY,
                File(path)
            )
            // A type below 4, including the default 0, builds a video capture intent, and 4 and
            // above build a chooser. For example, type 3 with quality 1 gives a capture intent
            // with quality, video MIME type and single-selection extras.
            val intent = if (type < 4) Intent(MediaStore.ACTION_VIDEO_CAPTURE) else Intent(Intent.ACTION_CHOOSER)
            if (videoQuality == 1 || videoQuality == 0) { //high or low
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality)
            }
            when (type) {
                // 视频
                1 -> {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
                }

                2 -> {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                }

                3 -> {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                }
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
            //print
            val stringParams =
                if (intent.extras != null) {
                    val sb = StringBuilder()
                    sb.append("action: ${intent.action}")
                    val keys = intent.extras!!.keySet()
                    for (key in keys) { //遍历所有的bundle对象返回的是set集合
                        sb.append(" ,key: ${key} ,value: ${intent.extras!!.get(key)}")
                    }
                    sb.toString()
                } else ""
            Log.e("张三张三：meizuTest: ", stringParams)
            // The result comes back under request code 1000 to whatever handles activity results;
            // this method does not wait for it.
            reactApplicationContext?.startActivityForResult(intent, 1000, Bundle())
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }

    @ReactMethod
    fun fileToByteArray(params: ReadableMap, promise: Promise) {
        try {
            val path = getStringSafe(params, "path")
            // The source is copied into a new cache file named by the current time in
            // milliseconds, and the bytes are read from that copy.
            val outputPath = FileUtils.getCachePath(currentActivity, "image_compress_"+System.currentTimeMillis()+".jpg")
            ImageBrowserLauncher.copyFile(path, outputPath)
            val byteArray = FileUtils.readFileBytes(outputPath)
            val array = Arguments.createArray()
            for (b in byteArray) {
                // Kotlin bytes are signed, so the JavaScript array holds values from -128 to 127;
                // a byte 0xFF arrives as -1.
                array.pushInt(b.toInt())
            }
            val response = Arguments.createMap().apply {
                putArray("byteArray", array)
            }
            promise.resolve(generateResponse(SUCCESS, "", response))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: ""))
        }
    }
}
