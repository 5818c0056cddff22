/*
 * Logs the user out in the browser. startLogout builds the logout URL and opens it with request
 * code 0 and no source. When the browser redirects back, resume turns that redirect into the
 * callback's success or failure.
 */
package id.zaldarel.authsdk.provider.authmanager

import android.content.Context
import android.net.Uri
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationActivity
import id.zaldarel.authsdk.provider.AuthorizeResult
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.provider.ResumableManager

/**
 * Runs the logout page in the browser (client id, return URL and username in its query) and
 * resumes on its redirect back to the return URL.
 */
internal class LogoutManager(
    private val account: DrabeNex,
    private val callback: Callback<Void?, AuthenticationException>,
    private val returnToUrl: String,
    ctOptions: CustomTabsOptions,
    private val federated: Boolean,
    private val username: String,
) : ResumableManager() {
    fun startLogout(context: Context) {
        // buildUpon keeps the logout address's own path and query and appends these values after
        // them.
        val uri = Uri.parse(account.getLogoutUrl()).buildUpon()
            .appendQueryParameter("client_id", account.clientId)
            .appendQueryParameter("returnTo", returnToUrl)
            .appendQueryParameter("username", username)
        // The federated key is sent only when the flag is true; false leaves it out rather than
        // sending "0".
        if (federated) uri.appendQueryParameter("federated", "1")
        AuthenticationActivity.openInBrowser(context, uri.build(), 0, null)
    }

    override fun resume(result: AuthorizeResult): Boolean {
        // A redirect with no data counts as the user closing the browser, so the callback gets an
        // authentication_canceled error.
        if (result.isCanceled) {
            callback.onFailure(
                AuthenticationException(
                    "authentication_canceled",
                    "The user closed the browser app so the logout was cancelled."
                )
            )
        } else {
            callback.onSuccess(null)
        }
        // Returns true for every result, canceled or not.
        return true
    }
}
