package id.co.solneto.common.network.exception

/**
 * An answer that is not the JSON the request expects, with its status and full body.
 */
class InvalidJsonException(
    message: String,
    val fullResponse: String,
    val statusCode: Int,
    cause: Throwable? = null,
) : Exception(message, cause)
