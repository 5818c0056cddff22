package face.liveness;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Encodes pictures for upload as Base64 JPEG (NO_WRAP), and makes transaction ids.
 */
class ImageCodec {
    private static final int QUALITY = 90;

    /**
     * The camera mode the codec is tuned for.
     */
    static int defaultCodec() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    static String newTransactionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String encodeBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scaled down so its longer side is at most size pixels (a size of 0 or less keeps it).
     */
    static String encodeResized(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size <= 0 || longSide <= size) {
            return encodeBase64(bitmap);
        }
        float ratio = (float) size / longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        String encoded = encodeBase64(scaled);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return encoded;
    }

    /**
     * Like encodeResized; with scale on and a percent above 0, the longer side is that fraction
     * of the picture's own instead.
     */
    static String encodeCompressed(Bitmap bitmap, int size, boolean scale, float percent) {
        if (bitmap == null) {
            return null;
        }
        if (scale && percent > 0) {
            size = Math.round(Math.max(bitmap.getWidth(), bitmap.getHeight()) * Math.min(percent, 1f));
        }
        return encodeResized(bitmap, size);
    }
}
