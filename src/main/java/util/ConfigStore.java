package util;

import android.content.Context;

import channel.ChannelInfo;

/**
 * The SDK's stored settings, kept under the channel name.
 */
public final class ConfigStore {
    private ConfigStore() {
    }

    public static String get(Context context, String key) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(ChannelInfo.getChannel(), Context.MODE_PRIVATE).getString(key, null);
    }
}
