/*
 * Gson maps the external_config object of SqeSdkConfig onto this class.
 */
package id.co.solneto.common.config.model

import com.google.gson.annotations.SerializedName

/**
 * The analytics flag is nullable, so a missing key stays null.
 */
data class SqeSdkExternalConfig(
    @SerializedName("analytic_token") val analyticToken: String,
    @SerializedName("crash_monitoring_token") val crashMonitoringToken: String,
    @SerializedName("is_api_event_analytic_enabled")val isApiEventAnalyticEnabled: Boolean?
)
