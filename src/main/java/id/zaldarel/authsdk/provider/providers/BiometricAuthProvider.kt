/*
 * Tracks whether biometric login has been set up for this app and shows the biometric prompt.
 * State lives in SharedPreferencesStorage under two keys: a flag set after a successful
 * validateBiometric, and a counter raised by each ignoreBiometric call.
 * checkBiometricActivationStatus combines device availability with these values into one integer.
 * The storage field is replaced from the given context by each entry point that reads or writes
 * these keys, so the private helpers only see stored data once one of those entry points has run.
 */
package id.zaldarel.authsdk.provider.providers

import android.app.Activity
import android.content.Context
import androidx.biometric.BiometricManager

import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.authentication.storage.SharedPreferencesStorage
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.BiometricFailedException
import id.zaldarel.authsdk.util.biometric.BiometricPromptUtils

object BiometricAuthProvider {

    private val TAG = "BiometricAuthProvider"

    private const val KEY_IGNORE_DRABENEX_BIOMETRIC_COUNT = "ignore_drabenex_biometric_count"

    private const val KEY_IS_DRABENEX_BIOMETRIC_ACTIVATED = "is_drabenex_biometric_activated"

    /**
     * Shared by all entry points. While it is null, reads fall back to 0 or false and writes do
     * nothing.
     */
    private var storage: SharedPreferencesStorage? = null

    @JvmStatic
    fun checkBiometricActivationStatus(
        source: String,
        context: Context
    ): Int {
        AnalyticImpl.trackEvent(EventTrackingProps("app checkBiometric", mapOf(
            Pair("from", source)
        )))

        storage = SharedPreferencesStorage(context)

        val errorCode = BiometricPromptUtils.checkIfBiometricIsAvailable(context)
        // Return codes are -1 when biometrics cannot be used and 0 when already activated.
        // Otherwise the result is the ignore count plus one, so a first-time user yields 1 and a
        // user who ignored twice yields 3.
        if (!isBiometricSupported(errorCode)) {
            AnalyticImpl.trackEvent(EventTrackingProps("api checkBiometric failed", mapOf(
                Pair("from", source),
                Pair("errorMessage", errorCode.toString())
            )))
            return -1
        }

        AnalyticImpl.trackEvent(EventTrackingProps("api checkBiometric succeed", mapOf(
            Pair("from", source)
        )))
        if (drabeNexBiometricActivated)
            return 0
        else
            return getIgnoreDrabeNexBiometricCount() + 1

    }

    @JvmStatic
    fun ignoreBiometric(
        source: String,
        context: Context
    ) {
        AnalyticImpl.trackEvent(EventTrackingProps("app ignoreBiometric", mapOf(
            Pair("from", source)
        )))

        storage = SharedPreferencesStorage(context)

        increaseIgnoreDrabeNexBiometricCount()
    }

    private fun increaseIgnoreDrabeNexBiometricCount() {
        // A missing value reads as 0, and the pre-increment stores the new value; for example, a
        // stored 2 becomes 3.
        var count = storage?.retrieveInteger(KEY_IGNORE_DRABENEX_BIOMETRIC_COUNT) ?: 0
        storage?.store(KEY_IGNORE_DRABENEX_BIOMETRIC_COUNT, ++count)

    }

    private fun getIgnoreDrabeNexBiometricCount(): Int {
        return storage?.retrieveInteger(KEY_IGNORE_DRABENEX_BIOMETRIC_COUNT) ?: 0
    }

    private val drabeNexBiometricActivated: Boolean
        get() = storage?.retrieveBoolean(KEY_IS_DRABENEX_BIOMETRIC_ACTIVATED) ?: false

    // Availability codes 12 (no hardware), 1 (hardware unavailable), 11 (none enrolled), 15
    // (security update required) and -2 (unsupported) mean biometrics cannot be used
    private fun isBiometricSupported(errorCode: Int?): Boolean {
        // Because && binds tighter than ||, a null code counts as supported. Any code outside the
        // listed ones, such as BIOMETRIC_SUCCESS, also counts as supported.
        return (errorCode == null || errorCode != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && errorCode != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                && errorCode != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                && errorCode != BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED
                && errorCode != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED)
    }

    /**
     * Shows the prompt without touching storage or analytics, so a success here does not mark
     * biometrics as activated.
     */
    @JvmStatic
    fun login() = Builder()

    class Builder {

        fun start(
            activity: Activity,
            callback: Callback<Void?, BiometricFailedException>
        ) {
            BiometricPromptUtils.showBiometricPrompt(
                activity = activity,
                callback = callback,
                cryptoObject = null,
                allowDeviceCredential = false
            )
        }

    }

    private fun setDrabeNexBiometricActivated() {
        storage?.store(KEY_IS_DRABENEX_BIOMETRIC_ACTIVATED, true)
    }


    @JvmStatic
    fun validateBiometric(
        source: String,
        activity: Activity,
        callback: Callback<Void?, BiometricFailedException>
    ) {

        // The activity's baseContext backs the storage that a successful prompt will write to.
        val context = activity.baseContext
        storage = SharedPreferencesStorage(context)

        AnalyticImpl.trackEvent(EventTrackingProps("app validateBiometric", mapOf(
            Pair("from", source)
        )))

        // Device credentials are not offered as a fallback, and no crypto object is bound to the
        // prompt.
        BiometricPromptUtils.showBiometricPrompt(
            activity = activity,
            callback = object : Callback<Void?, BiometricFailedException> {
                override fun onFailure(error: BiometricFailedException) {
                    AnalyticImpl.trackEvent(EventTrackingProps("app validateBiometric failed", mapOf(
                        Pair("from", source),
                        Pair("errorMessage", error.message)
                    )))
                    callback.onFailure(error)
                }

                override fun onSuccess(result: Void?) {
                    AnalyticImpl.trackEvent(EventTrackingProps("app validateBiometric succeed", mapOf(
                        Pair("from", source)
                    )))

                    // Activation is recorded before the caller is told, so a later
                    // checkBiometricActivationStatus call returns 0.
                    setDrabeNexBiometricActivated()
                    callback.onSuccess(result)
                }
            },
            cryptoObject = null,
            allowDeviceCredential = false
        )
    }
}
