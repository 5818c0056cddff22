package com.component.secure

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Abstract base class for a scheduled network operation used in config dispatch.
 *
 * The handler defines a deferred execution model for [ScanConfigRequestType] jobs, where each
 * message triggers:
 * 1. Request body assembly
 * 2. Network dispatch
 * 3. Response propagation
 * 4. Optional rescheduling
 *
 * Concrete subclasses supply the request data through the [buildRequestBody] and
 * [buildHeaders] methods.
 *
 * @param responseListener Callback invoked with the result of a network request.
 * @param looper Looper used to dispatch deferred messages on the background thread.
 * @property MSG_START_TAG Message type used to trigger a new request.
 * @property MSG_STOP_TAG Message type used to release resources.
 *
 * @see Handler
 */
public abstract class NetworkJobHandler(
    private val responseListener: ResponseCallback, looper: Looper,
) : Handler(looper) {
    /**
     * Message what codes. ScanConfigHandlerThread seeds with the literal 1, which must match
     * MSG_START_TAG.
     */
    companion object {
        @JvmStatic
        private val MSG_START_TAG: Int = 1

        @JvmStatic
        private val MSG_STOP_TAG: Int = 2
    }

    /**
     * Resolves the delay (in milliseconds) before this request should be re-executed.
     *
     * @param type The [ScanConfigRequestType] for which the delay is requested.
     * @return The delay in milliseconds, or `null` if no reschedule should occur.
     */
    abstract fun getRetryDelay(type: ScanConfigRequestType?): Long?

    /**
     * Builds the serialized request body for the given request type.
     *
     * @param type The request category being processed.
     * @return A JSON string encoding [ConfigRequestData] structure.
     */
    abstract fun buildRequestBody(type: ScanConfigRequestType?): String

    /**
     * Assembles required HTTP headers for the outgoing request, such as nonce.
     *
     * @return A map of header key-value pairs.
     */
    abstract fun buildHeaders(): Map<String, String>

    /**
     * Hook invoked immediately before the network request is executed.
     */
    abstract fun beforeCall()


    /**
     * Handles incoming messages that either start or stop the request lifecycle.
     *
     * - On [MSG_START_TAG]: Executes the full request cycle, emits a response, and potentially reschedules.
     * - On [MSG_STOP_TAG]: Logs the release of this handler.
     *
     * @param msg The message carrying the request context.
     */
    override fun handleMessage(msg: Message) {
        val TAG = "NetworkJobHandler"

        when (msg.what) {
            // Only logs. Pending messages are left in the queue.
            MSG_STOP_TAG -> {
                SecureLogger.log(TAG, "Releasing network dispatch resources")
            }

            MSG_START_TAG -> {
                // Done outside the try, so a missing or wrong obj throws out of handleMessage
                // instead of producing an error response.
                val type = msg.obj as ScanConfigRequestType

                try {
                    // Built fresh per message, so every attempt, retries included, gets a new body
                    // and a new nonce.
                    val requestBody = buildRequestBody(type)
                    beforeCall()

                    val headers = buildHeaders()

                    val response = RequestBuilder()
                        .post()
                        .addHeaders(headers)
                        .setBody(requestBody)
                        .build()
                        .execute()

                    // The listener sees the response before the retry is queued.
                    responseListener.onResponse(response)

                    // Reschedule restart request.
                    getRetryDelay(type)?.let { delay ->
                        SecureLogger.log(TAG, "Delaying re-execution by $delay ms")

                        // A new message is needed because the Looper recycles msg after
                        // handleMessage returns.
                        val retryMsg = Message.obtain().apply {
                            what = MSG_START_TAG
                            obj = type
                        }
                        sendMessageDelayed(retryMsg, delay)
                    }
                } catch (e: Exception) {
                    // No retry is queued on failure, so this type stops until start() seeds it
                    // again.
                    SecureLogger.logError("Error during network call: ${e.message}")
                    val errorResponse = Response().apply {
                        // -100 is set only here, on an exception. value carries the exception
                        // text.
                        this.status = -100
                        this.value = e.toString()
                    }

                    responseListener.onResponse(errorResponse)
                }
            }
        }
    }
}
