package id.zaldarel.authsdk.callback

import id.zaldarel.authsdk.exceptions.Exception

/**
 * Receives the outcome of an SDK call: the result on success, or the error on failure.
 */
interface Callback<in T, in U : Exception?> {
    fun onSuccess(result: T)

    fun onFailure(error: U)
}
