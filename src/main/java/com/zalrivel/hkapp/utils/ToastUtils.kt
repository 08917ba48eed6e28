package com.zalrivel.hkapp.utils

import android.app.Activity
import android.widget.Toast

object ToastUtils {
    /**
     * Shown on the activity's UI thread; nothing without an activity.
     */
    @JvmStatic
    fun showToast(activity: Activity?, message: String, duration: Int = Toast.LENGTH_SHORT) {
        activity?.runOnUiThread { Toast.makeText(activity, message, duration).show() }
    }
}
