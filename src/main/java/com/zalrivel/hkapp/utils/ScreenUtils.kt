package com.zalrivel.hkapp.utils

import android.content.res.Resources

class ScreenUtils {
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    companion object {
        val instance = ScreenUtils()
    }
}
