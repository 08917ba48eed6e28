package com.zalrivel.hkapp.utils

import android.os.SystemClock

object ClickThrottle {
    private const val INTERVAL = 500L
    private var lastClick = 0L

    /**
     * False for a click that follows the last allowed one within INTERVAL ms.
     */
    fun allowClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < INTERVAL) {
            return false
        }
        lastClick = now
        return true
    }
}
