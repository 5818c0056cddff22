/*
 * Produces a request signature from a payload map. It first asks the server for its clock time,
 * then derives an HMAC secret from the mobile client id, the account's client id and that time
 * truncated to the minute. The sorted payload is signed as an HS256 JWT, and only the token's
 * third segment is handed back. Results travel through callbacks because the server time arrives
 * asynchronously. If the time request fails, the device clock in seconds is used instead, so
 * signing still goes ahead.
 */
package id.zaldarel.authsdk.authentication.storage

import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.co.solneto.common.config.api.JwtEncoderApi
import id.co.solneto.common.jwt.JWT
import id.co.solneto.common.jwt.JWTCreator
import com.auth0.jwt.algorithms.Algorithm
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.request.internal.Jwt
import id.zaldarel.authsdk.response.ServerTimeResponse
import id.zaldarel.authsdk.util.Constants
import java.util.Calendar
import java.util.TimeZone

class JWTEncoder : JwtEncoderApi {

    private fun getLastPartOfJwt(jwt: String): String {
        val jwtParts = Jwt.splitToken(jwt)
        // Index 2 is the signature segment of a header.payload.signature token.
        return jwtParts[2]
    }

    override fun createJwt(payloadMap: Map<String, Any>, secret: String): String {
        val algorithm: Algorithm = Algorithm.HMAC256(secret)
        val jwtBuilder: JWTCreator.Builder = JWT.create()

        payloadMap.forEach { (key, value) ->
            jwtBuilder.withClaim(key, value)
        }

        return jwtBuilder.sign(algorithm)
    }

    fun createSecret(account: DrabeNex, mobileClientId: String, serverTime: Long, secretCallback: (String) -> Unit) {
        try {
            val timestamp = generateTimestamp(serverTime)
            // Because the timestamp is truncated to the minute, every server time within the same
            // UTC minute yields the same secret for a given client pair.
            val rootSecret = "$mobileClientId#${account.clientId}#$timestamp"
            secretCallback(rootSecret)
        } catch (ex: AuthenticationException) {
            secretCallback("")
        }
    }

    fun createSignature(
        payloadMap: Map<String, Any>,
        account: DrabeNex,
        mobileClientId: String,
        timeout: Long? = Constants.DEFAULT_TIMEOUT,
        signatureCallback: (String) -> Unit
    ) {

        // The error argument is not used here: on failure getServerTime already supplies device
        // time, so a signature is produced either way.
        getServerTime(account, timeout ?: Constants.DEFAULT_TIMEOUT, serverTimeCallback = { epoch, error ->

            createSecret(account, mobileClientId, serverTime = epoch, secretCallback = { secret ->
                val payloadSorted = sortMap(payloadMap).toSortedMap()
                val jwt = createJwt(payloadSorted, secret)
                val signature = getLastPartOfJwt(jwt)
                signatureCallback(signature)
            })
        })
    }

    fun generateTimestamp(epochTimestamp: Long): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The input is epoch seconds: 125 becomes 00:02:05 UTC, the seconds are zeroed to
        // 00:02:00, and the result is "120".
        calendar.timeInMillis = epochTimestamp * 1000
        calendar.set(Calendar.SECOND, 0)
        val secondZeroedTime = calendar.timeInMillis / 1000

        return secondZeroedTime.toString()
    }

    fun getServerTime(account: DrabeNex, timeout: Long, serverTimeCallback: (epoch: Long, error: AuthenticationException?) -> Unit) {
        AnalyticImpl.trackEvent(EventTrackingProps("api getTime"))

        AuthenticationApiClient(account).getServerTime(timeout).start(object : Callback<ServerTimeResponse, AuthenticationException> {

            override fun onFailure(error: AuthenticationException) {
                // The fallback is device time divided by 1000, giving seconds, the unit
                // generateTimestamp expects.
                serverTimeCallback(System.currentTimeMillis() / 1000, error)
                AnalyticImpl.trackEvent(
                    EventTrackingProps(
                        "api getTime failed",

                        mapOf(
                        "errorMessage" to error.description
                    )),
                )
            }

            override fun onSuccess(result: ServerTimeResponse) {
                serverTimeCallback(result.epoch, null)
                AnalyticImpl.trackEvent("api getTime succeed")
            }
        })
    }

    // Returns a copy in which every non-empty nested map is a recursively sorted copy; the
    // caller's map is left as it is.
    @Suppress("UNCHECKED_CAST")
    override fun sortMap(inputMap: Map<String, Any>): Map<String, Any> {
        val sortedMap = inputMap.toMutableMap()
        for ((key, value) in inputMap) {
            // Empty nested maps and non-map values are copied unchanged.
            if (value is Map<*, *> && value.isNotEmpty()) {
                sortedMap[key] = sortMap(value as Map<String, Any>).toSortedMap()
            }
        }
        return sortedMap
    }
}
