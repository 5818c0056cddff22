/*
 * toHexId turns a NumericId into lowercase hex, left-padded with zeros to 32 characters: 255 gives
 * 30 zeros followed by "ff". A 33-digit value is kept whole without truncation, and any other
 * IdValue gives an empty string.
 */
package app.identity

import app.ids.IdValue
import app.numeric.NumericId
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HexIdFormatterTest {
    @Test
    fun numericIdsBecomePaddedHexOthersEmpty() {
        assertEquals("0".repeat(30) + "ff", NumericId(BigInteger.valueOf(255)).toHexId())
        assertEquals("f".repeat(33), NumericId(BigInteger("f".repeat(33), 16)).toHexId())
        assertEquals("", object : IdValue {}.toHexId())
    }
}
