package id.zaldarel.authsdk.util.biometric

import androidx.biometric.BiometricManager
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

        // 255: weak or strong biometrics
        return manager.canAuthenticate(255)
    }

    /**
     * Any status other than 0 gives false.
     */
    fun isBiometricReady(context: Context): Boolean {
        // 0 means biometrics can be used
        return hasBiometricCapability(context) == 0
    }
}
