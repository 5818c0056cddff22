/*
 * Caches one DataAccessor per instance id for the life of the process. Uid and identity lookups go
 * through FeatureHandler.storage, while the network handler and device info are made fresh on each
 * call.
 */
package storage

import android.content.Context
import android.os.Build
import core.FeatureHandler
import core.NetworkHandler
import org.json.JSONObject
import sdk.SdkInstance
import utils.InAppUtils

internal object StorageProvider {
    private val accessors = mutableMapOf<String, DataAccessor>()

    /**
     * The lock ensures that two threads asking for the same id get one accessor, not two
     * databases. The database takes the application context because the accessor outlives the
     * caller.
     */
    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor = synchronized(accessors) {
        val appId = sdkInstance.instanceMeta.instanceId
        accessors.getOrPut(appId) {
            DataAccessor(SdkDatabase(context.applicationContext, appId), context.getSharedPreferences("moe_inapp_$appId", Context.MODE_PRIVATE))
        }
    }

    /**
     * Makes a new handler on every call, and the context is not used.
     */
    fun getNetworkHandler(context: Context, sdkInstance: SdkInstance): NetworkHandler = NetworkHandler(sdkInstance)

    /**
     * Null when the store holds no identities.
     */
    fun getUserIdentities(context: Context, sdkInstance: SdkInstance): Map<String, Any>? =
        FeatureHandler.storage(context, sdkInstance).getUserIdentities()

    fun getUid(context: Context, sdkInstance: SdkInstance): String? = FeatureHandler.storage(context, sdkInstance).getUid()

    /** The device as MoEngage's API takes it. */
    fun getDeviceInfo(context: Context, sdkInstance: SdkInstance): JSONObject = JSONObject()
        .put("os", "ANDROID")
        .put("os_version", Build.VERSION.SDK_INT)
        .put("manufacturer", Build.MANUFACTURER)
        .put("model", Build.MODEL)
        .put("device_type", InAppUtils.getDeviceType(context))
        .put("app_package", context.packageName)
}
