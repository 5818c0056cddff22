package id.zaldarel.authsdk.exceptions

/**
 * An error of an authentication call, with the code and description the server (or the SDK) gave.
 */
class AuthenticationException : Exception {
    private var errorCode: String? = null
    private var errorDescription: String? = null

    constructor(code: String, description: String) : super(description) {
        errorCode = code
        errorDescription = description
    }

    constructor(message: String, cause: Exception) : super(message, cause)

    /** A server answer whose body is not JSON. */
    constructor(bodyText: String, statusCode: Int) : super(bodyText) {
        errorCode = if (statusCode == 0) ERROR_VALUE_UNKNOWN else ERROR_VALUE_PLAIN
        errorDescription = bodyText
    }

    /** A server answer whose body is a JSON object ("error"/"error_description" or "code"/"description"). */
    constructor(values: Map<String, Any>, statusCode: Int) : super(
        (values[ERROR_DESCRIPTION_KEY] ?: values[DESCRIPTION_KEY] ?: values[ERROR_KEY] ?: "HTTP $statusCode").toString()
    ) {
        errorCode = (values[ERROR_KEY] ?: values[CODE_KEY])?.toString()
        errorDescription = (values[ERROR_DESCRIPTION_KEY] ?: values[DESCRIPTION_KEY])?.toString()
    }

    /** The error code; for an error without a server answer, the network or internal error code. */
    val code: String
        get() = errorCode
            ?: if (cause?.cause is java.io.IOException) ERROR_VALUE_NETWORK else ERROR_VALUE_UNKNOWN

    /** The error description, else the message. */
    val description: String
        get() = errorDescription ?: message ?: "Failed with unknown error"

    companion object {
        private const val ERROR_KEY = "error"
        private const val CODE_KEY = "code"
        private const val DESCRIPTION_KEY = "description"
        private const val ERROR_DESCRIPTION_KEY = "error_description"
        const val ERROR_VALUE_PLAIN = "sdk.internal_error.plain"
        const val ERROR_VALUE_UNKNOWN = "sdk.internal_error.unknown"
        const val ERROR_VALUE_NETWORK = "sdk.network_error"
    }
}
