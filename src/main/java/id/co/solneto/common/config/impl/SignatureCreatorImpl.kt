/*
 * Makes a signature by passing the payload through the JWT encoder's sortMap, then encoding the
 * result with createJwt and the given secret.
 */
package id.co.solneto.common.config.impl

import id.co.solneto.common.config.api.JwtEncoderApi
import id.co.solneto.common.config.api.SignatureCreatorApi
import id.zaldarel.authsdk.authentication.storage.JWTEncoder

class SignatureCreatorImpl : SignatureCreatorApi {
    override fun generateSignature(payloadMap: Map<String, Any>, secret: String): String {
        val encoder: JwtEncoderApi = JWTEncoder()
        val payloadMapSorted = encoder.sortMap(payloadMap)
        return encoder.createJwt(payloadMapSorted.toMap(), secret)
    }
}
