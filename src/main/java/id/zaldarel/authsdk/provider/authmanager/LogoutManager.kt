package id.zaldarel.authsdk.provider.authmanager

import android.content.Context
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthorizeResult
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.provider.ResumableManager

/**
 * Runs the logout page in the browser and resumes on its redirect.
 * Issue 8 (browser sign-in) gives it its behaviour; only its members are here so far.
 */
internal class LogoutManager(
    private val account: DrabeNex,
    private val callback: Callback<Void?, AuthenticationException>,
    private val returnToUrl: String,
    private val ctOptions: CustomTabsOptions,
    private val federated: Boolean,
    private val username: String,
) : ResumableManager() {
    fun startLogout(context: Context): Unit = TODO("browser sign-in (issue 8)")

    override fun resume(result: AuthorizeResult): Boolean = TODO("browser sign-in (issue 8)")
}
