/*
 * Builds a risk report through RiskInfoBuilder, merges the subclass's extra entries into its
 * info.detail object, and uploads the JSON text as one file through TaskBase.upload. Subclasses
 * supply the context, event name, version, file suffix and encrypted file parameters. The cache is
 * cleared only after a successful upload, so a failed one leaves it in place.
 */
package info;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import device.DeviceUtils;
import risk.RiskInfoBuilder;
import service.TaskBase;

/**
 * The risk-info upload: the device's risk details with the subclass's extra info, sent as one
 * file.
 */
public abstract class InfoProvider extends TaskBase {

    public abstract Context getContext();

    public abstract void clearCache();

    public abstract String getFileSuffix();

    public abstract String encrypt(String fileName, String suffix, String deviceId, String event, long size, long time);

    public abstract String getEventName();

    public abstract Map getExtraInfo();

    public abstract String getVersion();

    @Override
    protected boolean run() throws Exception {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        JSONObject report = new RiskInfoBuilder(context, getEventName(), getVersion()).build();
        JSONObject detail = report.getJSONObject("info").getJSONObject("detail");
        Map extra = getExtraInfo();
        if (extra != null) {
            for (Object key : extra.keySet()) {
                // Keys go through String.valueOf, so a null key becomes "null"; an extra entry
                // replaces a detail entry with the same name.
                detail.put(String.valueOf(key), extra.get(key));
            }
        }
        String deviceId = DeviceUtils.getDeviceId(context);
        byte[] body = report.toString().getBytes(StandardCharsets.UTF_8);
        String fileName = getEventName().toLowerCase() + "_" + System.currentTimeMillis() + getFileSuffix();
        // The time passed here is read again after the file name was built, so it can be later
        // than the name's timestamp.
        String params = encrypt(fileName, getFileSuffix(), deviceId, getEventName(), body.length, System.currentTimeMillis());
        boolean uploaded = upload(fileName, params, null, body);
        if (uploaded) {
            clearCache();
        }
        return uploaded;
    }
}
