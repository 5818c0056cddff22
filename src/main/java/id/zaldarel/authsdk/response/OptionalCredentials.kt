/*
 * Gson model of the same token fields as Credentials, except that every string field is nullable,
 * so a missing token string reads as null.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

/**
 * The keys for expiresAt and refreshTokenExpiresAt are set explicitly; both are non-null Longs. As
 * a data class, equality and copy cover all nine fields.
 */
internal data class OptionalCredentials(
  @field:SerializedName(value = "id_token") val idToken: String?,
  @field:SerializedName(value = "access_token") val accessToken: String?,
  @field:SerializedName(value = "token_type") val type: String?,
  @field:SerializedName(value = "refresh_token") val refreshToken: String?,
  @field:SerializedName(value = "expires_in") val expiresIn: Double?,
  @field:SerializedName(value = "expiresAt") val expiresAt: Long,
  @field:SerializedName(value = "scope") val scope: String?,
  @field:SerializedName(value = "refresh_expires_in") val refreshTokenExpiresIn: Double?,
  @field:SerializedName(value = "refreshTokenExpiresAt") val refreshTokenExpiresAt: Long,
)
