package data

import sdk.SdkInstance
import meta.NudgeConfigMeta
import android.content.Context
import android.view.View
import com.moengage.core.internal.logger.Logger
import com.moengage.inapp.internal.ActivityLookup
import utils.InAppUtils
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-memory cache of the nudges shown per activity and of the visible campaign views.
 */
internal object InAppGlobalCache {

    val nudgeCache = ConcurrentHashMap<String, MutableList<NudgeConfigMeta>>()

    var lastShownNudge: NudgeConfigMeta? = null

    fun addLastShownNudge(nudgeConfigMeta: NudgeConfigMeta) {
        val activity = ActivityLookup.getCurrentActivityName()
        Logger.e {
            "InApp_8.8.1_InAppGlobalCache addLastShownNudge() : Added Last Shown Nudge to cache, Activity: $activity , Nudge: $nudgeConfigMeta"
        }
        // Two threads can both find no list for the activity. putIfAbsent keeps only one list, and
        // the losing thread adds to the winner's list so neither nudge is dropped. The list is
        // copy-on-write, so adds, removes and reads of it can run at once.
        val nudgeList = nudgeCache[activity] ?: CopyOnWriteArrayList<NudgeConfigMeta>().let {
            nudgeCache.putIfAbsent(activity, it) ?: it
        }
        nudgeList.add(nudgeConfigMeta)
    }

    fun removeLastShownNudge(nudgeConfigMeta: NudgeConfigMeta) {
        val activity = ActivityLookup.getCurrentActivityName()
        Logger.e {
            "InApp_8.8.1_InAppGlobalCache removeLastShownNudge() : Removed Last Shown Nudge from cache, Activity: $activity " +
                    ", Nudge: $nudgeConfigMeta"
        }
        // Does nothing if the activity has no entry. Otherwise it removes only the first element
        // equal to the given nudge.
        nudgeCache[activity]?.remove(nudgeConfigMeta)
    }

    val visibleCampaignViews: MutableMap<String, View> = Collections.synchronizedMap(mutableMapOf())
    fun cacheVisibleCampaignView(
        sdkInstance: SdkInstance,
        context: Context,
        campaignId: String,
        view: View
    ) {
        sdkInstance.logger.d { "InApp_8.8.1_InAppGlobalCache cacheVisibleCampaignViewInRequired() : " }
        // Views are stored only on TV platforms. On any other platform the method returns without
        // caching.
        if (InAppUtils.isTvPlatform(context).not()) {
            sdkInstance.logger.d { "InApp_8.8.1_InAppGlobalCache cacheVisibleCampaignViewInRequired() : platform type is not tv" }
            return
        }
        visibleCampaignViews[campaignId] = view
    }


    /**
     * [getAllVisibleInAppForInstance] - returns all the campaign which are visible for current instance
     */
    fun getAllVisibleInAppForInstance(sdkInstance: SdkInstance): Map<String, NudgeConfigMeta> {
        sdkInstance.logger.d { "InApp_8.8.1_InAppGlobalCache getAllVisibleInAppForInstance() : " }
        val visibleCampaigns = mutableMapOf<String, NudgeConfigMeta>()
        // The last shown nudge is added first, so a cached entry for the current activity with the
        // same campaignId replaces it. Nudges belonging to other instances are skipped in both
        // places.
        lastShownNudge?.let {
            if (it.instanceId == sdkInstance.instanceMeta.instanceId) {
                visibleCampaigns[it.campaignId] = it
            }
        }
        nudgeCache.get(ActivityLookup.getCurrentActivityName())?.forEach {
            if (it.instanceId == sdkInstance.instanceMeta.instanceId) {
                visibleCampaigns[it.campaignId] = it
            }
        }
        sdkInstance.logger.d { "InApp_8.8.1_InAppGlobalCache getAllVisibleInAppForInstance() : visible campaigns $visibleCampaigns" }
        return visibleCampaigns
    }
}
