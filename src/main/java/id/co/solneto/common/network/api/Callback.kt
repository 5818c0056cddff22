package id.co.solneto.common.network.api

/**
 * Receives the outcome of a request: the result or the error.
 */
interface Callback<T, E> {
    fun onSuccess(result: T)

    fun onFailure(error: E)
}
