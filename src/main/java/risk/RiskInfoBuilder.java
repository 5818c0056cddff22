/*
 * Builds a risk event for the device on the calling thread. It notes whether the hardware or
 * fingerprint looks like an emulator and whether an su binary exists, and adds the time zone.
 * Given a context, it also adds the app's package, its debuggable flag and whether ADB is on.
 * These details go into info.detail, beside the event name, the version and the build time.
 */
package risk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import util.DeviceInfo;
import util.JsonUtils;

/**
 * Collects the device's risk details (emulator, root, debugging) into an event
 * {event, version, time, info: {detail}}.
 */
public class RiskInfoBuilder {
    private final Context context;
    private final String event;
    private final String version;

    public RiskInfoBuilder(Context context, String event, String version) {
        this.context = context;
        this.event = event;
        this.version = version;
    }

    public JSONObject build() {
        JSONObject detail = new JSONObject();
        try {
            // If turning the device info into JSON throws a JSONException, the "device" key is
            // left out and the build goes on.
            detail.put("device", new JSONObject(DeviceInfo.getInfo()));
        } catch (JSONException ignored) {
        }
        // True when any one test matches: the fingerprint starts with "generic" or contains
        // "robolectric", or the hardware is "goldfish" or "ranchu".
        JsonUtils.putSafely(detail, "emulator", Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("robolectric") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE));
        // Checks only these two paths for an su binary.
        JsonUtils.putSafely(detail, "rooted", new File("/system/xbin/su").exists() || new File("/system/bin/su").exists());
        JsonUtils.putSafely(detail, "timezone", TimeZone.getDefault().getID());
        // Without a context, the package, debuggable and adb_enabled keys are absent rather than
        // false.
        if (context != null) {
            JsonUtils.putSafely(detail, "package", context.getPackageName());
            JsonUtils.putSafely(detail, "debuggable", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // A device where the setting is unset reads as 0, so adb_enabled is false.
            JsonUtils.putSafely(detail, "adb_enabled", Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1);
        }
        JSONObject info = new JSONObject();
        JsonUtils.putSafely(info, "detail", detail);
        JSONObject report = new JSONObject();
        JsonUtils.putSafely(report, "event", event);
        JsonUtils.putSafely(report, "version", version);
        JsonUtils.putSafely(report, "time", System.currentTimeMillis());
        JsonUtils.putSafely(report, "info", info);
        return report;
    }
}
