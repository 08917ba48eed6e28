package com.zalrivel.hkapp.utils

import android.app.Activity
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import java.io.File

object DownloadTasks {
    /**
     * Builds the okdownload task that saves url to file and enqueues it with the listener.
     */
    fun createDownloadTask(activity: Activity?, url: String, file: File, listener: DownloadListener): DownloadTask {
        val task = DownloadTask.Builder(url, file.parentFile!!)
            .setFilename(file.name)
            .build()
        task.enqueue(listener)
        return task
    }
}
