package core

import android.content.Context
import org.json.JSONObject
import remoteconfig.ConfigReader
import sdk.SdkInstance

/**
 * Keeps the workspace's remote config: synced from MoEngage's server, stored, and loaded into the
 * instance.
 */
internal class RemoteConfigHandler(private val sdkInstance: SdkInstance) {
    private val tag = "Core_RemoteConfigHandler"

    fun loadConfig(context: Context) {
        sdkInstance.setRemoteConfig(ConfigReader().read(context, sdkInstance))
        sdkInstance.logger.d { "$tag loadConfig() : ${sdkInstance.sdkState().remoteConfig()}" }
    }

    /** Fetches the config when the last sync is older than the interval (ms). */
    fun syncRemoteConfig(context: Context, syncInterval: Long) {
        val storage = FeatureHandler.storage(context, sdkInstance)
        val now = System.currentTimeMillis()
        if (storage.getRemoteConfig() != null && storage.getRemoteConfigSyncTime() + syncInterval > now) {
            sdkInstance.logger.d { "$tag syncRemoteConfig() : config is fresh" }
            return
        }
        val appId = sdkInstance.instanceMeta.instanceId
        val response = NetworkHandler(sdkInstance).post("/v3/sdkconfig/android/$appId", JSONObject())
        storage.storeRemoteConfig(response.getJSONObject("data").toString(), now)
        sdkInstance.logger.d(3) { "$tag syncRemoteConfig() : config synced" }
    }
}
