// Stand-in for MoEngage in-app's activity lookup (com.moengage.inapp.internal): the foreground
// activity and its name.
package com.moengage.inapp.internal

import android.app.Activity
import lifecycle.ActivityTracker

internal class ActivityLookup {
    companion object {
        fun getCurrentActivityName(): String = InAppHelper.getCurrentActivityName() ?: ""

        fun getCurrentActivity(): Activity? = ActivityTracker.currentActivity
    }
}
