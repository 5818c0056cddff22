package app.evaluation

import app.json.asJsonArray
import app.json.asJsonObject
import app.json.asJsonPrimitive
import app.filters.FilterEvaluator
import app.filters.JsonCodec
import app.conditions.FilterCondition
import app.conditions.FilterOperator
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

class ConditionEvaluator {
	private val tag = "ConditionEvaluator_${ConditionEvaluator::class.java.simpleName}"

	/**
	 * Evaluates a single campaign filter. If the filter has a data type, the tracked event
	 * attribute named by the filter is collected as an object or an array and each of its
	 * entries is evaluated against the filter. If the data type is not present then the filter
	 * is evaluated directly against the tracked event attributes.
	 *
	 * @param campaignFilter The [JsonObject] campaign filter.
	 * @param trackedEventAttribute The [JsonObject] tracked event attribute.
	 * @return [Boolean] returns true if the filter is passed, false otherwise.
	 */
	private fun evaluateFilters(
		campaignFilter: JsonObject,
		trackedEventAttribute: JsonObject
	): Boolean {
		LogManager.log {
			"$tag evaluateFilters(): campaignFilter = $campaignFilter," +
					" trackedEventAttribute = $trackedEventAttribute"
		}

		// A data_type filter is checked against each entry of the named attribute and passes if
		// any one entry passes.
		if (campaignFilter.containsKey("data_type")) {
			val dataType = campaignFilter["data_type"]?.asJsonPrimitive()?.content
			val attribute = campaignFilter["name"]?.asJsonPrimitive()?.content

			var dataSet = JsonArray(emptyList())
			// A missing name or missing attribute leaves the set empty, so the filter fails.
			if (attribute != null && trackedEventAttribute.containsKey(attribute)) {
				// An object attribute is wrapped in a one-element array so both data types share
				// the loop below.
				if (dataType == "object") {
					trackedEventAttribute[attribute]?.asJsonObject()?.let {
						dataSet = JsonArray(dataSet + it)
					}
				} else {
					trackedEventAttribute[attribute]?.let {
						dataSet = it.asJsonArray()
					}
				}
			}

			JsonArray(dataSet.toList()).forEach {
				if (evaluate(campaignFilter, it.asJsonObject())) {
					LogManager.log { "$tag evaluateFilters(): success" }
					return true
				}
			}
			LogManager.log { "$tag evaluateFilters(): failed, no matching attribute" }
			return false
		} else {
			return evaluate(campaignFilter, trackedEventAttribute)
		}
	}

	/**
	 * Evaluates every filter of the campaign filter condition. Filters that carry their own
	 * operator are evaluated as nested conditions, the others are decoded and evaluated
	 * directly. The results are combined using the condition's filter operator: an OR condition
	 * succeeds on the first passing filter, an AND condition fails on the first failing one.
	 *
	 * @param campaignFilterCondition The [JsonObject] campaign filter condition.
	 * @param trackedEventAttributes The [JsonObject] tracked event attributes.
	 * @return [Boolean] returns true if the filter is passed or no filters are present, false
	 * otherwise or if the evaluation fails.
	 */
	internal fun evaluate(
		campaignFilterCondition: JsonObject,
		trackedEventAttributes: JsonObject
	): Boolean {
		LogManager.log {
			"$tag evaluate(): campaignFilterCondition = $campaignFilterCondition," +
					" trackedEventAttributes = $trackedEventAttributes"
		}
		return try {
			val campaignFilters =
				campaignFilterCondition["filters"]?.asJsonArray()
					?: run {
						LogManager.log { "$tag evaluate(): no campaign filter available" }
						// Returns from evaluate() itself: a condition without a filters array
						// passes.
						return true
					}
			var evaluationSuccess = false
			for (filter in campaignFilters) {
				val condition = filter.asJsonObject()
				// Entries carrying their own filter_operator recurse as nested conditions; plain
				// entries are decoded into a FilterCondition.
				evaluationSuccess = if (condition.containsKey("filter_operator")) {
					evaluateFilters(condition, trackedEventAttributes)
				} else {
					val filterCondition = JsonCodec.decode(FilterCondition.serializer(), condition)
					FilterEvaluator(filterCondition).evaluate(trackedEventAttributes)
				}
				// With any operator other than OR or AND there is no early exit, and the last
				// filter's result decides.
				val operator =
					campaignFilterCondition["filter_operator"]?.asJsonPrimitive()?.content
				if (operator == FilterOperator.OR.value() && evaluationSuccess) {
					LogManager.log { "$tag evaluate(): success for OR condition" }
					return true
				}
				if (operator == FilterOperator.AND.value() && !evaluationSuccess) {
					LogManager.log { "$tag evaluate(): Failure for AND condition" }
					return false
				}
			}
			LogManager.log { "$tag evaluate(): evaluation success? ${campaignFilters.size == 0 || evaluationSuccess}" }
			// An empty filters array passes; after a full loop, OR means every filter failed
			// (false) and AND means every filter passed (true).
			return campaignFilters.size == 0 || evaluationSuccess
		} catch (throwable: Throwable) {
			// A decode or cast failure fails this condition instead of propagating to the caller.
			LogManager.log(LogLevel.ERROR, throwable) { "$tag evaluate(): " }
			false
		}
	}
}
