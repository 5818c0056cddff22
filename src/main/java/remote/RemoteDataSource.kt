/*
 * Builds the live-campaign request from the device type, push opt-in, device info and identifiers,
 * then posts it through RemoteApi. The kotlinx objects are converted to org.json by parsing their
 * text again.
 */
package remote

import kotlinx.serialization.json.JsonObject
import org.json.JSONObject
import sdk.SdkInstance

internal class RemoteDataSource(private val sdkInstance: SdkInstance, private val api: RemoteApi) {

    fun fetchMeta(deviceType: String, hasPushPermission: Boolean, deviceInfo: JsonObject, identifiers: JsonObject): JSONObject =
        api.fetchMeta(
            JSONObject()
                .put("device_type", deviceType)
                .put("push_opt_in", hasPushPermission)
                .put("device_info", JSONObject(deviceInfo.toString()))
                .put("identifiers", JSONObject(identifiers.toString()))
        )
}
