package http2

/**
 * Setting values keyed by id, with a bitfield tracking which ids are set.
 */
class Settings constructor() {
    /**
     * Bitfield of which flags have values.
     */
    private var presenceFlags = 0

    /**
     * Indexed directly by setting id, so ids must be in 0 until size.
     */
    private val values = IntArray(size)

    companion object {
        /** Number of setting slots. */
        const val size = 10

        /** Header table size setting id. */
        const val headerTableSize = 1

        /**
         * Maximum number of concurrent streams setting id.
         */
        const val maxConcurrentStreams = 4

        /**
         * Maximum frame size setting id.
         */
        const val maxFrameSize = 5

        /** Initial window size setting id. */
        const val initialWindowSize = 7

    }

    /**
     * An id never set reads as 0, so use isSet to tell a stored 0 from an absent value. Ids
     * outside 0 until size throw.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    /**
     * Ids 0 to 9 fit in the Int bitfield. For example, id 4 tests bit 0x10.
     */
    fun isSet(id: Int) = presenceFlags and (1 shl id) != 0

    /* Returns the number of values set. */
    fun size() = Integer.bitCount(presenceFlags)

    operator fun set(id: Int, value: Int): Settings {
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }

        // Setting the same id twice keeps one presence bit and the last value.
        presenceFlags = presenceFlags or (1 shl id)
        values[id] = value
        return this
    }

    /** Writes `other` into these settings, overwriting the values that `other` has set. */
    fun merge(other: Settings) {
        // Ids not set in other keep their current value and presence here.
        for (i in 0 until size) {
            if (!other.isSet(i)) continue
            set(i, other[i])
        }
    }


    /**
     * Returns -1 when the value is not set.
     */
    fun getHeaderTableSize(): Int {
        return if (presenceFlags and (1 shl headerTableSize) != 0)
            values[headerTableSize]
        else
            -1
    }

    /**
     * Returns Integer.MAX_VALUE when the value is not set.
     */
    fun getMaxConcurrentStreams(): Int {
        return if (presenceFlags and (1 shl maxConcurrentStreams) != 0)
            values[maxConcurrentStreams]
        else
            Integer.MAX_VALUE
    }

    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (presenceFlags and (1 shl maxFrameSize) != 0)
            values[maxFrameSize]
        else
            defaultValue
    }

    /**
     * Returns 65535 when the value is not set.
     */
    fun getInitialWindowSize(): Int {
        return if (presenceFlags and (1 shl initialWindowSize) != 0)
            values[initialWindowSize]
        else
            65535
    }

}
