package device

import android.content.Context

internal object DeviceInfo {

    /** The app's version name, or empty when the package has none. */
    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
