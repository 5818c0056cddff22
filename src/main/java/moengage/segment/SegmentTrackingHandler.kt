/*
 * Passes user attributes and events from a segment integration into the SDK's tracking.
 * trackUserAttribute first stores a segment id as the anonymous id when one is present, then
 * tracks every attribute. trackEvent turns a JSONObject into EventAttributes and hands them to the
 * instance's event controller. Both paths apply the same rule: a string that DateUtils recognizes
 * as a date takes the string-specific call. Every public method catches exceptions and logs them
 * instead of throwing.
 */
package moengage.segment

import android.content.Context
import sdk.SdkInstance
import events.EventAttributes
import core.FeatureHandler
import org.json.JSONObject
import text.StringUtils
import user.UserAttributes
import utils.DateUtils

class SegmentTrackingHandler {

    private val tag = "Core_SegmentTrackingHandler"

    fun trackUserAttribute(context: Context, sdkInstance: SdkInstance, attributes: Map<String, Any?>) {
        try {
            // The segment id entry is also tracked as a normal attribute by the loop below,
            // because forEach goes over every entry.
            trackSegmentId(context, sdkInstance, attributes)
            attributes.forEach {
                // Date-like strings go through trackStringAttribute. Every other value, including
                // null and strings that are not dates, goes through trackAttribute.
                if (it.value is String && DateUtils.isDate(it.value as String)) {
                    UserAttributes.trackStringAttribute(context, it.key, it.value.toString(), sdkInstance.instanceMeta.instanceId)
                } else {
                    UserAttributes.trackAttribute(context, it.key, it.value, sdkInstance.instanceMeta.instanceId)
                }
            }
        } catch (e: Exception) {
            sdkInstance.logger.d(
                1,
                e,
                msg = {
                    "$tag trackUserAttribute() : "
                }
            )
        }
    }

    fun trackEvent(context: Context, eventName: String, attributes: JSONObject, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.d(msg = { "$tag trackEvent() : Event name: $eventName Attributes: $attributes" })
            // An empty event name is logged above and then dropped without tracking.
            if (StringUtils.isEmpty(eventName)) {
                return
            }
            val attr = buildAttributes(attributes)
            FeatureHandler
                .getEventController(sdkInstance)
                .trackEvent(context, eventName, attr)
        } catch (e: Exception) {
            sdkInstance.logger.d(
                1,
                e,
                msg = {
                    "$tag trackEvent() : "
                }
            )
        }
    }

    private fun buildAttributes(json: JSONObject): EventAttributes {
        val attributes = EventAttributes()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.get(key)
            // Non-strings, including JSONObject.NULL, and strings that are not dates go through
            // putValue. Only date-like strings use putString.
            if (value !is String || !DateUtils.isDate(value)) {
                attributes.putValue(key, value)
            } else {
                attributes.putString(key, value)
            }
        }
        return attributes
    }
    private fun trackSegmentId(context: Context, sdkInstance: SdkInstance, attributes: Map<String, Any?>) {
        try {
            if (attributes.containsKey("USER_ATTRIBUTE_SEGMENT_ID")) {
                // A non-string or null value makes this cast throw. The local catch logs it, and
                // trackUserAttribute still goes on to track the attributes.
                val segmentId = attributes["USER_ATTRIBUTE_SEGMENT_ID"] as String
                if (!(StringUtils.isEmpty(segmentId))) {
                    FeatureHandler
                        .getRepositoryForInstance(context, sdkInstance)
                        .storeAnonymousId(segmentId)
                }
            }
        } catch (e: java.lang.Exception) {
            sdkInstance.logger.d(
                1,
                e,
                msg = {
                    "$tag trackSegmentId() : "
                }
            )
        }
    }
}
