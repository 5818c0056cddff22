/*
 * A YuvImage that also stores a long timestamp passed in by its creator and returns it unchanged
 * from getTimestamp.
 */
package face.liveness;

import android.graphics.YuvImage;

/**
 * A {@code YuvImage} carrying a timestamp.
 */
class TimestampedYuvImage extends YuvImage {

    private final long timestamp;

    /**
     * All other arguments go straight to the YuvImage constructor.
     */
    public TimestampedYuvImage(byte[] yuv, int format, int width, int height, int[] strides, long timestamp) {
        super(yuv, format, width, height, strides);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
