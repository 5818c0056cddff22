package id.zaldarel.authsdk.exceptions

/**
 * Base of the SDK's errors. Unchecked, so Java callers need no throws clause.
 */
open class Exception(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
