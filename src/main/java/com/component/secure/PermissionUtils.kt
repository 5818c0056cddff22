/*
 * Static helper that returns true only when ContextCompat reports the permission as granted for
 * the given context.
 */
package com.component.secure

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class PermissionUtils {
    companion object {
        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
