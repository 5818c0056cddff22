package app.conditions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * One campaign filter: the tracked attribute [name] compared by [operator] ("exists", "is",
 * "in", "greaterThan", "lessThan") with [value]; [negate] inverts the result.
 */
@Serializable
class FilterCondition(
	val name: String,
	val operator: String,
	val value: JsonElement = JsonNull,
	val negate: Boolean = false
)
