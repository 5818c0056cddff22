/*
 * Maps each deployment environment to its domain, API and landing page base URLs; only the domain
 * URLs end with a slash.
 */
package id.zaldarel.authsdk.util

import id.co.solneto.common.config.localServerUrl

enum class Env(val domainUrl: String, val apiUrl: String, val landingPageUrl: String) {
    /**
     * All three URLs come from localServerUrl(), evaluated once when the enum class initializes.
     */
    LOCAL(localServerUrl(), localServerUrl(), localServerUrl()),
    DEVELOPMENT("https://login-dev.sample-auth.example/", "https://api-dev.sample-auth.example", "https://dev.sample-auth.example"),
    STAGING("https://login-stg.sample-auth.example/", "https://api-stg.sample-auth.example", "https://stg.sample-auth.example"),
    PRODUCTION("https://login.sample-auth.example/", "https://api.sample-auth.example", "https://sample-auth.example")
}
