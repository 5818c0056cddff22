package storage

import android.content.Context
import org.json.JSONObject
import sdk.SdkInstance
import state.ConfigState

/**
 * An SDK instance's key-value store (shared preferences named after the app id).
 */
internal class SdkStorage(context: Context, sdkInstance: SdkInstance) {
    private val prefs = context.getSharedPreferences("moe_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)

    fun getState(): ConfigState = ConfigState(
        prefs.getInt("debugger_log_level", 3),
        prefs.getBoolean("debugger_enabled", false),
        prefs.getLong("debugger_expiry", -1L)
    )

    fun saveState(state: ConfigState) {
        prefs.edit().putInt("debugger_log_level", state.logLevel).putBoolean("debugger_enabled", state.isEnabled)
            .putLong("debugger_expiry", state.expiryTime).apply()
    }

    /** The stored debugger state asks for full logs. */
    fun isConfigUpdateRequired(): Boolean = getState().isDebuggerEnabled()

    fun setEncryptionKey(key: String) {
        prefs.edit().putString("encryption_key", key).apply()
    }

    /** The partner's (e.g. Segment's) anonymous id of the user. */
    fun storeAnonymousId(anonymousId: String) {
        prefs.edit().putString("anonymous_id", anonymousId).apply()
    }

    fun storeModuleStatus(moduleStatus: Map<String, Boolean>) {
        prefs.edit().putString("module_status", JSONObject(moduleStatus).toString()).apply()
    }

    fun getRemoteConfig(): String? = prefs.getString("remote_config", null)

    fun getRemoteConfigSyncTime(): Long = prefs.getLong("remote_config_sync_time", 0L)

    fun storeRemoteConfig(config: String, syncTime: Long) {
        prefs.edit().putString("remote_config", config).putLong("remote_config_sync_time", syncTime).apply()
    }

    fun getUid(): String? = prefs.getString("user_uid", null)

    /** The user's identities (name to value) as stored in JSON, or null when none are known. */
    fun getUserIdentities(): Map<String, Any>? = prefs.getString("user_identities", null)?.let { stored ->
        val json = JSONObject(stored)
        json.keys().asSequence().associateWith { json.get(it) }
    }

    /** Writes pending changes to disk before returning. */
    fun flush() {
        prefs.edit().commit()
    }
}
