/*
 * Looks up an int for a camera mode in the activity's manifest meta-data, keyed by the mode
 * number. It falls back to 90 when the key or the meta-data is missing or the lookup fails.
 */
package util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the screen's frame-preprocessing setting for a camera mode: the meta-data
 * "liveness.threshold.MODE" of the activity, else 90.
 */
public final class ConfigLoader {
    private static final int DEFAULT_THRESHOLD = 90;

    private ConfigLoader() {
    }

    public static int loadThreshold(int mode, Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                // For mode 1 the key is "liveness.threshold.1". Bundle.getInt also returns the
                // default when the stored value is not an int.
                return meta.getInt("liveness.threshold." + mode, DEFAULT_THRESHOLD);
            }
        } catch (Exception ignored) {
        }
        // This is reached when the activity has no meta-data or the package lookup threw.
        return DEFAULT_THRESHOLD;
    }
}
