package h;

import android.app.Activity;
import android.view.Window;

/**
 * Screen helpers of the liveness UI.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * Keeps the status bar colour and gives it the alpha (0-255).
     */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        Window window = activity.getWindow();
        window.setStatusBarColor((alpha << 24) | (window.getStatusBarColor() & 0x00FFFFFF));
    }
}
