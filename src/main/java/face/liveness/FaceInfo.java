package face.liveness;

import android.graphics.RectF;

import org.json.JSONObject;

/**
 * The face the engine found in a frame: its box in frame pixels, the eye and mouth boxes as
 * fractions (0..1) of the frame, and the capture score.
 */
class FaceInfo {
    RectF faceRect;
    RectF mouthRect;
    RectF leftEyeRect;
    RectF rightEyeRect;
    float score;

    static class FaceInfoParser {
        static FaceInfo parse(JSONObject json) {
            FaceInfo info = new FaceInfo();
            info.faceRect = rect(json.optJSONObject("faceRect"));
            info.mouthRect = rect(json.optJSONObject("mouthRect"));
            info.leftEyeRect = rect(json.optJSONObject("leftEyeRect"));
            info.rightEyeRect = rect(json.optJSONObject("rightEyeRect"));
            info.score = (float) json.optDouble("score", 0);
            return info;
        }

        private static RectF rect(JSONObject json) {
            if (json == null) {
                return null;
            }
            return new RectF((float) json.optDouble("left"), (float) json.optDouble("top"),
                    (float) json.optDouble("right"), (float) json.optDouble("bottom"));
        }
    }
}
