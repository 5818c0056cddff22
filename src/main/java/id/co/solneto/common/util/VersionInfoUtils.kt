/*
 * Reads the host app's own version name and version code from the package manager and returns them
 * together as HostVersionInfo, or null when the lookup fails.
 */
package id.co.solneto.common.util

import android.content.Context
import android.content.pm.PackageManager

object VersionInfoUtils {

    data class HostVersionInfo(
        val versionName: String?,
        val versionCode: Long
    )

    @JvmStatic
    fun getHostVersionName(context: Context): HostVersionInfo? {
        val packageManager = context.packageManager
        return try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // versionName is kept nullable because the package may declare none.
            val versionName = packageInfo.versionName
            val versionCode = packageInfo.longVersionCode

            HostVersionInfo(
                versionName = versionName,
                versionCode = versionCode
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package is not found, the stack trace is printed and the caller
            // gets null.
            e.printStackTrace()
            null
        }
    }
}
