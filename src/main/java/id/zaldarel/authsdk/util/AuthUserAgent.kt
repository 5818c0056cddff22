package id.zaldarel.authsdk.util

import android.content.Context
import android.os.Build
import android.util.Base64
import org.json.JSONObject

/**
 * Tells the server which client calls it: the SDK and the Android version, as base64url JSON.
 */
class AuthUserAgent(context: Context) {
    val value: String

    init {
        val info = JSONObject()
            .put("name", "drabenex-android")
            .put("env", JSONObject().put("android", Build.VERSION.SDK_INT.toString()).put("app", context.packageName))
        value = Base64.encodeToString(info.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
