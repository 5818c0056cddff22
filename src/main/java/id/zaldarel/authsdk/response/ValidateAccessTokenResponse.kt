/*
 * Gson model of user claims read from the keys sub, email_verified, preferred_username, given_name
 * and family_name, plus a timestamp; every field except timestamp is nullable.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

class ValidateAccessTokenResponse(
    @SerializedName(value = "sub")
    val sub: String? = "",
    @SerializedName(value = "email_verified")
    val emailVerified: Boolean? = false,
    @SerializedName(value = "preferred_username")
    val preferredUsername: String? = "",
    @SerializedName(value = "given_name")
    val givenName: String? = "",
    @SerializedName(value = "family_name")
    val familyName: String? = "",
    @SerializedName(value = "timestamp")
    val timestamp: String,
)
