/*
 * Holds a single JWT switch, serialized under a fixed serial name; createDefault leaves it off, so
 * callers wanting JWT must build the config with true.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.NetworkAuthorizationConfig")
internal class NetworkAuthorizationConfig(val isJwtEnabled: Boolean) {

    override fun toString(): String {
        return "NetworkAuthorizationConfig(isJwtEnabled=$isJwtEnabled)"
    }

    companion object {
        internal fun createDefault(): NetworkAuthorizationConfig {
            return NetworkAuthorizationConfig(isJwtEnabled = false)
        }
    }
}
