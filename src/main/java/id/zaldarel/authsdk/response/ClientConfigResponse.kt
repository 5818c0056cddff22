package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * Token lifespans are Double and the OTP settings are Int, so only the lifespans can hold
 * fractional values. Every field is required.
 */
class ClientConfigResponse(
    @c_2(value = "otp_expiry")
    val otpExpiry: Int,
    @c_2(value = "otp_max_invalid_attempts")
    val otpMaxInvalidAttempts: Int,
    @c_2(value = "otp_length")
    val otpLength: Int,
    @c_2(value = "otp_request_interval")
    val otpRequestInterval: Int,
    @c_2(value = "regenerate_otp")
    val regenerateOtp: Boolean,
    @c_2(value = "timestamp")
    val timestamp: String,
    @c_2(value = "access_token_lifespan")
    val accessTokenLifespan: Double,
    @c_2(value = "refresh_token_max_lifespan")
    val refreshTokenMaxLifespan: Double,
    @c_2(value = "refresh_token_max_reuse")
    val refreshTokenMaxReuse: Int,
)
