/*
 * Decodes the token at construction with java-jwt and forwards every DecodedJWT call to the
 * decoded result.
 */
package id.co.solneto.common.jwt

import com.auth0.jwt.impl.JWTParser
import com.auth0.jwt.interfaces.DecodedJWT

/**
 * A decoded JWT (java-jwt's decoder).
 */
internal class JWTDecoder(parser: JWTParser, token: String) : DecodedJWT by com.auth0.jwt.JWT().decodeJwt(token) {
    constructor(token: String) : this(JWTParser(), token)
}
