/*
 * Holds one background sync flag, encoded under the fixed @SerialName instead of the class's own
 * package path; createDefault returns it enabled.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.RttConfig")
class RttConfig constructor(private val isBackgroundSyncEnabled: Boolean) {

    override fun toString(): String {
        return "(isBackgroundSyncEnabled=$isBackgroundSyncEnabled)"
    }

    companion object {
        fun createDefault(): RttConfig {
            return RttConfig(isBackgroundSyncEnabled = true)
        }
    }
}
