package id.zaldarel.authsdk.util.biometric

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import android.content.Context

/**
 * Utility class for checking biometric availability on the device.
 *
 */
internal object BiometricUtils {

    /**
     * Checks whether the device supports biometric authentication.
     *
     * @param context The context used to obtain the biometric manager.
     * @return BiometricManager status code indicating feature availability.
     */
    fun hasBiometricCapability(context: Context): Int {
        val manager = BiometricManager.from(context)

        return manager.canAuthenticate(BIOMETRIC_WEAK)
    }

    /**
     * Any status other than 0 gives false.
     */
    fun isBiometricReady(context: Context): Boolean {
        return hasBiometricCapability(context) == BiometricManager.BIOMETRIC_SUCCESS
    }
}
