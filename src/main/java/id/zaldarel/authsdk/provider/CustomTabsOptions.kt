package id.zaldarel.authsdk.provider

import android.content.pm.PackageManager

/**
 * Options of the browser tab a sign-in opens.
 * Issue 8 (browser sign-in) gives it its behaviour; only its members are here so far.
 */
class CustomTabsOptions private constructor() {
    fun hasCompatibleBrowser(packageManager: PackageManager): Boolean = TODO("browser sign-in (issue 8)")

    class Builder internal constructor() {
        fun build(): CustomTabsOptions = CustomTabsOptions()
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
