package com.component.secure;

import android.os.Build;

/**
 *<p>
 * Utility class to check the current Android platform version.</p>
 *
 * <p>▶ Checks if the current device is running Android 12 (API level 31) or higher.</p>
 <p></p>
 * <pre>
 *     if (AndroidVersions.isAndroid12OrLater()) {
 *         // Code to execute on Android 12 or later
 *     } else {
 *         // Fallback for older versions
 *     }
 * </pre>
 <p></p>
 *
 *<h1>AndroidVersions: Android Version Check Utility</h1>
 *<p></p>
 *<p><b>isAndroid12OrLater()</b> - Checks whether the device is running Android 12 (API 31) or above.</p>
 *
 */
public final class AndroidVersions {

	private AndroidVersions() {
	}

	/**
	 * This public constructor ignores its argument and delegates to the private one. All checks
	 * are static.
	 */
	public AndroidVersions(int ignored) {
		this();
	}

	/**
	 * Checks if the current device is running Android 12 (API level 31) or later.
	 *
	 * @return true if the device is running Android 12 or later, false otherwise.
	 */

	public static final boolean isAndroid12OrLater() {
		// Build.VERSION_CODES.S is API level 31, so this returns false on any older device.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
	}

}
