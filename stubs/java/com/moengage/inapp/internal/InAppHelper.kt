// Stand-in for MoEngage in-app's screen helper (com.moengage.inapp.internal.InAppHelper): the
// foreground activity, and the nudges already shown on it (from the in-app global cache).
package com.moengage.inapp.internal

import data.InAppGlobalCache
import layout.Position
import lifecycle.ActivityTracker
import meta.NonIntrusiveConfigMeta

internal object InAppHelper {
    private const val MAX_NUDGES_ON_SCREEN = 3

    fun getCurrentActivityName(): String? = ActivityTracker.currentActivity?.javaClass?.name

    fun isNudgeLimitReached(activityName: String): Boolean =
        (InAppGlobalCache.nudgeCache[activityName]?.size ?: 0) >= MAX_NUDGES_ON_SCREEN

    fun isNudgePositionOccupied(position: Position, activityName: String): Boolean =
        InAppGlobalCache.nudgeCache[activityName]?.any { it is NonIntrusiveConfigMeta && it.position == position } == true
}
