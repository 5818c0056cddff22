// Stand-in for MoEngage in-app's per-instance handler (com.moengage.inapp.internal): joins the
// in-app part to an SDK instance. Once the SDK has initialised it syncs the
// in-app meta; when a screen is shown (or the SDK tracks an event) it evaluates the synced
// general (or that event's smart) campaigns and hands the eligible one to the ViewManager.
package com.moengage.inapp.internal

import android.app.Activity
import android.content.Context
import campaign.CampaignData
import global.PlatformInfoCache
import inapp.evaluator.CampaignEvaluator
import inapp.evaluator.InAppInstanceProvider
import inapp.evaluator.MetaSyncManager
import lifecycle.ActivityTracker
import sdk.SdkInstance
import sync.SyncType
import tasks.SdkTask

internal class InAppHandler(private val sdkInstance: SdkInstance) {
    private val tag = "InApp_8.8.1_InAppHandler"
    private val metaSyncManager = MetaSyncManager(sdkInstance)
    private var initialised = false

    fun initialise(context: Context) {
        synchronized(this) {
            if (initialised) return
            initialised = true
        }
        val appContext = context.applicationContext
        PlatformInfoCache.addInitialisationListener(sdkInstance.instanceMeta.instanceId) { syncMeta(appContext) }
        ActivityTracker.addResumeListener { onScreenShown(it) }
    }

    fun onEventTracked(context: Context, eventName: String) {
        sdkInstance.taskManager().addTask(SdkTask("INAPP_EVENT_EVALUATION", false) {
            val campaigns = InAppInstanceProvider.getMetaStore(sdkInstance).triggerCampaigns
            showEligibleCampaign(context, campaigns.filter { it.campaignMeta.triggerMeta?.eventName() == eventName })
        })
    }

    private fun syncMeta(context: Context) {
        sdkInstance.taskManager().addTask(SdkTask("INAPP_META_SYNC", true) {
            metaSyncManager.syncMetaWithType(context, SyncType.APP_OPEN, null, {
                ActivityTracker.currentActivity?.let { onScreenShown(it) }
            }, {
                sdkInstance.logger.d(1) { "$tag syncMeta() : meta sync failed" }
            })
        })
    }

    private fun onScreenShown(activity: Activity) {
        sdkInstance.taskManager().addTask(SdkTask("INAPP_SCREEN_EVALUATION", false) {
            showEligibleCampaign(activity, InAppInstanceProvider.getMetaStore(sdkInstance).generalCampaigns)
        })
    }

    private fun showEligibleCampaign(context: Context, campaigns: List<CampaignData>) {
        if (campaigns.isEmpty()) return
        val controller = InAppInstanceProvider.getController(context, sdkInstance)
        val campaign = CampaignEvaluator(sdkInstance).getEligibleCampaign(campaigns, controller.getGlobalState(), null, context) ?: return
        InAppInstanceProvider.getViewManager(sdkInstance).selectCampaign(campaign)
    }
}
