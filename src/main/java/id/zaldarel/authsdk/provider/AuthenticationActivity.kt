package id.zaldarel.authsdk.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import id.zaldarel.authsdk.provider.providers.WebAuthProvider

/**
 * Receives the browser's redirect back into the app (its intent filter in the manifest matches
 * the redirect URI) and resumes the flow that opened the page, telling it which request and which
 * source the redirect answers.
 */
class AuthenticationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebAuthProvider.resume(
            Intent(intent)
                .putExtra(EXTRA_REQUEST_CODE, requestCode)
                .putExtra(EXTRA_SOURCE, source?.toString())
        )
        finish()
    }

    companion object {
        /** Where a browser flow was started from (intent extra drabenex.android.EXTRA_SOURCE). */
        enum class Source {
            LandingPage,
        }

        internal const val EXTRA_SOURCE = "drabenex.android.EXTRA_SOURCE"
        internal const val EXTRA_REQUEST_CODE = "drabenex.android.EXTRA_REQUEST_CODE"

        /** The request code and source of the page opened last. */
        private var requestCode = -1
        private var source: Source? = null

        /** Opens the page in the browser for the flow with this request code. */
        internal fun openInBrowser(context: Context, uri: Uri, requestCode: Int, source: Source?) {
            this.requestCode = requestCode
            this.source = source
            val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
