/*
 * Gson model of client settings: OTP expiry, length, invalid-attempt limit and request interval,
 * whether OTPs are regenerated, access and refresh token lifespans, the refresh-token reuse limit,
 * and a server timestamp.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

/**
 * Each property is read from the snake_case JSON key named in its annotation.
 */
class ClientConfigResponse(
    @SerializedName(value = "otp_expiry")
    val otpExpiry: Int,
    @SerializedName(value = "otp_max_invalid_attempts")
    val otpMaxInvalidAttempts: Int,
    @SerializedName(value = "otp_length")
    val otpLength: Int,
    @SerializedName(value = "otp_request_interval")
    val otpRequestInterval: Int,
    @SerializedName(value = "regenerate_otp")
    val regenerateOtp: Boolean,
    @SerializedName(value = "timestamp")
    val timestamp: String,
    @SerializedName(value = "access_token_lifespan")
    val accessTokenLifespan: Double,
    @SerializedName(value = "refresh_token_max_lifespan")
    val refreshTokenMaxLifespan: Double,
    @SerializedName(value = "refresh_token_max_reuse")
    val refreshTokenMaxReuse: Int,
)
