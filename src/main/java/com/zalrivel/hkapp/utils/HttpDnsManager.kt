package com.zalrivel.hkapp.utils

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves hosts ahead of use through the system resolver (no HTTPDNS service is at hand) and
 * keeps their addresses.
 */
object HttpDnsManager {
    private val cache = ConcurrentHashMap<String, String>()

    fun preResolveHosts(hosts: List<String>) {
        hosts.forEach { lookup(it) }
    }

    /**
     * The cached address, resolved and cached on a miss; "" when HttpDNS is off, the host is empty
     * or does not resolve.
     */
    fun resolveHost(host: String): String {
        if (!HttpDnsSettings.isHttpDnsEnabled) {
            return ""
        }
        return cache[host] ?: lookup(host)
    }

    private fun lookup(host: String): String = if (host.isEmpty()) "" else try {
        InetAddress.getByName(host).hostAddress!!.also { cache[host] = it }
    } catch (e: Exception) {
        ""
    }
}
