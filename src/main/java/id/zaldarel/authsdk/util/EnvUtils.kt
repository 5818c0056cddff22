/*
 * Turns a free-form environment name into an Env value.
 */
package id.zaldarel.authsdk.util

import java.util.Locale

object EnvUtils {
    fun getEnvironment(env: String): Env {
        // Matching ignores case, so "staging" gives STAGING; unrecognized names such as "qa" fall
        // back to PRODUCTION.
        return when (env.uppercase(Locale.ROOT)) {
            Env.LOCAL.name -> Env.LOCAL
            Env.DEVELOPMENT.name -> Env.DEVELOPMENT
            Env.STAGING.name -> Env.STAGING
            Env.PRODUCTION.name -> Env.PRODUCTION
            else -> Env.PRODUCTION
        }
    }
}
