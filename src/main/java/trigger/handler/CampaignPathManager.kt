package trigger.handler

import app.evaluation.ConditionEvaluator
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import model.EventNode
import model.TriggerEvent
import org.json.JSONObject
import sdk.SdkInstance

/**
 * Builds a campaign's trigger path and matches events against its nodes. A trigger reads
 * {"primary_condition": {"event_name": "add_to_cart", "attributes": {filters}},
 *  "secondary_condition": {"event_name": "purchase", "attributes": {filters}, "executed": false},
 *  "wait_period": 3600}: the primary event, then optionally a secondary event that has to happen
 * (executed true, the default) or must not happen (false) within the wait period (seconds). The
 * attribute conditions are app.evaluation filter conditions; none means any attributes.
 */
internal class CampaignPathManager(private val sdkInstance: SdkInstance) {
    private val tag = "AlteDor_1.4.0_CampaignPathManager"
    private val conditionEvaluator = ConditionEvaluator()

    fun buildPathNodes(trigger: JSONObject): List<EventNode> {
        val secondaryNodes = trigger.optJSONObject("secondary_condition")?.let { listOf(buildNode(it, emptyList())) }
        return listOf(buildNode(trigger.getJSONObject("primary_condition"), secondaryNodes ?: emptyList()))
    }

    private fun buildNode(condition: JSONObject, nextNodes: List<EventNode>) = EventNode(
        eventName = condition.getString("event_name"),
        conditionAttributes = Json.parseToJsonElement((condition.optJSONObject("attributes") ?: JSONObject()).toString()).jsonObject,
        hasExecuted = condition.optBoolean("executed", true),
        nextNodes = nextNodes
    )

    /** Marks the primary nodes the event meets; true when one does. */
    fun isPrimaryNodeMatched(nodes: List<EventNode>, event: TriggerEvent): Boolean = markMatchedNodes(nodes, event)

    /** Marks the secondary nodes, after a matched primary node, that the event meets; true when one does. */
    fun areSecondaryNodesMatched(nodes: List<EventNode>, event: TriggerEvent): Boolean =
        markMatchedNodes(nodes.filter { it.isMatched }.flatMap { it.nextNodes }, event)

    fun markMatchedNodes(nodes: List<EventNode>, event: TriggerEvent): Boolean {
        var isMatched = false
        nodes.forEach {
            if (it.eventName == event.eventName && conditionEvaluator.evaluate(it.conditionAttributes, event.attributes)) {
                sdkInstance.logger.d { "$tag markMatchedNodes() : ${it.eventName} matched" }
                it.isMatched = true
                isMatched = true
            }
        }
        return isMatched
    }

    /** Unmarks the nodes and every node after them. */
    fun resetNodes(nodes: List<EventNode>) {
        nodes.forEach {
            it.isMatched = false
            resetNodes(it.nextNodes)
        }
    }

    fun containsHasNotNode(nodes: List<EventNode>): Boolean = nodes.any { !it.hasExecuted || containsHasNotNode(it.nextNodes) }
}
