package id.zaldarel.authsdk.provider

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Options of the browser tab a sign-in opens.
 */
class CustomTabsOptions private constructor() {
    /** True when an installed app opens web pages (a browser the flow can open its page in). */
    fun hasCompatibleBrowser(packageManager: PackageManager): Boolean {
        val webPage = Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE)
        return packageManager.queryIntentActivities(webPage, 0).isNotEmpty()
    }

    class Builder internal constructor() {
        fun build(): CustomTabsOptions = CustomTabsOptions()
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
