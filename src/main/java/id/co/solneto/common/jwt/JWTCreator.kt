package id.co.solneto.common.jwt

import com.auth0.jwt.algorithms.Algorithm
import java.time.Instant
import java.util.Date

/**
 * Builds and signs a JWT with java-jwt, taking each claim's value as it comes.
 */
class JWTCreator private constructor() {
    class Builder internal constructor() {
        private val builder = com.auth0.jwt.JWT.create()

        /** Adds a claim: a string, number, boolean, date, map or list, or null. */
        fun withClaim(name: String, value: Any?): Builder {
            when (value) {
                null -> builder.withNullClaim(name)
                is String -> builder.withClaim(name, value)
                is Boolean -> builder.withClaim(name, value)
                is Int -> builder.withClaim(name, value)
                is Long -> builder.withClaim(name, value)
                is Double -> builder.withClaim(name, value)
                is Date -> builder.withClaim(name, value)
                is Instant -> builder.withClaim(name, value)
                is Map<*, *> -> @Suppress("UNCHECKED_CAST") builder.withClaim(name, value as Map<String, *>)
                is List<*> -> builder.withClaim(name, value)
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
