package com.zalrivel.hkapp.utils

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.liulishuo.okdownload.OkDownloadProvider

object LocationUtils {
    /**
     * The newest last-known fix among the location providers, null when there is none.
     */
    fun getLastKnownLocation(): Location? {
        val manager = OkDownloadProvider.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getProviders(true)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
