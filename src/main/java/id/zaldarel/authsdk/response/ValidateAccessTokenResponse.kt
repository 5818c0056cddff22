package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field except timestamp has a default and may also be null. emailVerified defaults to
 * false.
 */
class ValidateAccessTokenResponse(
    @c_2(value = "sub")
    val sub: String? = "",
    @c_2(value = "email_verified")
    val emailVerified: Boolean? = false,
    @c_2(value = "preferred_username")
    val preferredUsername: String? = "",
    @c_2(value = "given_name")
    val givenName: String? = "",
    @c_2(value = "family_name")
    val familyName: String? = "",
    @c_2(value = "timestamp")
    val timestamp: String,
)
