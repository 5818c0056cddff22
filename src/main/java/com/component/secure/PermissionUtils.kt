package com.component.secure

import android.content.Context

import androidx.core.content.ContextCompat

class PermissionUtils {
    companion object {
        /**
         * Zero is PackageManager.PERMISSION_GRANTED.
         */
        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == 0
    }
}
