package id.zaldarel.authsdk.provider

import android.app.Activity

/**
 * Receives the browser's redirect back into the app.
 * Issue 8 (browser sign-in) gives it its behaviour (and its manifest entry); only its members are
 * here so far.
 */
class AuthenticationActivity : Activity() {
    companion object {
        /** Where a browser flow was started from (intent extra drabenex.android.EXTRA_SOURCE). */
        enum class Source {
            LandingPage,
        }
    }
}
