package remoteconfig

import debugger.DebuggerConfig
import org.json.JSONObject

/**
 * The workspace's config from MoEngage's server: whether the app is enabled, how often (ms) the
 * config is synced again, the SDK debugger's settings and which modules the workspace enables.
 */
internal data class RemoteConfig(
    val isAppEnabled: Boolean,
    val syncInterval: Long,
    val mDebuggerConfig: DebuggerConfig,
    val moduleStatus: Map<String, Boolean> = emptyMap()
) {

    fun isEnabled(): Boolean = isAppEnabled

    companion object {
        fun fromJson(json: JSONObject, default: RemoteConfig): RemoteConfig {
            val debugger = json.optJSONObject("debugger")
            return RemoteConfig(
                json.optString("app_state", "ENABLED") == "ENABLED",
                json.optLong("sync_interval", default.syncInterval),
                DebuggerConfig(
                    debugger?.optInt("log_level", default.mDebuggerConfig.logLevel) ?: default.mDebuggerConfig.logLevel,
                    debugger?.optBoolean("enabled", default.mDebuggerConfig.isEnabled) ?: default.mDebuggerConfig.isEnabled
                ),
                json.optJSONObject("module_status")?.let { status -> status.keys().asSequence().associateWith { status.getBoolean(it) } }
                    ?: default.moduleStatus
            )
        }
    }
}
