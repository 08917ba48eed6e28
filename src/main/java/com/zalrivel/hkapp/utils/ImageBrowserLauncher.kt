package com.zalrivel.hkapp.utils

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import me.iwf.photopicker.PhotoPickerActivity
import java.io.File

object ImageBrowserLauncher {
    const val REQUEST_CAMERA = 1000
    const val REQUEST_PICK = 1001

    fun copyFile(src: String, dst: String) {
        File(src).copyTo(File(dst), overwrite = true)
    }

    /**
     * The photo picker answers REQUEST_PICK with the chosen paths under "SELECTED_PHOTOS".
     */
    fun launchMultiSelect(activity: Activity?, maxCount: Int) {
        val intent = Intent(activity, PhotoPickerActivity::class.java)
            .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount)
        activity!!.startActivityForResult(intent, REQUEST_PICK)
    }

    /**
     * The camera writes the photo to the cache file called name.
     */
    fun launchCamera(activity: Activity?, name: String) {
        val uri = FileProvider.getUriForFile(activity!!, ApkInstaller.AUTHORITY, File(FileUtils.getCachePath(activity, name)))
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CAMERA)
    }
}
