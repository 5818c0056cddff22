/*
 * log and workspace change only through their setters. security and storage keep their defaults,
 * since this class offers no way to set them.
 */
package sdk.initialisation

import app.config.FcmConfig
import app.config.InAppConfig
import app.config.LogConfig
import app.config.NetworkAuthorizationConfig
import app.config.NetworkDataSecurityConfig
import app.config.OptOutConfig
import app.config.StorageSecurityConfig
import app.data.DataCenter
import core.WorkspaceConfig
import entities.IntegrationPartner
import kotlinx.serialization.Serializable

/**
 * The SDK's configuration as the app's builder sets it; every part not set keeps its default.
 */
@Serializable
internal class InitConfig(private val deviceConfig: DeviceConfig) {

    /**
     * Lets callers pass a DataCenter alone, which is wrapped into a DeviceConfig.
     */
    constructor(dataCenter: DataCenter) : this(DeviceConfig(dataCenter))

    var inApp: OptOutConfig = OptOutConfig.createDefault()
    var inAppConfig: InAppConfig? = null
    var fcm: FcmConfig = FcmConfig.createDefault()
    /**
     * SdkInstance's logger reads this through a lambda over the field, so setLogConfig takes
     * effect where that lambda runs.
     */
    var log: LogConfig = LogConfig.createDefault()
        private set
    var integrationPartner: IntegrationPartner? = null
    var workspace: WorkspaceConfig? = null
        private set
    private val security = SecurityConfig(NetworkDataSecurityConfig.createDefault(), NetworkAuthorizationConfig.createDefault())
    private val storage = StorageSecurityConfig.createDefault()

    fun deviceConfig(): DeviceConfig = deviceConfig

    fun securityConfig(): SecurityConfig = security

    fun storageConfig(): StorageSecurityConfig = storage

    /**
     * Returns the same value as the public integrationPartner property.
     */
    fun integrationPartner(): IntegrationPartner? = integrationPartner

    fun setLogConfig(logConfig: LogConfig) {
        log = logConfig
    }

    fun setWorkspaceConfig(workspaceConfig: WorkspaceConfig) {
        workspace = workspaceConfig
    }
}
