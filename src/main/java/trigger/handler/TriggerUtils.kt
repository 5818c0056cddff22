package trigger.handler

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject
import sdk.SdkInstance

internal object TriggerUtils {

    /** The event's attributes with the device type and app version, which conditions may also name. */
    fun buildEventAttributes(extras: JsonObject, deviceType: String, appVersion: String): JsonObject =
        JsonObject(extras + mapOf("moe_device_type" to JsonPrimitive(deviceType), "moe_app_version" to JsonPrimitive(appVersion)))

    /** How long (ms) the secondary nodes may take after the primary one: the trigger's wait period. */
    fun getPathTtl(trigger: JSONObject): Long = trigger.optLong("wait_period", 0L) * 1000

    fun getWorkTag(sdkInstance: SdkInstance, campaignId: String): String =
        "MOE_TRIGGER_EVALUATION_${sdkInstance.instanceMeta.instanceId}_$campaignId"
}
