package id.co.solneto.common.config.model

import com.google.gson.annotations.SerializedName

import id.co.solneto.common.config.Env

/**
 * SQE Config contract for common feature
 *
 * @property environment provide environment name based from ["Env"]
 * @property mobileClientId client id of the mobile client
 * @property sqeKycConfig contain config related to KYC by ["SqeKycConfig"]
 * @property externalConfig contain config related to external services by ["SqeSdkExternalConfig"]
 * @property configExpiryTime expiry time of this config, if any
 *
 */

data class SqeSdkConfig(
    @SerializedName("environment") val environment: String,
    @SerializedName("external_config") val externalConfig: SqeSdkExternalConfig,
    @SerializedName("mobile_client_id")val mobileClientId: String,
    @SerializedName("sqekyc")val sqeKycConfig: SqeKycConfig,
    @SerializedName("config_expiry_time") val configExpiryTime: Long?
) {
    /**
     * Computed on each read from environment. Upper-cases first, so "staging" and "Staging" both
     * give STAGING; empty, unrecognised and "production" all reach PRODUCTION.
     */
    val environmentValue: Env
        get() = when (environment.uppercase()) {
            Env.LOCAL.name -> Env.LOCAL
            Env.DEVELOPMENT.name -> Env.DEVELOPMENT
            Env.STAGING.name -> Env.STAGING
            else -> Env.PRODUCTION
        }
}
