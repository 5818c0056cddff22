package id.zaldarel.authsdk.util

import android.net.Uri

/**
 * Reads the values a browser redirect carries.
 * Issue 8 (browser sign-in) gives it its behaviour; only its members are here so far.
 */
internal object CallbackHelper {
    fun getValuesFromUri(uri: Uri?): Map<String, String> = TODO("browser sign-in (issue 8)")
}
