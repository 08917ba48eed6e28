/*
 * Runs fingerprint authentication for JavaScript through FingerprintManagerCompat, bound to a
 * cipher backed by an Android keystore key, and reports results as string codes from the companion
 * object. isSupported and authenticate both check the current activity first, then
 * isFingerprintAuthAvailable, which maps device state to the 100-range status ints. A running
 * attempt is tracked by the shared isInProgress flag and by a CancellationSignal kept in cancelMap
 * under "auth_<id>"; cancel uses these to stop one attempt or all of them. Rejected fingers are
 * sent as events while the promise stays open. The lifecycle listener keeps isAppActive in step
 * with the host.
 */
package com.zalrivel.hkapp.react.modules

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.TextUtils
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 * 指纹认证
 */
class MFingerprintModule(reactContext: ReactApplicationContext) : MBaseModule(reactContext),
    LifecycleEventListener {

    /**
     * Keys are "auth_" plus the caller's id. An entry is added when authenticate starts and
     * removed on success, on error, on a failed start or by cancel.
     */
    private val cancelMap = ConcurrentHashMap<String, CancellationSignal>()
    /**
     * Starts false, so authenticate is refused until onHostResume has run at least once after this
     * module is created.
     */
    private var isAppActive = false

    init {
        // Registering here lets onHostResume, onHostPause and onHostDestroy drive isAppActive for
        // the module's lifetime.
        reactContext.addLifecycleEventListener(this)
    }

    override fun getConstants(): Map<String, Any> {
        return mapOf("VERSION" to 1)
    }

    override fun getName(): String {
        return "MFingerprint"
    }

    @ReactMethod
    fun isSupported(params: ReadableMap, promise: Promise) {
        val activity = currentActivity
        try {
            val realActivity = activity ?: run {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is null"
                    )
                )
                return
            }
            if (realActivity.isDestroyed || realActivity.isFinishing) {
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is destroyed"
                    )
                )
                return
            }
            val status = isFingerprintAuthAvailable(realActivity)
            val respData = Arguments.createMap()
            respData.putString("result", status.toString())
            // The numeric status goes under "result" in both branches. This lets JavaScript tell
            // NOT_PRESENT, NOT_AVAILABLE and NOT_ENROLLED apart, since all three share the single
            // NOT_SUPPORT_FINGERPRINT code.
            if (status == IS_SUPPORTED) {
                promise.resolve(generateResponse(SUCCESS, "", respData))
            } else {
                promise.resolve(
                    generateResponse(
                        NOT_SUPPORT_FINGERPRINT,
                        "not support fingerprint",
                        respData
                    )
                )
            }
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: "unknown"))
        }
    }

    @ReactMethod
    fun authenticate(params: ReadableMap, promise: Promise) {
        try {
            // isInProgress lives in the companion object, so only one authentication may run
            // across all instances. A call made while one is running, or while the host is paused,
            // gets NOT_SUPPORT_STATUS and leaves the flag as it is.
            if (isInProgress || !isAppActive) {
                promise.resolve(generateResponse(NOT_SUPPORT_STATUS, "current status is not support"))
                return
            }
            // The flag is set before the remaining checks, so every early return below must clear
            // it again. Otherwise later calls would be refused with NOT_SUPPORT_STATUS.
            isInProgress = true

            val id = getStringSafe(params, "id")
            val cancelMapKey = "auth_${id}"
            val activity = currentActivity
            val realActivity = activity ?: run {
                isInProgress = false
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is null"
                    )
                )
                return
            }
            if (realActivity.isDestroyed || realActivity.isFinishing) {
                isInProgress = false
                promise.resolve(
                    generateResponse(
                        SYSTEM_ERROR,
                        "activity is destroyed"
                    )
                )
                return
            }

            val status = isFingerprintAuthAvailable(realActivity)
            // respData carries "result" only on the unsupported path. On the cipher-error and
            // success paths it is sent empty.
            val respData = Arguments.createMap()
            if (status != IS_SUPPORTED) {
                respData.putString("result", status.toString())
                isInProgress = false
                promise.resolve(
                    generateResponse(
                        NOT_SUPPORT_FINGERPRINT,
                        "not support fingerprint",
                        respData
                    )
                )
                return
            }

            // A new CipherProvider is made for each call, so its cached cipher is not carried
            // between authentications, and the keystore key is generated again each time.
            val cipher = CipherProvider().getCipher()
            if (cipher == null) {
                isInProgress = false
                promise.resolve(
                    generateResponse(
                        CREATE_CIPHER_ERROR,
                        "create cipher error",
                        respData
                    )
                )
                return
            }

            val manager = FingerprintManagerCompat.from(realActivity)
            val cryptoObject = FingerprintManagerCompat.CryptoObject(cipher)
            // The signal is stored before authentication starts, so cancel can find it by id even
            // before any callback arrives.
            val signal = CancellationSignal()
            cancelMap[cancelMapKey] = signal
            val callback =
                object : FingerprintManagerCompat.AuthenticationCallback() {
                    // 错误
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        val errorData = Arguments.createMap()
                        errorData.putInt("errCode", errorCode)
                        errorData.putString("errString", errString.toString())
                        // An error that arrives after the signal was cancelled, through cancel or
                        // cancelAuth, is reported as CANCELLED; any other error is AUTH_ERROR.
                        // errCode and errString pass the platform's values through.
                        val status: String =
                            if (signal.isCanceled) { //取消
                                CANCELLED
                            } else {
                                AUTH_ERROR
                            }
                        // The promise is resolved first. Then the flag, the signal and the map
                        // entry are cleared, the same steps as on success.
                        promise.resolve(generateResponse(status, "authenticate error", errorData))
                        isInProgress = false
                        cancelAuth(signal)
                        cancelMap.remove(cancelMapKey)
                    }

                    // 错误帮助
                    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                        // Help messages normally leave the promise pending. They resolve it as
                        // CANCELLED only for help code 1011 on the Build.DEVICE and Build.BRAND
                        // pair checked here, or once the signal has been cancelled.
                        if ((Build.DEVICE == "HWLIO" && Build.BRAND == "HUAWEI" && helpCode == 1011) || signal.isCanceled) {
                            val errorData = Arguments.createMap()
                            errorData.putInt("errCode", helpCode)
                            errorData.putString("errString", helpString.toString())
                            promise.resolve(
                                generateResponse(
                                    CANCELLED,
                                    "authenticate cancel",
                                    errorData
                                )
                            )
                        }
                    }

                    // 失败
                    override fun onAuthenticationFailed() {
                        // A rejected finger does not end the attempt. While the attempt is in
                        // progress, the event "fingerprint_authenticate_<id>" is emitted and the
                        // promise stays open for another try. If emitting throws, the promise
                        // resolves with AUTH_ERROR.
                        if (isInProgress) {
                            try {
                                emitEvent("fingerprint_authenticate_${id}", null)
                            } catch (e: Exception) {
                                promise.resolve(
                                    generateResponse(
                                        AUTH_ERROR,
                                        "authenticate error"
                                    )
                                )
                            }
                        }
                    }

                    // 成功
                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                        // On a match the promise resolves with SUCCESS. The same cleanup as the
                        // error path then frees the single in-progress slot and this id's map
                        // entry.
                        promise.resolve(generateResponse(SUCCESS, "", respData))
                        isInProgress = false
                        cancelAuth(signal)
                        cancelMap.remove(cancelMapKey)
                    }
                }
            // Flags 0 and a null handler are passed. The call returns at once, and one of the
            // callbacks above settles the promise later.
            manager.authenticate(cryptoObject, 0, signal, callback, null)
        } catch (e: Exception) {
            isInProgress = false
            // Removes any signal stored for this id, so a failed start leaves no entry for cancel
            // to find. The id is read again here because the local from the try is out of scope.
            cancelMap.remove("auth_${getStringSafe(params, "id")}")
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: "unknown"))
        }
    }

    @ReactMethod
    fun cancel(params: ReadableMap, promise: Promise) {
        try {
            val id = getStringSafe(params, "id")
            // TextUtils.isEmpty covers both a null and an empty id. Either way, every stored
            // signal is cancelled, the map is cleared and SUCCESS is returned, even when nothing
            // was running.
            if (TextUtils.isEmpty(id)) {
                val iterator = cancelMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    cancelAuth(entry.value)
                    iterator.remove()
                }
                if (isInProgress) {
                    isInProgress = false
                }
                promise.resolve(generateResponse(SUCCESS, ""))
                return
            }

            val key = "auth_${id}"
            val signal = cancelMap[key]
            // An id with no stored signal returns NO_TARGET_CANCEL and still clears isInProgress,
            // so the next authenticate call can start.
            if (signal == null) {
                isInProgress = false
                promise.resolve(generateResponse(NO_TARGET_CANCEL, "no target cancel"))
                return
            }
            // After this, an onAuthenticationError for that attempt is reported as CANCELLED,
            // because the signal now reads as cancelled.
            cancelAuth(signal)
            cancelMap.remove(key)
            promise.resolve(generateResponse(SUCCESS, ""))
        } catch (e: Exception) {
            promise.resolve(generateResponse(SYSTEM_ERROR, e.message ?: "unknown"))
        }
    }

    /**
     * Resume is the only place isAppActive becomes true; pause and destroy both clear it.
     */
    override fun onHostResume() {
        this.isAppActive = true
    }

    override fun onHostPause() {
        this.isAppActive = false
    }

    override fun onHostDestroy() {
        this.isAppActive = false
    }

    /**
     * 判断允许指纹认证
     */
    private fun isFingerprintAuthAvailable(activity: Activity): Int {
        // The secure lock screen is checked before the hardware or enrolment. A device with a
        // sensor but no screen lock therefore reports NOT_AVAILABLE, not NOT_PRESENT, and a
        // missing keyguard service also gives NOT_AVAILABLE.
        val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return if (keyguardManager != null && keyguardManager.isKeyguardSecure) {
            val manager = FingerprintManagerCompat.from(activity)
            if (!manager.isHardwareDetected) {
                return NOT_PRESENT
            }
            if (!manager.hasEnrolledFingerprints()) {
                return NOT_ENROLLED
            }
            IS_SUPPORTED
        } else {
            NOT_AVAILABLE
        }
    }

    /**
     * The shared flag is cleared before the signal is cancelled. onAuthenticationFailed, which
     * checks isInProgress, and the error callback, which checks isCanceled, then both treat the
     * attempt as over. A null signal only clears the flag.
     */
    private fun cancelAuth(signal: CancellationSignal?) {
        if (isInProgress) {
            isInProgress = false
        }
        signal?.cancel()
    }

    companion object {

        /**
         * Shared by every module instance. It is set only by authenticate and cleared by its
         * failure paths, its error and success callbacks, cancel and cancelAuth.
         */
        var isInProgress = false

        /**
         * These string codes are the response codes sent to JavaScript. The int statuses below
         * describe device support and travel inside "result".
         */
        const val CREATE_CIPHER_ERROR = "2"

        const val AUTH_ERROR = "3"

        const val CANCELLED = "6"

        const val NO_TARGET_CANCEL = "4"

        const val NOT_SUPPORT_FINGERPRINT = "1"

        const val NOT_SUPPORT_STATUS = "5"

        /**
         * 表示指纹可用
         */
        const val IS_SUPPORTED = 100

        /**
         * 表示不支持指纹
         */
        const val NOT_SUPPORTED = 101

        /**
         * 表示没有硬件支持
         */
        const val NOT_PRESENT = 102

        /**
         * 表示设备未设置安全锁屏
         */
        const val NOT_AVAILABLE = 103

        /**
         * 表示暂时还没有录入指纹
         */
        const val NOT_ENROLLED = 104

        /**
         * 未验证成功
         */
        const val AUTHENTICATION_FAILED = 105

        /**
         * 取消验证
         */
        const val AUTHENTICATION_CANCELED = 106
    }

    /**
     * Builds an AES/CBC/PKCS7 encrypting cipher over an Android keystore key that requires user
     * authentication. Fingerprint authentication unlocks that key through the CryptoObject.
     */
    class CipherProvider {

        private var cipher: Cipher? = null

        /**
         * After the first call, the instance returns its cached cipher. The first call generates
         * the key, loads the store and initialises the cipher with that key in ENCRYPT_MODE.
         */
        fun getCipher(): Cipher? {
            if (cipher != null) {
                return cipher
            } else {
                val keyStore = loadKeyStore()
                val newCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // The same KeyStore instance was already loaded in loadKeyStore, so this load runs
                // again before getKey.
                keyStore.load(null)
                newCipher.init(
                    Cipher.ENCRYPT_MODE,
                    keyStore.getKey("example_key", null)
                )
                cipher = newCipher
                return newCipher
            }
        }

        private fun loadKeyStore(): KeyStore {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )
            keyStore.load(null)
            // The alias, the CBC block mode and the PKCS7 padding match the alias and
            // transformation used in getCipher. The key is allowed to both encrypt and decrypt.
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    "example_key",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            // generateKey stores the key in the Android keystore under the alias, where getCipher
            // then fetches it through the loaded KeyStore returned here.
            keyGenerator.generateKey()
            return keyStore
        }
    }
}
