package id.zaldarel.authsdk.util

enum class Env(val domainUrl: String, val apiUrl: String, val landingPageUrl: String) {
    LOCAL("http://10.0.2.2:3000", "http://10.0.2.2:3000", "http://10.0.2.2:3000"),
    /**
     * domainUrl ends with a slash here; apiUrl and landingPageUrl never do.
     */
    DEVELOPMENT("https://login-dev.sample-auth.example/", "https://api-dev.sample-auth.example", "https://dev.sample-auth.example"),
    STAGING("https://login-stg.sample-auth.example/", "https://api-stg.sample-auth.example", "https://stg.sample-auth.example"),
    PRODUCTION("https://login.sample-auth.example/", "https://api.sample-auth.example", "https://sample-auth.example")
}
