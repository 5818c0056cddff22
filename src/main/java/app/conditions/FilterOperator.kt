package app.conditions

/** How the filters of a campaign condition combine, as its `filter_operator` names it. */
enum class FilterOperator(private val value: String) {
	OR("or"),
	AND("and");

	fun value(): String = value
}
