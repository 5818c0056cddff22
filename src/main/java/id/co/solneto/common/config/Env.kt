/*
 * Holds the base URLs for each deployment tier: the login domain, the API host and the landing
 * page. Only LOCAL is computed, by calling localServerUrl() once when the enum is first loaded, so
 * the system property must be set before Env is first used. The fixed login domains end in a
 * slash, but the API and landing URLs do not.
 */
package id.co.solneto.common.config

enum class Env(val domainUrl: String, val apiUrl: String, val landingPageUrl: String) {
    LOCAL(
        domainUrl = localServerUrl(),
        apiUrl = localServerUrl(),
        landingPageUrl = localServerUrl()
    ),
    DEVELOPMENT(
        domainUrl = "https://login-dev.service.example/",
        apiUrl = "https://api-dev.service.example",
        landingPageUrl = "https://dev.service.example"
    ),
    STAGING(
        domainUrl = "https://login-stg.service.example/",
        apiUrl = "https://api-stg.service.example",
        landingPageUrl = "https://stg.service.example"
    ),
    PRODUCTION(
        domainUrl = "https://login.service.example/",
        apiUrl = "https://api.service.example",
        landingPageUrl = "https://service.example"
    );
}

/**
 * The local server: the setting drabenex.local.url (e.g. http://127.0.0.1:18081), else the
 * emulator's address of its host.
 */
internal fun localServerUrl(): String = System.getProperty("drabenex.local.url") ?: "http://10.0.2.2:3000"
