package id.co.solneto.common.jwt

import com.auth0.jwt.algorithms.Algorithm
import com.auth0.jwt.interfaces.Verification

/**
 * Starts the verification of a JWT signed with the given algorithm (java-jwt's verifier).
 */
internal object JWTVerifier {
    @JvmStatic
    fun init(algorithm: Algorithm): Verification = com.auth0.jwt.JWT.require(algorithm)
}
