package id.zaldarel.authsdk.provider

/**
 * A browser flow waiting for the redirect that resumes it.
 */
abstract class ResumableManager {
    abstract fun resume(result: AuthorizeResult): Boolean
}
