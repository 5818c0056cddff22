/*
 * Holds whether user registration is enabled, encoded under a fixed serial name; createDefault
 * returns it disabled.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.UserRegistrationConfig")
class UserRegistrationConfig constructor(
    val isRegistrationEnabled: Boolean
) {

    override fun toString(): String {
        // Unlike the other configs shown, this string starts with the class name.
        return "UserRegistrationConfig(isRegistrationEnabled=$isRegistrationEnabled)"
    }

    companion object {
        fun createDefault(): UserRegistrationConfig {
            return UserRegistrationConfig(isRegistrationEnabled = false)
        }
    }
}
