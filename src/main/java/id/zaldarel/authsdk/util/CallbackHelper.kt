package id.zaldarel.authsdk.util

import android.net.Uri

/**
 * Reads the values a browser redirect carries in its query (code, state, error, ...), decoded.
 */
internal object CallbackHelper {
    fun getValuesFromUri(uri: Uri?): Map<String, String> {
        if (uri == null || !uri.isHierarchical) return emptyMap()
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
    }
}
