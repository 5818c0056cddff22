/*
 * Wraps the androidx biometric prompt. showBiometricPrompt builds the prompt text and allowed
 * authenticators, and attaches a callback that turns each outcome into success or a
 * BiometricFailedException carrying a string error code. It then starts authentication with or
 * without a crypto object. Separate helpers check strong-biometric availability and open the
 * system security settings.
 */
package id.zaldarel.authsdk.util.biometric

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.BiometricFailedException
import java.util.concurrent.Executor

object BiometricPromptUtils {
    const val DEFAULT_BIOMETRIC_ERROR_CODE = "480"
    const val BIOMETRIC_CANCELED_BY_USER_ERROR_CODE = "10"

    private fun initBiometricPrompt(
        activity: Activity,
        callback: Callback<Void?, BiometricFailedException>
    ): BiometricPrompt {
        // Authentication callbacks run on the main thread through this executor.
        val executor: Executor = ContextCompat.getMainExecutor(activity)

        // The activity must be a FragmentActivity, otherwise this cast throws ClassCastException.
        return BiometricPrompt(
            activity as FragmentActivity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // The framework error code is passed on as text, so code 10 becomes "10", and
                    // errString is dropped.
                    callback.onFailure(BiometricFailedException(errorCode.toString()))
                }

                // Called for a rejected attempt while the prompt stays open, so the callback can
                // receive this "480" failure and still later get a success or an error.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    callback.onFailure(BiometricFailedException(DEFAULT_BIOMETRIC_ERROR_CODE))
                    Log.w("", "Authentication failed for an unknown reason")
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult
                ) {
                    super.onAuthenticationSucceeded(result)
                    callback.onSuccess(null)
                }
            }
        )
    }

    private fun setBiometricPromptInfo(
        title: String,
        subtitle: String,
        description: String,
        allowDeviceCredential: Boolean,
    ): BiometricPrompt.PromptInfo {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setDescription(description)

        // The builder rejects a negative button when device credential is allowed and requires one
        // otherwise, so the cancel text is set only in the biometric-only case.
        if (allowDeviceCredential) promptInfo.setAllowedAuthenticators(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
        else promptInfo.setNegativeButtonText("Batalkan")

        return promptInfo.build()
    }

    /**
     * Returns the raw BiometricManager status for strong biometrics; BIOMETRIC_SUCCESS means the
     * device is ready.
     */
    fun checkIfBiometricIsAvailable(context: Context): Int {
        val biometricManager = BiometricManager.from(context)
        return biometricManager.canAuthenticate(BIOMETRIC_STRONG)
    }

    fun launchBiometricSettings(context: Context) {
        ContextCompat.startActivity(
            context,
            Intent(Settings.ACTION_SECURITY_SETTINGS),
            null
        )
    }

    fun showBiometricPrompt(
        title: String = "Masuk dengan Sidik Jari",
        subtitle: String = "",
        description: String = "Tempelkan jari di sensor sidik jari",
        activity: Activity,
        callback: Callback<Void?, BiometricFailedException>,
        cryptoObject: BiometricPrompt.CryptoObject? = null,
        allowDeviceCredential: Boolean = false
    ) {
        val promptInfo = setBiometricPromptInfo(
            title,
            subtitle,
            description,
            allowDeviceCredential
        )
        val biometricPrompt = initBiometricPrompt(activity, callback)

        // With a crypto object the prompt authenticates for that key operation; the success
        // callback still receives null, so callers keep their own reference to the object.
        if (cryptoObject == null) {
            biometricPrompt.authenticate(promptInfo)
        } else {
            biometricPrompt.authenticate(promptInfo, cryptoObject)
        }
    }
}
