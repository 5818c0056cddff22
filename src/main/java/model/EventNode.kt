package model

import kotlinx.serialization.json.JsonObject

/**
 * One step of a trigger path: an event (with the attribute conditions it must meet) that has to
 * happen, or for a has-not node (hasExecuted false) must not happen, and the steps after it.
 */
class EventNode(
    val eventName: String,
    val conditionAttributes: JsonObject,
    val hasExecuted: Boolean,
    val nextNodes: List<EventNode>,
    var isMatched: Boolean = false
) {
    override fun toString(): String = "EventNode($eventName, hasExecuted=$hasExecuted, isMatched=$isMatched, nextNodes=$nextNodes)"
}
