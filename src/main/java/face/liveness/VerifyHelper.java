package face.liveness;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import model.VerifyResponse;
import util.DeviceInfo;
import util.JsonUtils;

abstract class VerifyHelper {
    /**
     * Never returns null. An exception before detectionResult is assigned leaves a new default
     * VerifyResponse. A parsed but unsuccessful result is returned as is.
     */
    static VerifyResponse requestVerify(String bestImageBase64, String pictureBase64, String deltaBase64, String preCaptureBase64, List<String> actionBase64List, final JSONObject actualConfig, final JSONArray prepareProcessors) {
        String result;
        VerifyResponse detectionResult = null;
        try {
            result = DeviceIdentity.buildVerifyRequest(bestImageBase64, pictureBase64, deltaBase64, preCaptureBase64, actionBase64List, DeviceInfo.getInfo(), actualConfig, prepareProcessors);
            detectionResult = JsonUtils.fromJson(result, VerifyResponse.class);
            if (detectionResult.success) {
                return detectionResult;
            }
        } catch (Exception ignored) {}

        if (detectionResult == null) {
            detectionResult = new VerifyResponse();
        }
        return detectionResult;
    }
    static String encodeVideoData(byte[] data, String executeMethod) {
        try {
            // Once LivenessState.isFinished(), an empty string is passed instead of executeMethod.
            // Any exception yields null.
            return LivenessJNI.O0o0Oo0(data, LivenessState.isFinished() ? "" : executeMethod);
        } catch (Exception ignored) {
            return null;
        }
    }
    /**
     * Reads the file named by LivenessState.extraValue in the app files directory. Returns null
     * when the context, the name or the file is missing.
     */
    static byte[] readVideoFile(Context context) {
        if (context == null || LivenessState.extraValue == null) {
            return null;
        }
        File file = new File(context.getFilesDir() + File.separator + LivenessState.extraValue);
        if (!file.exists()) {
            return null;
        }
        byte[] data = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
        } catch (Exception ignored) {
        }
        // The file is deleted even if reading failed, so a second call returns null.
        try {
            file.delete();
        } catch (Exception ignored) {}
        return data;
    }
}
