package log;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import device.DeviceUtils;
import service.TaskBase;
import util.JsonUtils;

/**
 * The session log upload: the report under its event name, with the debug snapshots and what
 * the subclass adds, signed and sent as one file.
 */
public abstract class LivenessCallbackBase extends TaskBase {
    /**
     * The event name of the report being sent; the report sits under this key.
     */
    protected String eventKey;
    private String report;

    public abstract boolean isEnabled();

    public abstract Context getContext();

    public abstract JSONArray getLandmarkList();

    public abstract void clearCache();

    public abstract String getFileSuffix();

    public abstract String signPayload(String deviceId, String payload);

    public abstract String encryptFileParams(String fileName, String suffix, String deviceId, String event, long size, long time);

    /**
     * Sends the report (JSON text) on the calling thread.
     */
    public void submit(String report) {
        this.report = report;
        execute();
    }

    @Override
    protected boolean run() throws Exception {
        if (report == null || !isEnabled()) {
            return false;
        }
        JSONObject event = new JSONObject(report);
        eventKey = event.optString("event", "event");
        JSONObject payload = new JSONObject();
        payload.put(eventKey, event);
        appendEyeLists(payload);
        attachActionResults(payload);
        String deviceId = DeviceUtils.getDeviceId(getContext());
        byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
        String fileName = eventKey.toLowerCase() + "_" + System.currentTimeMillis() + getFileSuffix();
        String params = encryptFileParams(fileName, getFileSuffix(), deviceId, eventKey, body.length, System.currentTimeMillis());
        return upload(fileName, params, signPayload(deviceId, payload.toString()), body);
    }

    protected void appendEyeLists(JSONObject detail) {
        JsonUtils.putValue(detail, "landmarkList", getLandmarkList());
    }

    protected void attachActionResults(JSONObject detail) {
    }

    protected boolean isActionUploadEnabled() {
        return isEnabled();
    }
}
