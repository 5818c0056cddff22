/*
 * Holds a millisecond timeout and two fixed key strings shared elsewhere.
 */
package id.zaldarel.authsdk.util

object Constants {
    const val DEFAULT_TIMEOUT = 20_000L // 20 seconds

    const val SP_PHONE_NUMBER_KEY = "phone-number"

    const val SP_USER_INFO_PROPERTIES = "user-info"
}
