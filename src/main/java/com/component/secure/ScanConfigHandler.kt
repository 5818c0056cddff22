package com.component.secure

import android.content.Context
import android.os.Looper
import androidx.annotation.RestrictTo
import kotlinx.serialization.json.Json
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

/**
 * Handler responsible for dispatching scheduled configuration fetch requests.
 *
 * Implements the [NetworkJobHandler] contract and constructs config requests based on
 * device context, with repeat scheduling per request type.
 *
 * @param context The application's base context.
 * @param encryptor The encryptor for the nonce attached to each request.
 * @param onNetworkResponse Callback to handle configuration fetch responses.
 * @param contextManager Provider of the serialized device context.
 * @param looper Message queue used to delay and dispatch scheduled tasks.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class ScanConfigHandler(
    context: Context,
    private val encryptor: TokenEncryptor,
    onNetworkResponse: ResponseCallback,
    private val contextManager: DeviceContextManager,
    looper: Looper,
) : NetworkJobHandler(onNetworkResponse, looper) {

    /**
     * Determines when the next re-execution should occur.
     *
     * @param type The configuration type being processed.
     * @return Delay in milliseconds until the next dispatch should be scheduled.
     */
    override fun getRetryDelay(type: ScanConfigRequestType?): Long? {
        // A null type falls back to the MALWARE_SIGNATURE interval. The result is never null, so
        // every successful request is rescheduled. For example, 60 minutes gives 3,600,000 ms.
        val intervalMin = type?.intervalMinutes() ?: ScanConfigRequestType.MALWARE_SIGNATURE.intervalMinutes()
        return TimeUnit.MINUTES.toMillis(intervalMin)
    }

    /**
     * Constructs a serialized [ConfigRequestData] payload based on current device identity
     *
     * @param type The type of config request to issue.
     *
     * @return A serialized JSON string representing the request body.
     */
    override fun buildRequestBody(type: ScanConfigRequestType?): String {
        // Fetched and decoded per request, so context changes show up on the next dispatch.
        // Invalid JSON throws and becomes an error response in handleMessage.
        val serializedContextData = contextManager.getDeviceContext()

        val contextData: DeviceContextData =
            Json.decodeFromString(
                DeviceContextData.serializer(),
                serializedContextData
            )

        val requestType = type?.typeName() ?: ScanConfigRequestType.MALWARE_SIGNATURE.typeName()
        // Only type and device context are passed. The other fields keep their defaults.
        val requestBody = ConfigRequestData(
            requestType = requestType,
            deviceContext = contextData.deviceContext.dcUUID,
        )

        // A new Json instance configured by JsonConfigurer is built on each call.
        val json = Json(builderAction = JsonConfigurer)
        return json.encodeToString(ConfigRequestData.serializer(), requestBody)
    }

    /**
     * Generates required headers, including an encrypted random nonce.
     *
     * @return A map of HTTP headers for the request.
     */
    override fun buildHeaders(): Map<String, String> {
        // 62 symbols. Twenty picks give about 119 bits (20 × log2 62 ≈ 119.1).
        val alphabet =
            ('A'..'Z').toList() + ('a'..'z').toList() + ('0'..'9').toList()
        val rand = SecureRandom()
        val nonceBuilder = StringBuilder()
        repeat(20) { nonceBuilder.append(alphabet[rand.nextInt(alphabet.size)]) }
        val nonce = this.encryptor.encrypt(nonceBuilder.toString())
        SecureLogger.log("ScanConfigHandler", "Generated nonce: $nonce")

        // The header carries the string form of encrypt's result.
        return mapOf("X-Ray" to nonce.toString())
    }

    override fun beforeCall() {
        // no-op
    }
}
