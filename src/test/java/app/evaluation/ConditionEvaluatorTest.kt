/*
 * Evaluates JSON conditions with ConditionEvaluator against one fixed attribute object. A
 * condition combines its filters list with filter_operator "and" or "or". A filter names an
 * attribute, an operator and a value. A filter that also carries data_type and its own filters is
 * applied to the entries of an array or object attribute. The three filter strings below are
 * spliced into larger conditions through string templates.
 */
package app.evaluation

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConditionEvaluatorTest {
    private val attributes = json(
        """{"price": 120, "city": "Jakarta", "items": [{"sku": "a"}, {"sku": "b"}], "user": {"tier": "gold"}}"""
    )
    /**
     * price passes because 120 > 100, city passes because Jakarta is in the list, and noCity fails
     * because city is Jakarta, not Medan.
     */
    private val price = """{"name": "price", "operator": "greaterThan", "value": 100}"""
    private val city = """{"name": "city", "operator": "in", "value": ["Bandung", "Jakarta"]}"""
    private val noCity = """{"name": "city", "operator": "is", "value": "Medan"}"""

    private fun json(text: String): JsonObject = Json.parseToJsonElement(text).jsonObject

    private fun evaluate(condition: String) = ConditionEvaluator().evaluate(json(condition), attributes)

    @Test
    fun andNeedsEveryFilterAndOrNeedsOne() {
        assertTrue(evaluate("""{"filter_operator": "and", "filters": [$price, $city]}"""))
        assertFalse(evaluate("""{"filter_operator": "and", "filters": [$price, $noCity]}"""))
        assertTrue(evaluate("""{"filter_operator": "or", "filters": [$noCity, $city]}"""))
        assertFalse(evaluate("""{"filter_operator": "or", "filters": [$noCity]}"""))
        // With no filters key at all, an "and" condition evaluates to true.
        assertTrue(evaluate("""{"filter_operator": "and"}"""))
    }

    @Test
    fun dataTypeFiltersCheckEachEntryOfTheAttribute() {
        // Wraps one filter in an inner condition that has a data_type and an attribute name,
        // inside an outer "and".
        fun nested(dataType: String, name: String, filter: String) = evaluate(
            """{"filter_operator": "and", "filters": [{"filter_operator": "and", "data_type": "$dataType",
               "name": "$name", "filters": [$filter]}]}"""
        )
        // An array attribute passes when one entry matches. Here sku "b" is the second of the two
        // items.
        assertTrue(nested("array", "items", """{"name": "sku", "operator": "is", "value": "b"}"""))
        assertFalse(nested("array", "items", """{"name": "sku", "operator": "is", "value": "c"}"""))
        assertTrue(nested("object", "user", """{"name": "tier", "operator": "is", "value": "gold"}"""))
        // A data_type filter on an attribute that is absent fails, even with the "exists"
        // operator.
        assertFalse(nested("object", "missing", """{"name": "tier", "operator": "exists"}"""))
    }

    @Test
    fun aFilterThatCannotBeDecodedFailsAndIsLoggedAsError() {
        val errors = mutableListOf<Throwable?>()
        // The logger registered under "test" keeps only the throwables of ERROR-level entries.
        LogManager.registerLogger("test", object : Logger {
            override fun log(logLevel: LogLevel, throwable: Throwable?, message: () -> String) {
                if (logLevel == LogLevel.ERROR) errors += throwable
            }
        })
        // A filter with a name but no operator or value cannot be decoded. The whole condition is
        // then false, and exactly one error with a non-null throwable is logged.
        assertFalse(evaluate("""{"filter_operator": "and", "filters": [{"name": "price"}]}"""))
        assertEquals(1, errors.size)
        assertNotNull(errors[0])
    }
}
