package util;

import android.content.Context;

import core.BaseSdk;

/**
 * Records a value the server decided for a channel, for the SDK's later runs (read back
 * through {@link ConfigStore}).
 */
public final class Analytics {
    private Analytics() {
    }

    public static void track(String channel, String key, String value) {
        Context context = BaseSdk.getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(channel, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
