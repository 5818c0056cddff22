/*
 * Holds a single registration switch, serialized under a fixed serial name rather than this
 * package path; createDefault turns registration on.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.FcmConfig")
internal class FcmConfig internal constructor(val isRegistrationEnabled: Boolean) {

    override fun toString(): String {
        return "(isRegistrationEnabled=$isRegistrationEnabled)"
    }

    companion object {
        internal fun createDefault(): FcmConfig {
            return FcmConfig(isRegistrationEnabled = true)
        }
    }
}
