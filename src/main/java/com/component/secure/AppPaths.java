/*
 * Returns the app's installed APK paths: the base APK first, then each split APK in the platform's
 * order.
 */
package com.component.secure;

import android.content.Context;
import android.content.pm.ApplicationInfo;

abstract class AppPaths {

    static String[] getApkPaths(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String[] splitDirs = appInfo.splitSourceDirs;
        // With no splits, null or empty, only the base path is returned.
        if (splitDirs == null || splitDirs.length == 0) {
            return new String[]{appInfo.sourceDir};
        }

        String[] allPaths = new String[splitDirs.length + 1];
        allPaths[0] = appInfo.sourceDir;
        System.arraycopy(splitDirs, 0, allPaths, 1, splitDirs.length);
        return allPaths;
    }

}
