package sdk

import com.moengage.core.internal.logger.Logger
import model.InstanceMeta
import remoteconfig.RemoteConfig
import sdk.initialisation.InitConfig
import tasks.TaskHandler
import tasks.TaskManager

/**
 * One initialised MoEngage SDK: its identity, the app's config, the remote config in force, its
 * logger and the background task queue its jobs run on.
 */
class SdkInstance internal constructor(
    val instanceMeta: InstanceMeta,
    internal val initConfig: InitConfig,
    remoteConfig: RemoteConfig
) {
    val logger = Logger("MoEngage_${instanceMeta.instanceId}") { initConfig.log }
    private val taskManager = TaskManager(logger)
    val taskHandler = TaskHandler(taskManager)
    private val sdkState = SdkState(remoteConfig)

    internal fun initConfig(): InitConfig = initConfig

    fun sdkConfig(): InstanceMeta = instanceMeta

    internal fun sdkState(): SdkState = sdkState

    internal fun setRemoteConfig(remoteConfig: RemoteConfig) {
        sdkState.remoteConfig = remoteConfig
    }

    fun taskManager(): TaskManager = taskManager
}
