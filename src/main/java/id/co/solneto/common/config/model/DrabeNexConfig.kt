package id.co.solneto.common.config.model

import com.google.gson.annotations.SerializedName

/**
 * SQE Config for SQE ID common feature
 *
 * @property webBaseUrl for web base url
 * @property apiBaseUrl for api base url
 * @property landingPageUrl for landing page url
 * @property issuerUrl for issuer url
 */

data class DrabeNexConfig(
    @SerializedName("web_base_url") val webBaseUrl: String,
    @SerializedName("api_base_url")val apiBaseUrl: String,
    @SerializedName("landing_page_url")val landingPageUrl: String,
    @SerializedName("issuer_url")val issuerUrl: String
)
