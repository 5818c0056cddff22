package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class UserProfile(
    private val id: String?,
    // General User Profile Information
    @field:SerializedName(value = "preferred_username") val name: String?,
    val pictureURL: String?,
    val email: String?,
    val isEmailVerified: Boolean?,
    val createdAt: Date?,
    private val identities: List<UserIdentity>?,
    private val extraInfo: Map<String, Any>?,
    private val userMetadata: Map<String, Any>?,
    private val appMetadata: Map<String, Any>?,
) : Serializable {

    // Falls back to the 'sub' entry of the extra information when no id is set
    fun getId(): String? {
        // An explicit id always takes precedence over the 'sub' entry.
        if (id != null) {
            return id
        }
        val extraInfo: Map<String, Any> = getExtraInfo()
        return if (extraInfo.containsKey("sub")) {
            // This throws ClassCastException if the 'sub' entry holds a value that is not a
            // String.
            extraInfo["sub"] as String?
        } else {
            null
        }
    }

    /**
     * Callers get an empty list instead of null.
     */
    fun getIdentities(): List<UserIdentity> {
        return identities ?: emptyList()
    }

    /**
     * Extra information from the user profile, returned as a copy.
     * Its 'sub' entry is used by [getId] when no id is set.
     */
    fun getExtraInfo(): Map<String, Any> {
        return if (extraInfo != null) extraInfo.toMap() else emptyMap()
    }

    /**
     * User Metadata information.
     * Values can be accessed as any primitive or custom type.
     */
    fun getUserMetadata(): Map<String, Any> {
        // Unlike getExtraInfo, this returns the stored map itself when one is present.
        return userMetadata ?: emptyMap()
    }

    /**
     * Application Metadata information.
     * Values can be accessed as any primitive or custom type.
     */
    fun getAppMetadata(): Map<String, Any> {
        // As with getUserMetadata, a present map is returned as it is, and emptyMap() is used only
        // when it is null.
        return appMetadata ?: emptyMap()
    }
}
