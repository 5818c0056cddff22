/*
 * Builds a JWT signed with a secret from a map, and orders map entries.
 */
package id.co.solneto.common.config.api

interface JwtEncoderApi {
    fun createJwt(map: Map<String, Any>, secret: String): String

    fun sortMap(map: Map<String, Any>): Map<String, Any>
}
