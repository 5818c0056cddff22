/*
 * Holds the one on/off switch for storage encryption, encoded under a fixed serial name;
 * createDefault returns it off.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.StorageEncryptionConfig")
class StorageEncryptionConfig constructor(val isEncryptionEnabled: Boolean) {

    override fun toString(): String {
        // The label reads isStorageEncryptionEnabled rather than the property name
        // isEncryptionEnabled.
        return "(isStorageEncryptionEnabled=$isEncryptionEnabled)"
    }

    companion object {
        fun createDefault(): StorageEncryptionConfig {
            return StorageEncryptionConfig(
                isEncryptionEnabled = false
            )
        }
    }
}
