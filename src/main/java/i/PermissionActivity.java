/*
 * Subclasses name their permissions. requestPermissions asks for all of them under one request
 * code, and the result callback rechecks every permission before calling onPermissionGranted or
 * showPermissionDenied.
 */
package i;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * A screen that needs runtime permissions: asks for them and reports the user's answer.
 */
public abstract class PermissionActivity extends Activity {
    private static final int REQUEST_PERMISSIONS = 1001;

    protected abstract String[] getRequiredPermissions();

    protected abstract void onPermissionGranted();

    protected abstract void showPermissionDenied();

    /**
     * True only when every required permission is granted, so an empty list counts as granted.
     */
    protected boolean hasPermissions() {
        for (String permission : getRequiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestPermissions() {
        requestPermissions(getRequiredPermissions(), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to requests with any other code end here, after the superclass has seen them.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // Decides by rechecking the grants rather than reading grantResults, so one denial among
        // several leads to showPermissionDenied.
        if (hasPermissions()) {
            onPermissionGranted();
        } else {
            showPermissionDenied();
        }
    }
}
