/*
 * Turns a payload map and a secret into a signature string.
 */
package id.co.solneto.common.config.api

interface SignatureCreatorApi {
    fun generateSignature(payloadMap: Map<String, Any>, secret: String): String
}
