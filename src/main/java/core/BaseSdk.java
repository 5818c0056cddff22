package core;

import android.app.Application;
import android.content.Context;

/**
 * Base of the SDK entry points: holds the application context the SDK was started with.
 */
public abstract class BaseSdk {

    /**
     * Whether the image codec picks the camera mode (see LivenessSdk.getDefaultMode).
     */
    protected static boolean enabled;

    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
