package app.filters

import app.conditions.FilterCondition
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/** Checks one [FilterCondition] against the tracked event attributes. */
class FilterEvaluator(private val condition: FilterCondition) {

	/** An absent attribute passes only a negated filter; an unknown operator fails. */
	fun evaluate(attributes: JsonObject): Boolean {
		val attribute = attributes[condition.name]
		val result = attribute != null && when (condition.operator) {
			"exists" -> true
			"is" -> matches(attribute, condition.value)
			"in" -> (condition.value as? JsonArray)?.any { matches(attribute, it) } ?: false
			"greaterThan" -> compare(attribute, condition.value)?.let { it > 0 } ?: false
			"lessThan" -> compare(attribute, condition.value)?.let { it < 0 } ?: false
			else -> false
		}
		return result != condition.negate
	}

	// Numbers compare by value (5 matches 5.0), other primitives by their text.
	private fun matches(attribute: JsonElement, expected: JsonElement): Boolean {
		if (attribute !is JsonPrimitive || expected !is JsonPrimitive) return attribute == expected
		return compare(attribute, expected)?.let { it == 0 } ?: (attribute.content == expected.content)
	}

	private fun compare(attribute: JsonElement, expected: JsonElement): Int? {
		val actual = (attribute as? JsonPrimitive)?.doubleOrNull ?: return null
		val limit = (expected as? JsonPrimitive)?.doubleOrNull ?: return null
		return actual.compareTo(limit)
	}
}
