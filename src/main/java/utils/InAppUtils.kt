/*
 * Small platform and SDK queries for the in-app code: the SDK version and debug flag, the
 * data-centre check, the device type, notification permission, WebView support, WorkManager
 * cancellation, and dp and JSON conversions.
 */
package utils

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Looper
import androidx.work.WorkManager
import app.data.DataCenter
import global.PlatformInfo
import global.SdkInfo
import org.json.JSONObject

internal object InAppUtils {
    private const val SDK_VERSION = "8.8.1"

    /**
     * The debug flag comes from FLAG_DEBUGGABLE in the host app's manifest flags.
     */
    fun getSdkInfo(context: Context): SdkInfo =
        SdkInfo(SDK_VERSION, context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

    /**
     * This is true only for DATA_CENTER_2.
     */
    fun isEuDataCenter(region: DataCenter): Boolean = region == DataCenter.DATA_CENTER_2

    fun getSdkVersion(): String = SDK_VERSION

    /** Cancels the scheduled work with this tag. */
    fun cancelWork(context: Context, tag: String) {
        // This cancels every work request carrying the tag, and does nothing when there is none.
        WorkManager.getInstance(context).cancelAllWorkByTag(tag)
    }

    /** A minimum height in dp, in pixels. */
    fun getMinimumHeight(context: Context, minHeight: Int): Int = (minHeight * context.resources.displayMetrics.density).toInt()

    /** Whether the URL's path names a GIF. */
    fun isGifUrl(url: String): Boolean = url.substringBefore('?').endsWith(".gif", ignoreCase = true)

    /**
     * This is true only on the main thread; a thread without a looper has a null looper and gives
     * false.
     */
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * The platform is always "ANDROID", together with the API level and the device type from
     * getDeviceType.
     */
    fun getPlatformInfo(context: Context): PlatformInfo = PlatformInfo("ANDROID", Build.VERSION.SDK_INT, getDeviceType(context))

    /** TV, TABLET (smallest width of 600dp or more) or MOBILE. */
    fun getDeviceType(context: Context): String {
        val configuration = context.resources.configuration
        return when {
            // The type bits must be masked out of uiMode, which also carries night-mode bits. A TV
            // is reported as TV whatever its width.
            configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> "TV"
            // For example, a smallest width of 600dp gives TABLET and 599dp gives MOBILE.
            configuration.smallestScreenWidthDp >= 600 -> "TABLET"
            else -> "MOBILE"
        }
    }

    fun isTvPlatform(context: Context): Boolean = getDeviceType(context) == "TV"

    fun getAppContext(context: Context): Context = context.applicationContext

    /** Whether the app may post notifications (the runtime permission from Android 13 on). */
    fun hasPushPermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 on, the runtime permission alone decides.
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            // Before API 33 there is no runtime permission, so the app's notification switch
            // decides; a missing service gives false.
            context.getSystemService(NotificationManager::class.java)?.areNotificationsEnabled() == true
        }

    fun isWebViewAvailable(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)

    /**
     * Each top-level key maps to its raw value, so nested objects stay JSONObject and JSON null
     * stays JSONObject.NULL.
     */
    fun jsonToMap(json: JSONObject): Map<String, Any> = json.keys().asSequence().associateWith { json.get(it) }
}
