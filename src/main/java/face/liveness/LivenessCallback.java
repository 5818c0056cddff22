/*
 * Supplies the liveness parts of a LivenessCallbackBase log upload. These are an enable flag from
 * ConfigStore, the warn list and list clearing from LogBuffer, a file suffix, and signing and
 * parameter encryption through DeviceIdentity. When a report is built, the eye and mouth sample
 * lists are added. attachActionResults then writes a video id into detail[eventKey].info.detail,
 * along with the file id from the native action check when the lists have entries.
 */
package face.liveness;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import action.ActionResult;
import log.LivenessCallbackBase;
import util.ConfigStore;
import util.JsonUtils;

class LivenessCallback extends LivenessCallbackBase {
    Context context;

    public LivenessCallback(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        String enabled = ConfigStore.get(getContext(), "l");

        // A missing or empty value means enabled. Anything else goes through Boolean.parseBoolean,
        // so "TRUE" enables and "yes" or "1" disables.
        if (enabled == null || TextUtils.isEmpty(enabled)) {
            return true;
        }

        return Boolean.parseBoolean(enabled);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public JSONArray getLandmarkList() {
        return LogBuffer.getWarnList();
    }

    @Override
    public void clearCache() {
        LogBuffer.clearLists();
    }

    @Override
    public String getFileSuffix() {
        return ".livelg";
    }

    @Override
    public String signPayload(String deviceId, String payload) {
        return DeviceIdentity.getSignedMessage(deviceId, payload);
    }

    @Override
    public String encryptFileParams(String fileName, String suffix, String deviceId, String event, long size, long time) {
        return DeviceIdentity.encryptParams(fileName, suffix, deviceId, event, size, time);
    }

    @Override
    protected void appendEyeLists(JSONObject detail) {
        super.appendEyeLists(detail);
        if (DeviceIdentity.isEyeTrackingEnabled() && isActionUploadEnabled()) {
            // The keys map as pictureList to leftEyeList, videoList to rightEyeList and extraList
            // to mouthList. attachActionResults reads the same three keys back.
            JsonUtils.putValue(detail, "leftEyeList", LogBuffer.pictureList);
            JsonUtils.putValue(detail, "rightEyeList", LogBuffer.videoList);
            JsonUtils.putValue(detail, "mouthList", LogBuffer.extraList);
        }
    }

    @Override
    protected void attachActionResults(JSONObject detail) {
        super.attachActionResults(detail);
        try {
            long startTime = System.currentTimeMillis();
            // readVideoFile tries to delete the file after reading it, so a given recording is
            // normally attached to one report.
            byte[] videoData = VerifyHelper.readVideoFile(context);

            if (videoData != null) {
                // If eventKey, info or detail is missing, the chained call throws and the catch
                // below drops all video fields. failed_reason is read only while the session is
                // not finished.
                JSONObject detailObject = detail.optJSONObject(eventKey).optJSONObject("info").optJSONObject("detail");
                String video_id = VerifyHelper.encodeVideoData(videoData, LivenessState.isFinished() ? "" : detailObject.getString("failed_reason"));
                JsonUtils.putValue(detailObject, "video_id", video_id);
                JsonUtils.putValue(detailObject, "video_byte_count", videoData.length);
                JsonUtils.putValue(detailObject, "upload_video_cost", System.currentTimeMillis() - startTime);
            }
        } catch (Exception ignored) {
        }
        if (DeviceIdentity.isEyeTrackingEnabled() && isActionUploadEnabled()) {
            JSONArray leftEyeList = detail.optJSONArray("leftEyeList");
            if (leftEyeList == null) {
                leftEyeList = new JSONArray();
            }

            JSONArray rightEyeList = detail.optJSONArray("rightEyeList");
            if (rightEyeList == null) {
                rightEyeList = new JSONArray();
            }

            JSONArray mouthList = detail.optJSONArray("mouthList");
            if (mouthList == null) {
                mouthList = new JSONArray();
            }

            // The native action check runs only if at least one list has entries; a missing list
            // counts as an empty array.
            if (leftEyeList.length() + rightEyeList.length() + mouthList.length() > 0) {
                String result = DeviceIdentity.runActionCheck(getContext(), leftEyeList.toString(), rightEyeList.toString(), mouthList.toString());
                if (JsonUtils.isNotEmpty(result)) {
                    ActionResult actionResult = JsonUtils.fromJson(result, ActionResult.class);
                    if (actionResult.success && JsonUtils.isNotEmpty(actionResult.result)) {
                        try {
                            JSONObject resultObject = new JSONObject(actionResult.result);
                            // Only a successful result with a non-empty result string gets here.
                            // Its fileId is stored as action_pictures_file_id in the same nested
                            // detail object that the video fields go into.
                            String action_pictures_file_id = JsonUtils.getString(resultObject, "fileId");
                            JSONObject actionStage = detail.optJSONObject(eventKey);
                            JSONObject info = actionStage.optJSONObject("info");
                            JSONObject detailObject = info.optJSONObject("detail");
                            detailObject.putOpt("action_pictures_file_id", action_pictures_file_id);
                            info.putOpt("detail", detailObject);
                            actionStage.putOpt("info", info);
                            detail.putOpt(eventKey, actionStage);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        }
    }
}
