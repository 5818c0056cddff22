/*
 * Receives decoded HTTP/2 frames per stream id: data, stream resets, request headers and response
 * headers. The companion holds a listener that accepts every frame and keeps nothing.
 */
package http2

import buffer.ByteSource

interface FrameListener {
    fun onData(streamId: Int, source: ByteSource, length: Int, inFinished: Boolean): Boolean

    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    fun onRequestHeaders(streamId: Int, requestHeaders: List<*>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean

    companion object {
        @JvmField
        val noopListener: FrameListener = object : FrameListener {
            // Skips exactly length bytes so the source stays aligned for whatever is read next,
            // then accepts.
            override fun onData(streamId: Int, source: ByteSource, length: Int,
                                inFinished: Boolean): Boolean {
                // Discard the data.
                source.skip(length)
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {
                // Do nothing
            }

            // Both header callbacks accept unconditionally and leave the list's element type
            // unchecked.
            override fun onRequestHeaders(streamId: Int,
                                          requestHeaders: List<*>) = true

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<*>,
                                           inFinished: Boolean) = true
        }
    }
}
