package id.zaldarel.authsdk.provider

import android.content.Intent
import android.net.Uri

/**
 * The redirect that ends a browser flow, as AuthenticationActivity hands it to
 * WebAuthProvider.resume: the redirect URI as data, stamped with the flow's request code. No data
 * means the browser came back without a redirect.
 */
class AuthorizeResult(val intent: Intent?) {
    val intentData: Uri?
        get() = intent?.data

    val isCanceled: Boolean
        get() = intent?.data == null

    fun isValid(requestCode: Int): Boolean =
        intent?.getIntExtra(AuthenticationActivity.EXTRA_REQUEST_CODE, -1) == requestCode
}
