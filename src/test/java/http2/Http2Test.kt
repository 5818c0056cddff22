/*
 * Covers the HTTP/2 Settings store (defaults for unset ids, set, isSet, size and merge) and two
 * small helpers: the no-op frame listener, which skips a data frame's bytes, and the message of a
 * stream reset.
 */
package http2

import buffer.ByteSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Http2Test {
    @Test
    fun settingsKeepSetValuesAndFallBackToDefaults() {
        val settings = Settings()
        // Unset values fall back to defaults: -1 for the header table size, Int.MAX_VALUE for max
        // concurrent streams, 65535 for the initial window, and the caller's default for the max
        // frame size.
        assertEquals(-1, settings.getHeaderTableSize())
        assertEquals(Int.MAX_VALUE, settings.getMaxConcurrentStreams())
        assertEquals(16384, settings.getMaxFrameSize(16384))
        assertEquals(65535, settings.getInitialWindowSize())

        settings[Settings.headerTableSize] = 4096
        // A zero is kept as a set value, not treated as unset.
        settings[Settings.initialWindowSize] = 0
        settings[Settings.size] = 1 // unknown id: discarded
        assertTrue(settings.isSet(Settings.initialWindowSize))
        assertFalse(settings.isSet(Settings.maxFrameSize))
        assertEquals(0, settings.getInitialWindowSize())
        // Only the two known ids are counted: the header table size and the initial window size.
        assertEquals(2, settings.size())

        // merge copies the other store's set values over these ones. 4096 becomes 0, 100 streams
        // is added and the initial window stays 0, which gives 3 entries.
        settings.merge(Settings().set(Settings.headerTableSize, 0).set(Settings.maxConcurrentStreams, 100))
        assertEquals(0, settings.getHeaderTableSize())
        assertEquals(100, settings.getMaxConcurrentStreams())
        assertEquals(0, settings.getInitialWindowSize())
        assertEquals(3, settings.size())
    }

    @Test
    fun noopListenerSkipsTheDataAndResetsCarryTheirCode() {
        var skipped = 0
        val source = object : ByteSource {
            override fun skip(byteCount: Int) {
                skipped += byteCount
            }
        }
        // onData skips all 42 bytes of the frame from the source and returns true.
        assertTrue(FrameListener.noopListener.onData(3, source, 42, false))
        assertEquals(42, skipped)
        assertEquals("stream was reset: CANCEL", StreamResetException(ErrorCode.CANCEL).message)
    }
}
