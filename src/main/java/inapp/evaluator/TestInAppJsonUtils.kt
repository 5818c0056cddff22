/*
 * Converts test campaign data into JSON payloads. A batch becomes its campaign id, campaign
 * attributes and an events array, where each event nests its screen state from screenStateToJson.
 * Campaign meta has two forms: testMetaToJsonObject builds a kotlinx JsonObject with only test_cid
 * and test_inapp_version. metaToJson builds an org.json object that also carries the attributes
 * and session start time, under different key names.
 */
package inapp.evaluator

import json.JsonObjectBuilder
import testinapp.CampaignTestInfo
import testinapp.ScreenContext
import testinapp.TestBatch
import testinapp.TrackedEvent
import app.serialization.toJsonElement
import kotlinx.serialization.json.JsonObject
import utils.JsonBuilder
import utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * campaignAttributes goes under the moe_cid_attr key, the same key metaToJson uses.
 */
fun testBatchToJson(testInAppBatch: TestBatch): JSONObject {
    return JsonBuilder()
        .putString("campaignId", testInAppBatch.campaignId)
        .putJsonObject(
            "moe_cid_attr",
            testInAppBatch.campaignAttributes
        )
        .putJsonArray("events", eventsToJsonArray(testInAppBatch.events))
        .build()
}

fun screenStateToJson(currentState: ScreenContext): JSONObject {
    return JsonBuilder()
        .putString("screenName", currentState.screenName)
        .putJsonArray("context", JsonUtils.toJsonArray(currentState.context))
        .build()
}

fun testMetaToJsonObject(testInAppMeta: CampaignTestInfo): JsonObject {
    val builder = JsonObjectBuilder()
    builder.put("test_cid", testInAppMeta.campaignId.toJsonElement())
    builder.put("test_inapp_version", testInAppMeta.testInAppVersion.toJsonElement())
    return builder.build()
}

fun testEventToJson(testInAppEvent: TrackedEvent): JSONObject {
    return JsonBuilder()
        .putString("name", testInAppEvent.name)
        .putJsonObject("currentState", screenStateToJson(testInAppEvent.currentState))
        .putString("timestamp", testInAppEvent.timestamp)
        .putJsonObject("attributes", testInAppEvent.attributes)
        .build()
}

/**
 * Keeps the input order; an empty list gives an empty array.
 */
private fun eventsToJsonArray(testInAppEvents: List<TrackedEvent>): JSONArray {
    val jsonArray = JSONArray()
    for (event in testInAppEvents) {
        jsonArray.put(testEventToJson(event))
    }
    return jsonArray
}

fun metaToJson(meta: CampaignTestInfo): JSONObject {
    return JsonBuilder()
        .putString("campaignId", meta.campaignId)
        .putJsonObject("moe_cid_attr", meta.campaignAttributes)
        .putString("test_inapp_version", meta.testInAppVersion)
        .putLong("session_start_time", meta.sessionStartTime)
        .build()
}
