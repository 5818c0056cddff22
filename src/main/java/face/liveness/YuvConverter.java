package face.liveness;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.hardware.Camera;

import util.DeviceInfo;

/**
 * Turns the camera's NV21 frames into pictures: the pixels the engine reads and the upright
 * bitmaps the uploads encode.
 */
class YuvConverter {

    /**
     * The frame for the engine: RGBA bytes (Bitmap ARGB_8888 order), kept at full size before
     * prepare and scaled to threshold percent after, with the camera's rotation and the
     * conversion time in ms (compressCost).
     */
    static FrameData convert(TimestampedYuvImage image, boolean prepared, int threshold) {
        long start = System.currentTimeMillis();
        int percent = prepared ? Math.max(1, Math.min(threshold, 100)) : 100;
        int width = Math.max(1, image.getWidth() * percent / 100);
        int height = Math.max(1, image.getHeight() * percent / 100);
        int[] colors = toArgb(image, width, height);
        byte[] data = new byte[width * height * 4];
        for (int i = 0; i < colors.length; i++) {
            int c = colors[i];
            data[i * 4] = (byte) (c >> 16);
            data[i * 4 + 1] = (byte) (c >> 8);
            data[i * 4 + 2] = (byte) c;
            data[i * 4 + 3] = (byte) (c >>> 24);
        }
        FrameData frame = new FrameData(data, width, height, image.getTimestamp());
        frame.yuv = image;
        frame.rotation = cameraRotation();
        frame.compressCost = (int) (System.currentTimeMillis() - start);
        return frame;
    }

    static Bitmap toBitmap(YuvImage yuv, int rotation) {
        return rotate(yuv, yuv.getWidth(), yuv.getHeight(), rotation);
    }

    /**
     * The risk picture: upright at half size.
     */
    static Bitmap toRiskBitmap(YuvImage yuv, int rotation) {
        return rotate(yuv, Math.max(1, yuv.getWidth() / 2), Math.max(1, yuv.getHeight() / 2), rotation);
    }

    private static Bitmap rotate(YuvImage yuv, int width, int height, int rotation) {
        Bitmap bitmap = Bitmap.createBitmap(toArgb(yuv, width, height), width, height, Bitmap.Config.ARGB_8888);
        if (rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The orientation of the camera in use, 0 when there is none.
     */
    private static int cameraRotation() {
        Object id = DeviceInfo.resolve(LivenessSdk.getDefaultMode());
        if (id == null) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo((Integer) id, info);
        return info.orientation;
    }

    /**
     * NV21 to ARGB colours, sampled (nearest pixel) to the given size.
     */
    private static int[] toArgb(YuvImage yuv, int width, int height) {
        byte[] nv21 = yuv.getYuvData();
        int srcWidth = yuv.getWidth();
        int srcHeight = yuv.getHeight();
        int frameSize = srcWidth * srcHeight;
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            int sy = y * srcHeight / height;
            for (int x = 0; x < width; x++) {
                int sx = x * srcWidth / width;
                int luma = (nv21[sy * srcWidth + sx] & 0xFF) - 16;
                int uv = frameSize + (sy >> 1) * srcWidth + (sx & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                int c = 1192 * Math.max(luma, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                colors[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return colors;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
