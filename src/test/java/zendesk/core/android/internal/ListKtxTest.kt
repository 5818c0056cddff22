/*
 * Checks that replace swaps every element matching the predicate, and that replaceOrAppend does
 * the same but appends the value when nothing matches, including on an empty list.
 */
package zendesk.core.android.internal

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListKtxTest {
    @Test
    fun replaceEveryMatchOrAppendWhenNoneMatches() {
        val list = listOf(1, 2, 1)
        assertEquals(listOf(9, 2, 9), list.replace(9) { it == 1 })
        assertEquals(listOf(9, 2, 9), list.replaceOrAppend(9) { it == 1 })
        assertEquals(listOf(1, 2, 1, 9), list.replaceOrAppend(9) { it == 5 })
        assertEquals(listOf(9), emptyList<Int>().replaceOrAppend(9) { true })
    }
}
