package id.co.solneto.common.config

enum class Env(val domainUrl: String, val apiUrl: String, val landingPageUrl: String) {
    LOCAL(
        domainUrl = "http://10.0.2.2:3000",
        apiUrl = "http://10.0.2.2:3000",
        landingPageUrl = "http://10.0.2.2:3000"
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
