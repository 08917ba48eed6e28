/*
 * Robolectric tests for the MFingerprint bridge module run against shadowed keyguard and
 * fingerprint services. Property initializers run in textual order: a secure lock screen, detected
 * hardware and one enrolled finger are set before AppStart.launch, and init declares the
 * fingerprint feature after it. Tests then remove one condition at a time or drive the sensor
 * through the shadow, and cancel runs after each test so no pending authentication carries over.
 */
package com.zalrivel.hkapp

import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class FingerprintModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java)).apply { setIsKeyguardSecure(true) }
    private val sensor = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply {
        setIsHardwareDetected(true)
        setDefaultFingerprints(1)
    }
    private val activity = AppStart.launch()

    init {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
    }

    @After
    fun cancelAll() {
        js("MFingerprint", "cancel")
    }

    /**
     * Joins the code with the result field, for example "0/100" when everything is supported.
     */
    private fun result(response: JSONObject) = response.getString("code") + "/" + response.getJSONObject("response").optString("result")

    /** The device's sensor callback for the running authentication. */
    private fun deviceCallback() = ShadowFingerprintManager::class.java.getDeclaredField("pendingCallback")
        .apply { isAccessible = true }.get(null) as FingerprintManager.AuthenticationCallback

    @Test
    fun isSupportedChecksLockScreenHardwareAndFingersInOrder() {
        // Conditions are removed in the opposite order to the checks: no fingers gives 104, and
        // also losing the hardware gives 102, so the hardware check comes before the finger check.
        // An insecure lock screen then gives 103, ahead of both. With no activity the call answers
        // "-2000".
        assertEquals("0/100", result(js("MFingerprint", "isSupported")))
        sensor.setDefaultFingerprints(0)
        assertEquals("1/104", result(js("MFingerprint", "isSupported")))
        sensor.setIsHardwareDetected(false)
        assertEquals("1/102", result(js("MFingerprint", "isSupported")))
        keyguard.setIsKeyguardSecure(false)
        assertEquals("1/103", result(js("MFingerprint", "isSupported")))
        AppStart.host().reactContext.onHostDestroy(activity)
        assertEquals("-2000", js("MFingerprint", "isSupported").getString("code"))
    }

    @Test
    fun aRejectedFingerKeepsListeningUntilAMatch() {
        // A rejected finger sends one event for id "a" and leaves the promise pending. A second
        // authenticate meanwhile is refused with "5", a match resolves "0", and a lockout error
        // resolves "3".
        val auth = jsLater("MFingerprint", "authenticate", """{"id":"a"}""")
        sensor.authenticationFails()
        assertEquals(1, eventsTo("fingerprint_authenticate_a").size)
        assertFalse(auth.isResolved)
        assertEquals("5", js("MFingerprint", "authenticate", """{"id":"b"}""").getString("code"))
        sensor.authenticationSucceeds()
        assertEquals("0", JSONObject(auth.value.toString()).getString("code"))

        val failing = jsLater("MFingerprint", "authenticate", """{"id":"c"}""")
        deviceCallback().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts")
        assertEquals("3", JSONObject(failing.value.toString()).getString("code"))
    }

    @Test
    fun aStartThatThrowsDoesNotRefuseTheNext() {
        // Removing the AndroidKeyStore provider makes starting authentication throw, giving
        // "-2000". Providers are JVM-wide, so finally restores it, and the next authenticate must
        // then be left pending rather than refused.
        val keystore = Security.getProvider("AndroidKeyStore")
        Security.removeProvider("AndroidKeyStore")
        try {
            assertEquals("-2000", js("MFingerprint", "authenticate", """{"id":"a"}""").getString("code"))
        } finally {
            Security.addProvider(keystore)
        }
        assertFalse(jsLater("MFingerprint", "authenticate", """{"id":"b"}""").isResolved)
    }

    @Test
    fun pausedAppIsRefused() {
        // A paused host refuses authentication with "5".
        AppStart.host().reactContext.onHostPause()
        assertEquals("5", js("MFingerprint", "authenticate", """{"id":"a"}""").getString("code"))
    }

    @Test
    fun cancelByIdAllAndUnknown() {
        val auth = jsLater("MFingerprint", "authenticate", """{"id":"a"}""")
        val callback = deviceCallback()
        // An unknown id answers "4" and the matching id "0", but the pending promise resolves "6"
        // only once the device reports the cancel. An empty id cancels whichever authentication is
        // running.
        assertEquals("4", js("MFingerprint", "cancel", """{"id":"zzz"}""").getString("code"))
        assertEquals("0", js("MFingerprint", "cancel", """{"id":"a"}""").getString("code"))
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Fingerprint operation canceled.")
        assertEquals("6", JSONObject(auth.value.toString()).getString("code"))

        val second = jsLater("MFingerprint", "authenticate", """{"id":"b"}""")
        val secondCallback = deviceCallback()
        assertEquals("0", js("MFingerprint", "cancel", """{"id":""}""").getString("code"))
        secondCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Fingerprint operation canceled.")
        assertEquals("6", JSONObject(second.value.toString()).getString("code"))
    }
}
