package id.zaldarel.authsdk.exceptions

/**
 * A biometric prompt that ended without success; the message is the prompt's error code.
 */
class BiometricFailedException(message: String) : Exception(message)
