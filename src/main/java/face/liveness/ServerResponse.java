/*
 * Parses one JSON reply from the detector into fields. code, curStage and faceInfo are read with
 * getString, which throws when a key is missing, and the single outer catch then leaves all later
 * fields at their defaults. The remaining keys are optional and have fallbacks. The parsed object
 * is kept in responseJson, where LivenessReport reads its log.
 */
package face.liveness;

import android.text.TextUtils;

import stage.FrameStep;
import org.json.JSONObject;

class ServerResponse
{
    public LivenessDetector.DetectCode resultCode;
    public FrameStep curStage;
    public FaceInfo faceInfo;
    public boolean snapshot;
    public String snapshotName;
    public boolean eyeClosed;
    public double blinkCaptureScore;
    String debugInfo;
    int compressCost;
    int modelCost;
    boolean frontal;
    JSONObject responseJson;
    
    public void parseResponse(final String json) {
        try {
            this.responseJson = new JSONObject(json);
            final String code = this.responseJson.getString("code");
            if (!TextUtils.isEmpty(code)) {
                try {
                    // An unknown code leaves resultCode null without stopping the parse.
                    this.resultCode = LivenessDetector.DetectCode.valueOf(code);
                }
                catch (Exception ex) {}
            }
            this.curStage = FrameStep.valueOf(this.responseJson.getString("curStage"));
            // An empty faceInfo string means no face and leaves faceInfo null.
            if (!this.responseJson.getString("faceInfo").equals("")) {
                this.faceInfo = FaceInfo.FaceInfoParser.parse(new JSONObject(this.responseJson.getString("faceInfo")));
            }
            this.debugInfo = this.responseJson.optString("debugInfo", "No debug info found");
            this.snapshot = this.responseJson.optBoolean("snapshot", false);
            this.frontal = this.responseJson.optBoolean("isFrontal");
            // The default is the lowercase code name, or "null" when the code was unknown or
            // empty.
            this.snapshotName = this.responseJson.optString("snapshotName", String.valueOf(this.resultCode).toLowerCase());
            this.eyeClosed = this.responseJson.optBoolean("isEyeClosed");
            this.blinkCaptureScore = this.responseJson.optDouble("blinkCaptureScore", 0.0);
        }
        catch (Exception ex2) {}
    }
}
