package remoteconfig

import android.content.Context
import core.FeatureHandler
import org.json.JSONObject
import sdk.SdkInstance

internal class ConfigReader {

    /** The config last synced from the server, or the default one when none is stored. */
    fun read(context: Context, sdkInstance: SdkInstance): RemoteConfig {
        val stored = FeatureHandler.storage(context, sdkInstance).getRemoteConfig() ?: return SdkConfigProvider.create()
        return RemoteConfig.fromJson(JSONObject(stored), SdkConfigProvider.create())
    }
}
