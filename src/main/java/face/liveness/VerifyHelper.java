/*
 * Holds the static steps around verification and the recorded video. requestVerify sends the
 * images through DeviceIdentity.buildVerifyRequest and parses the reply into a VerifyResponse.
 * readVideoFile loads the file named by LivenessState.extraValue from the app's files directory,
 * and encodeVideoData turns its bytes into the value LivenessCallback stores as video_id. Each
 * step swallows exceptions and returns null or a default response.
 */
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
    static VerifyResponse requestVerify(String bestImageBase64, String nearImageBase64, String eyeImageBase64, String faceImageBase64, List<String> actionBase64List, final JSONObject riskInfo, final JSONArray warnList) {
        String result;
        VerifyResponse detectionResult = null;
        try {
            result = DeviceIdentity.buildVerifyRequest(bestImageBase64, nearImageBase64, eyeImageBase64, faceImageBase64, actionBase64List, DeviceInfo.getInfo(), riskInfo, warnList);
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
    static String encodeVideoData(byte[] data, String failedReason) {
        try {
            // Once LivenessState.isFinished(), an empty string is passed instead of failedReason.
            // Any exception yields null.
            return LivenessJNI.O0o0Oo0(data, LivenessState.isFinished() ? "" : failedReason);
        } catch (Exception ignored) {
            return null;
        }
    }
    static byte[] readVideoFile(Context context) {
        if (context == null || LivenessState.extraValue == null) {
            return null;
        }
        // extraValue is used as a name relative to the files directory, so "v.mp4" gives
        // filesDir/v.mp4.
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
        // Deletion is attempted even when reading threw. In that case the method returns null and
        // the recording is still removed.
        try {
            file.delete();
        } catch (Exception ignored) {}
        return data;
    }
}
