/*
 * Reads the host app's version name and code from the package manager, returning null when the
 * app's own package cannot be found.
 */
package id.zaldarel.authsdk.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object VersionInfoUtils {
    /**
     * Lets Java callers invoke this as a static method without going through INSTANCE.
     */
    @JvmStatic
    fun getHostVersionName(context: Context): HostVersionInfo? {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo
        try {
            packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val version = packageInfo.versionName
            // longVersionCode needs API 28 or later.
            val versionCode = packageInfo.longVersionCode
            return HostVersionInfo(version, versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            // The exception is only printed; execution falls through to return null.
            e.printStackTrace()
        }
        return null
    }

    data class HostVersionInfo(
        val versionName: String?,
        val versionCode: Long,
    )
}
