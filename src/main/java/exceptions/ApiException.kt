package exceptions

/** A request to MoEngage's API that failed: HTTP status (-1: not sent) and the answer. */
class ApiException(val code: Int, message: String) : Exception(message)
