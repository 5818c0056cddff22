package remote

import core.NetworkHandler
import org.json.JSONObject
import sdk.SdkInstance

internal class RemoteApi(private val sdkInstance: SdkInstance, private val networkHandler: NetworkHandler) {

    /** MoEngage's live in-app campaigns for the device and user in the request. */
    fun fetchMeta(request: JSONObject): JSONObject = networkHandler.post("/v3/campaigns/inapp/live", request)
}
