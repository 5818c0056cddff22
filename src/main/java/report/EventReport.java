package report;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

/**
 * Base of the SDK's event reports: collects one event's fields and wraps them, with what the SDK
 * knows of itself, into the report that the log upload sends.
 */
public abstract class EventReport {
    /**
     * The event's fields. The session's threads still write them while the report that holds them
     * is serialised, so each write takes this report's lock, as the serialising does.
     */
    protected JSONObject data = new JSONObject() {
        @Override
        public JSONObject put(String name, Object value) throws JSONException {
            synchronized (EventReport.this) {
                return super.put(name, value);
            }
        }
    };
    /**
     * True while the session's auth has not answered yet.
     */
    protected boolean authInProgress;
    private final Context context;
    private final String event;
    private final String version;

    public EventReport(Context context, String event, String version) {
        this.context = context;
        this.event = event;
        this.version = version;
    }

    public void put(String key, Object value) {
        JsonUtils.putSafely(data, key, value);
    }

    public void setResult(boolean success, String message) {
        put("success", success);
        put("message", message);
    }

    /**
     * The report around the given fields (kept by reference, so later puts show in it); null
     * when there are none.
     */
    public JSONObject buildReport(JSONObject detail) {
        if (detail == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        JsonUtils.putSafely(info, "detail", detail);
        JSONObject report = new JSONObject() {
            @Override
            public String toString() {
                synchronized (EventReport.this) {
                    return super.toString();
                }
            }
        };
        JsonUtils.putSafely(report, "event", event);
        JsonUtils.putSafely(report, "version", version);
        JsonUtils.putSafely(report, "sdk_version_name", getVersionName());
        JsonUtils.putSafely(report, "sdk_info", getSdkInfo());
        JsonUtils.putSafely(report, "last_error", getLastError());
        JsonUtils.putSafely(report, "package", context == null ? null : context.getPackageName());
        JsonUtils.putSafely(report, "time", System.currentTimeMillis());
        JsonUtils.putSafely(report, "info", info);
        return report;
    }

    public JSONObject getReport() {
        return buildReport(data);
    }

    protected abstract String getLastError();

    protected abstract String getSdkInfo();

    protected abstract String getVersionName();
}
