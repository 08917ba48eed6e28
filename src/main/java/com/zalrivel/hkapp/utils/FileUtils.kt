package com.zalrivel.hkapp.utils

import android.content.Context
import java.io.File

class FileUtils {
    fun getCachePath(context: Context?, name: String): String = Companion.getCachePath(context, name)

    companion object {
        val instance = FileUtils()

        /**
         * The file called name in the cache dir.
         */
        fun getCachePath(context: Context?, name: String): String = File(context!!.cacheDir, name).absolutePath

        fun readFileBytes(path: String): ByteArray = File(path).readBytes()
    }
}
