package util;

import android.hardware.Camera;
import android.os.Build;

import org.json.JSONObject;

/**
 * What the SDK knows of the device: its description and its cameras.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * The device description sent with auth and uploads, as JSON text.
     */
    public static String getInfo() {
        JSONObject info = new JSONObject();
        JsonUtils.putSafely(info, "manufacturer", Build.MANUFACTURER);
        JsonUtils.putSafely(info, "brand", Build.BRAND);
        JsonUtils.putSafely(info, "model", Build.MODEL);
        JsonUtils.putSafely(info, "os", "android");
        JsonUtils.putSafely(info, "osVersion", Build.VERSION.RELEASE);
        JsonUtils.putSafely(info, "sdkInt", Build.VERSION.SDK_INT);
        JsonUtils.putSafely(info, "cameraCount", Camera.getNumberOfCameras());
        return info.toString();
    }

    /**
     * The camera mode used by default: the front camera.
     */
    public static int defaultMode() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The id of the first camera facing as the mode says, or null when the device has none.
     */
    public static Object resolve(int mode) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == mode) {
                return id;
            }
        }
        return null;
    }
}
