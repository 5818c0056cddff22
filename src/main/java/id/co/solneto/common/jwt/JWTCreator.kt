package id.co.solneto.common.jwt

import com.auth0.jwt.algorithms.Algorithm

/**
 * Builds and signs a JWT with java-jwt, taking each claim's value as it comes.
 */
class JWTCreator private constructor() {
    class Builder internal constructor() {
        private val builder = com.auth0.jwt.JWT.create()

        /** Adds a claim: a string or a map (the values the SDKs sign). */
        fun withClaim(name: String, value: Any): Builder {
            when (value) {
                is String -> builder.withClaim(name, value)
                is Map<*, *> -> @Suppress("UNCHECKED_CAST") builder.withClaim(name, value as Map<String, *>)
                else -> throw IllegalArgumentException("Claim '$name' has a value of unsupported type ${value.javaClass.name}")
            }
            return this
        }

        fun sign(algorithm: Algorithm): String = builder.sign(algorithm)
    }

    companion object {
        @JvmStatic
        fun init(): Builder = Builder()
    }
}
