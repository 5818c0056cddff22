// Stand-in for MoEngage in-app's activity lookup (com.moengage.inapp.internal.d_2, minified):
// the foreground activity and its name.
package com.moengage.inapp.internal

import android.app.Activity
import lifecycle.ActivityTracker

internal class d_2 {
    companion object a {
        fun i(): String = InAppHelper.getCurrentActivityName() ?: ""

        fun g(): Activity? = ActivityTracker.currentActivity
    }
}
