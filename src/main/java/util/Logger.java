/*
 * Writes SDK messages to Logcat under one fixed tag: warn at warning level, log at debug level.
 */
package util;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class Logger {
    private static final String TAG = "LivenessSDK";

    private Logger() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
