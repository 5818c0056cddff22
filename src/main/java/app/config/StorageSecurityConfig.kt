/*
 * Wraps a StorageEncryptionConfig as its only storage security setting; createDefault nests that
 * class's own default, so encryption starts off.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.StorageSecurityConfig")
class StorageSecurityConfig constructor(
    val storageEncryptionConfig: StorageEncryptionConfig
) {

    override fun toString(): String {
        // This nests the inner toString, so the default prints
        // (storageEncryptionConfig=(isStorageEncryptionEnabled=false)).
        return "(storageEncryptionConfig=$storageEncryptionConfig)"
    }

    companion object {
        fun createDefault(): StorageSecurityConfig {
            return StorageSecurityConfig(
                storageEncryptionConfig = StorageEncryptionConfig.createDefault()
            )
        }
    }
}
