package com.zalrivel.hkapp.utils

object HttpDnsSettings {
    @Volatile
    var isHttpDnsEnabled = true
        private set

    fun setHttpDnsEnabled(enabled: Boolean) {
        isHttpDnsEnabled = enabled
    }
}
