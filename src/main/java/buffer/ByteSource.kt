package buffer

/** A source of frame bytes that FrameListener reads from or skips. */
interface ByteSource {
    fun skip(byteCount: Int)
}
