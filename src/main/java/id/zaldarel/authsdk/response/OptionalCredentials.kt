package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * Mirrors Credentials with nullable token fields, and only the two expiry Longs stay required. As
 * a data class, equality compares all nine fields.
 */
internal data class OptionalCredentials(
  @field:c_2(value = "id_token") val idToken: String?,
  @field:c_2(value = "access_token") val accessToken: String?,
  @field:c_2(value = "token_type") val type: String?,
  @field:c_2(value = "refresh_token") val refreshToken: String?,
  @field:c_2(value = "expires_in") val expiresIn: Double?,
  @field:c_2(value = "expiresAt") val expiresAt: Long,
  @field:c_2(value = "scope") val scope: String?,
  @field:c_2(value = "refresh_expires_in") val refreshTokenExpiresIn: Double?,
  @field:c_2(value = "refreshTokenExpiresAt") val refreshTokenExpiresAt: Long,
)
