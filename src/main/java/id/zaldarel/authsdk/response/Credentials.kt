package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName
import android.util.Log
import id.zaldarel.authsdk.request.internal.Jwt
import id.zaldarel.authsdk.request.network.GsonProvider

/**
 * Class representing the credentials returned in the Result of an Authentication request.
 *
 * @property idToken an OpenId Connect ID Token
 * @property accessToken OAuth 2.0 Access Token
 * @property type the type of the Token, like 'Bearer'
 * @property refreshToken OAuth 2.0 Refresh Token
 * @property expiresIn seconds since creation until this token expires.
 * @property scope Scope of the Access Token granted
 * @property expiresAt time when the token expires.
 * @property refreshTokenExpiresIn seconds since creation until the refresh token expires.
 * @property refreshTokenExpiresAt time when the refresh token expires.
 * @property recoveryCode Recovery code
 */
open class Credentials internal constructor(
  // Base Credentials Fields
  @field:SerializedName(value = "id_token") val idToken: String,
  @field:SerializedName(value = "access_token") val accessToken: String,
  @field:SerializedName(value = "token_type") val type: String,
  @field:SerializedName(value = "refresh_token") val refreshToken: String?,
  @field:SerializedName(value = "expires_in") val expiresIn: Double?,
  val expiresAt: Long,
  @field:SerializedName(value = "scope") val scope: String?,
  // Optional Fields
  @field:SerializedName(value = "refresh_expires_in") val refreshTokenExpiresIn: Double?,
  val refreshTokenExpiresAt: Long,
) {
  /**
   * This sits outside the constructor, so it starts as null. Only code in this module can set it.
   */
  @SerializedName(value = "recovery_code")
  var recoveryCode: String? = null
    internal set

  /**
   * This is read afresh on every access and never cached. A subclass in this module may override
   * it to supply another clock.
   */
  internal open val currentTimeInMillis: Long
    get() = System.currentTimeMillis()

  /**
   * Decode the payload of the access token into a user profile
   *
   * @return the User profile contained in the access token
   */
  val user: UserProfile
    get() {
      // Index 1 is the JWT payload segment, so a split result with fewer than two elements throws
      // ArrayIndexOutOfBoundsException here.
      val parts: Array<String> = Jwt.splitToken(accessToken)
      Log.d("USER", "User decoded")
      val userJson: String = Jwt.decodeBase64(parts[1])
      // Nothing is cached, so every read of user splits, decodes and parses the token again.
      return GsonProvider.gson.fromJson(userJson, UserProfile::class.java)
    }
}
