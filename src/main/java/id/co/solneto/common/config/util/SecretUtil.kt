/*
 * Produces a request signature. A secret is built from the mobile client id, the client id and the
 * server time rounded down to the minute. The given SignatureCreatorApi signs the payload with
 * that secret. Only the third dot-separated segment of the result is kept, split out by JwtUtils.
 */
package id.co.solneto.common.config.util

import id.co.solneto.common.config.api.SignatureCreatorApi

import java.util.Calendar
import java.util.TimeZone

internal object SecretUtil {
    private fun createSecret(clientId: String, mobileClientId: String, serverTime: Long): String =
            "$mobileClientId#$clientId#${getServerTimeStampInSecondsUTC(serverTime)}"

    private fun getServerTimeStampInSecondsUTC(epochTimestamp: Long): String {
        val utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utcTime.timeInMillis = epochTimestamp * 1000 // In milliseconds

        // Zeroing the seconds keeps the secret the same for every call within one UTC minute, so
        // an input of 125 seconds yields "120".
        utcTime[Calendar.SECOND] = 0 // Truncate to the minute

        return (utcTime.timeInMillis / 1000).toString()
    }

    fun createSignature(
            clientId: String,
            mobileClientId: String,
            serverTime: Long,
            payloadMap: Map<String, Any>,
            signatureCreator: SignatureCreatorApi,
    ): String {
        val completeSignature =
                signatureCreator.generateSignature(payloadMap, createSecret(clientId, mobileClientId, serverTime))
        val signatureSegments = JwtUtils.split(completeSignature)
        return signatureSegments[2]
    }
}
