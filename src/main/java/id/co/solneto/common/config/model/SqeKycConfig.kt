package id.co.solneto.common.config.model

import com.google.gson.annotations.SerializedName

/**
 * SQE Config for KYC feature
 *
 * @property livenessApiKey api key for the liveness sdk
 * @property livenessLicenseKey license key for the liveness sdk
 */
data class SqeKycConfig(
    @SerializedName("liveness_api_key") val livenessApiKey: String,
    @SerializedName("liveness_license_key")val livenessLicenseKey: String
)
