/*
 * Puts the static LivenessJNI native calls behind package-level methods. Each method that calls
 * LivenessJNI does so only when g() returns true. Otherwise it returns a fixed fallback: null for
 * strings, arrays and most objects, 0 or false for most numbers and flags, 2 for the queue sizes
 * and worker count, NORMAL for the detect mode, "" for the device model and "error" for the last
 * error. The four looper scale getters do not call g() themselves. Each one fetches and parses the
 * looper config again. LivenessCallback, VerifyHelper and SessionLogSender call into these
 * methods.
 */
package face.liveness;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import device.DeviceUtils;
import region.Region;
import util.DeviceInfo;
import util.JsonUtils;

/**
 * 封装对LivenessJNI原生方法的调用，原生库不可用时返回默认值。
 */
public abstract class DeviceIdentity extends LivenessJNI {

    static long initAssets(AssetManager assetManager) {
        if (g()) {
            return LivenessJNI.Oo0Oo(assetManager);
        }
        return 0;
    }

    static String processFrame(long ref, byte[] nv21, int width, int height, int format) {
        if (g()) {
            return LivenessJNI.oO0ooO(ref, nv21, width, height, format);
        }
        return null;
    }

    /**
     * The isFinished() flag is passed on its own and also picks the user id:
     * LivenessState.getUserId() when finished, an empty string otherwise.
     * LivenessCallback.attachActionResults calls this with the left-eye, right-eye and mouth lists
     * serialized as JSON array text.
     */
    static String runActionCheck(Context context, String leftEyeJson, String rightEyeJson, String mouthJson) {
        if (g()) {
            return LivenessJNI.oOo0oOOOO(leftEyeJson, rightEyeJson, mouthJson, LivenessState.isFinished(), DeviceUtils.getDeviceId(context), LivenessState.isFinished() ? LivenessState.getUserId() : "", DeviceInfo.getInfo());
        }
        return null;
    }

    static String processJsonInput(String input) {
        if (g()) {
            return LivenessJNI.O0OO0oOo(input);
        }
        return null;
    }

    static String encryptParams(String fileName, String suffix, String deviceId, String event, long size, long time) {
        if (g()) {
            return LivenessJNI.Oo0o0(fileName, suffix, deviceId, event, size, time);
        }
        return null;
    }

    /**
     * Called from VerifyHelper.requestVerify. bestImage, nearImage and faceImage must be non-null
     * Base64 text, and riskInfo and warnList non-null, because each is decoded or stringified
     * without a check. Malformed Base64 makes Base64.decode throw IllegalArgumentException, which
     * requestVerify catches.
     */
    static String buildVerifyRequest(String bestImage, String nearImage, String eyeImage, String faceImage, List<String> actionImages, String device, JSONObject riskInfo, JSONArray warnList) {
        if (g()) {
            // A null list is sent as an empty JSON array. eyeImage may be null. The images are
            // Base64-decoded with NO_WRAP, and riskInfo is sent as its toString() bytes.
            if (actionImages == null) {
                actionImages = new ArrayList<String>();
            }
            JSONArray liveJson = new JSONArray();
            // Action images are added as strings, not Base64-decoded like the other images. Two
            // entries reach the native side as one text such as ["a","b"].
            for (String live : actionImages) {
                liveJson.put(live);
            }
            return LivenessJNI.O0o0Oo(Base64.decode(bestImage, Base64.NO_WRAP), Base64.decode(nearImage, Base64.NO_WRAP), eyeImage == null ? null : Base64.decode(eyeImage, Base64.NO_WRAP), Base64.decode(faceImage, Base64.NO_WRAP), liveJson.toString(), device, riskInfo.toString().getBytes(), warnList.toString());
        }
        return null;
    }

    static void releaseHandle(long ref) {
        if (g()) {
            LivenessJNI.OoO(ref);
        }
    }

    /**
     * Passes the constant's name(), for example "NORMAL". getDetectMode turns the native string
     * back into a constant with valueOf.
     */
    static void setDetectMode(LivenessSdk.Difficulty mode) {
        if (g()) {
            LivenessJNI.OoOOO(mode.name());
        }
    }

    /**
     * key, secret, sdkVersion, packageName and deviceId go to the first native call; region and
     * environment go to the second. The second call's flag is forced to true when region equals
     * Region.Singapore's value. For any other region it is regionSingle as given.
     */
    static void setServerConfig(String key, String secret, String sdkVersion, String packageName, String region, String environment, boolean regionSingle, String deviceId) {
        if (g()) {
            LivenessJNI.OoOo0OoO(key, secret, sdkVersion, packageName, deviceId);
            LivenessJNI.oOoOoOo00(region, environment, Region.Singapore.getValue().equals(region) ? true : regionSingle);
        }
    }

    static void setVerbose(boolean debug) {
        if (g()) {
            LivenessJNI.Ooooo(debug);
        }
    }

    static String decodeLicense(String key) {
        if (g()) {
            return LivenessJNI.O0OO0oOo0(key);
        }
        return null;
    }

    static String getSignedMessage(String deviceId, String payload) {
        if (g()) {
            return LivenessJNI.oOo0oO(deviceId, payload);
        }
        return null;
    }

    static boolean isNativeReady() {
        if (g()) {
            return LivenessJNI.OOOOOOooO();
        }
        return false;
    }

    static boolean isEyeTrackingEnabled() {
        if (g()) {
            return LivenessJNI.OOOOOOOooO();
        }
        return false;

    }

    /**
     * Returns null when JsonUtils.isNotEmpty rejects the native string or when parsing throws, so
     * callers must check for null. getDefaultConfig returns an empty object instead.
     */
    static JSONObject getBlinkConfig() {
        if (g()) {
            String json = LivenessJNI.OOooooOOo0o();
            if (JsonUtils.isNotEmpty(json)) {
                try {
                    return new JSONObject(json);
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }


    static String getSdkConfigs() {
        if (g()) {
            return LivenessJNI.oOo0oO0000();
        }
        return null;
    }


    /**
     * NORMAL is returned only when g() is false. A native string that matches no Difficulty
     * constant makes valueOf throw IllegalArgumentException, and a null makes it throw
     * NullPointerException.
     */
    static LivenessSdk.Difficulty getDetectMode() {
        if (g()) {
            return LivenessSdk.Difficulty.valueOf(LivenessJNI.OoOOOo());
        }
        return LivenessSdk.Difficulty.NORMAL;
    }


    static String getRuntimeInfo() {
        if (g()) {
            return LivenessJNI.OoOoOooo();
        }
        return null;
    }


    static int getEyeClosedPictureSize() {
        if (g()) {
            return LivenessJNI.OOooooOOo0();
        }
        return 0;
    }


    static int getBlinkSampleInterval() {
        if (g()) {
            return LivenessJNI.b();
        }
        return 0;
    }


    static int getBlinkWindowMs() {
        if (g()) {
            return LivenessJNI.a();
        }
        return 0;
    }


    /**
     * Has the same null rules as getBlinkConfig. The four looper scale getters below each call
     * this, so each of them parses the JSON again.
     */
    static JSONObject getLooperConfig() {
        if (g()) {
            String json = LivenessJNI.OoOOOoO00();
            if (JsonUtils.isNotEmpty(json)) {
                try {
                    return new JSONObject(json);
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }


    static int getSampleWindowMaxSize() {
        if (g()) {
            return LivenessJNI.f();
        }
        return 0;
    }


    static int getSampleWindowMinSize() {
        if (g()) {
            return LivenessJNI.e();
        }
        return 0;
    }


    static String getDeviceModel() {
        if (g()) {
            return LivenessJNI.OOooO();
        }
        return "";
    }


    static int getMouthSampleInterval() {
        if (g()) {
            return LivenessJNI.d();
        }
        return 0;
    }


    static int getMouthWindowMs() {
        if (g()) {
            return LivenessJNI.c();
        }
        return 0;
    }


    static int getDefaultPictureSize() {
        if (g()) {
            return LivenessJNI.OOooooO();
        }
        return 0;
    }


    /**
     * Unlike the size getters, the queue sizes and the worker count fall back to 2, not 0.
     */
    static int getResultQueueSize() {
        if (g()) {
            return LivenessJNI.q1();
        }
        return 2;
    }


    static int getWorkerCount() {
        if (g()) {
            return LivenessJNI.t();
        }
        return 2;
    }


    static int getPrepareWaitMs() {
        if (g()) {
            return LivenessJNI.OoOOOoO();
        }
        return 0;
    }


    public static float[] getLandmarkPoints() {
        if (g()) {
            return LivenessJNI.OOooooO0();
        }
        return null;
    }


    static int getFrameQueueSize() {
        if (g()) {
            return LivenessJNI.q2();
        }
        return 2;
    }

    static boolean isFaceDetectEnabled() {
        if (g()) {
            return LivenessJNI.OOooooOOo0oOo();
        }
        return false;
    }

    static boolean isBlinkEnabled() {
        if (g()) {
            return LivenessJNI.OOOooOo();
        }
        return false;
    }


    static boolean isSaveImageEnabled() {
        if (g()) {
            return LivenessJNI.O0o0o0();
        }
        return false;
    }


    static boolean isMouthEnabled() {
        if (g()) {
            return LivenessJNI.OOOooO();
        }
        return false;
    }


    static boolean isEyeCheckEnabled() {
        if (g()) {
            return LivenessJNI.OOOooOo0();
        }
        return false;
    }


    /**
     * A null config and a missing key both give false, since optBoolean defaults to false.
     */
    static boolean isLooperScaleNearImage() {
        JSONObject config = getLooperConfig();
        if (config == null) {
            return false;
        }
        return config.optBoolean("looperScaleNearImage");
    }


    /**
     * Returns -1 only when there is no config. When the config lacks the key or holds a
     * non-number, optDouble gives NaN, so callers can see NaN rather than -1.
     */
    static float getLooperScaleFarPercent() {
        JSONObject config = getLooperConfig();
        if (config == null) {
            return -1;
        }
        return (float) config.optDouble("looperScaleFarPercent");
    }


    static boolean isLooperScaleFarImage() {
        JSONObject config = getLooperConfig();
        if (config == null) {
            return false;
        }
        return config.optBoolean("looperScaleFarImage");
    }


    /**
     * Has the same rules as getLooperScaleFarPercent: -1 with no config, NaN when the key is
     * absent.
     */
    static float getLooperScaleNearPercent() {
        JSONObject config = getLooperConfig();
        if (config == null) {
            return -1;
        }
        return (float) config.optDouble("looperScaleNearPercent");
    }

    /**
     * 通过JNI获取配置，失败时返回空对象
     */
    static JSONObject getDefaultConfig() {
        // Unlike getBlinkConfig, this never returns null. Failure gives an empty JSONObject.
        if (g()) {
            try {
                return new JSONObject(LivenessJNI.O0o00());
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    static String getLastError() {
        if (g()) {
            return LivenessJNI.O0oO();
        }
        return "error";
    }

    /**
     * Has an empty body, so SessionLogSender.resetAndSend calling it has no effect. clearState
     * below is empty too.
     */
    static void resetState() {
    }

    static void clearState() {
    }

    static boolean isAuthorized() {
        if (g()) {
            return LivenessJNI.OOOooO1();
        }
        return false;
    }

    /**
     * The DataVisor settings cached from the last auth, as JSON {a, b, c, d}; null when none.
     */
    static String getCachedAuthJson() {
        if (g()) {
            return LivenessJNI.getCachedAuthJson();
        }
        return null;
    }

    static boolean isSkipped() {
        if (g()) {
            return LivenessJNI.isSkipped();
        }
        return false;
    }

    static boolean isRemoteSuccess() {
        if (g()) {
            return LivenessJNI.OOoooOO();
        }
        return false;
    }
}
