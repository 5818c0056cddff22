package id.zaldarel.authsdk.provider

import android.content.Intent
import android.net.Uri

/**
 * The redirect that ends a browser flow.
 * Issue 8 (browser sign-in) gives it its behaviour; only its members are here so far.
 */
class AuthorizeResult(val intent: Intent?) {
    val intentData: Uri?
        get() = intent?.data

    val isCanceled: Boolean
        get() = TODO("browser sign-in (issue 8)")

    fun isValid(requestCode: Int): Boolean = TODO("browser sign-in (issue 8)")
}
