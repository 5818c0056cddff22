/*
 * Groups an encryption switch with separate debug and release key strings, all serialized under a
 * fixed serial name. createDefault turns encryption off and passes empty strings for both keys.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.NetworkDataSecurityConfig")
internal class NetworkDataSecurityConfig constructor(
    val isEncryptionEnabled: Boolean,
    val encryptionEncodedDebugKey: String,
    val encryptionEncodedReleaseKey: String
) {

    override fun toString(): String {
        return "NetworkDataSecurityConfig(isEncryptionEnabled=$isEncryptionEnabled, encryptionKey=$encryptionEncodedReleaseKey)"
    }

    companion object {
        internal fun createDefault(): NetworkDataSecurityConfig {
            return NetworkDataSecurityConfig(false, "", "")
        }
    }
}
