package model

/**
 * Identity of one SDK instance: its workspace (app) id, whether the app is a debug build and
 * whether the workspace is in the EU data center.
 */
class InstanceMeta(val instanceId: String, val isDebug: Boolean, val isEuDataCenter: Boolean) {

    fun appId(): String = instanceId

    fun isDebugBuild(): Boolean = isDebug
}
