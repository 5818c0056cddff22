/*
 * Decides which in-app campaigns may be shown right now by running each one through a fixed series
 * of display checks. Both list entry points first drop campaigns whose ids are already in the
 * repository's scheduled campaigns map. They then ask the campaign handler to update stats for the
 * rest, and stop early with no result when no current activity name is available. Each remaining
 * campaign goes through isCampaignEligibleForDisplay, and the first failing check supplies the
 * reason passed to the campaign handler's failure logging. getAllEligibleCampaigns keeps every
 * campaign that passes, while getEligibleCampaign keeps only the first one that passes and logs
 * the ones after it as skipped.
 */
package inapp.evaluator

import sdk.SdkInstance

import model.GlobalState

import android.content.Context

import campaign.CampaignData

import com.moengage.inapp.internal.InAppHelper

import java.util.Collections

import types.CampaignSubType
import types.EvaluationReason

import utils.DateUtils
import utils.InAppUtils

import kotlin.collections.emptyList

/**
 * Holds only the SDK instance. From it the class reads the logger and the init config's blocked
 * activities, and, through InAppInstanceProvider, the repository and campaign handler tied to that
 * instance.
 */
internal class CampaignEvaluator(private val sdkInstance: SdkInstance) {

    /**
     * Prefix put on every log line written by this class.
     */
    private val tag = "InApp_8.8.1_Evaluator"

    /**
     * Keeps list order and drops a campaign when its id is a key in the repository's
     * scheduledCampaigns, so a campaign that is already scheduled is not evaluated or picked
     * again. The repository is looked up once per element.
     */
    private fun excludeScheduledCampaigns(campaignList: List<CampaignData>): List<CampaignData> {
        return campaignList.filter {
            !InAppInstanceProvider.getRepository(sdkInstance)
                .scheduledCampaigns.containsKey(it.campaignMeta.campaignId)
        }
    }

    /**
     * Exact membership test on the set. A listed activity name returns false after a level 3 log;
     * any other name returns true, as does any name when the set is empty.
     */
    fun canShowOnActivity(activityName: String, blockedActivityList: Set<String>): Boolean {
        if (blockedActivityList.contains(activityName)) {
            sdkInstance.logger.d(3) {
                "$tag canShowInAppOnActivity() : InApp blocked on screen: $activityName"
            }
            return false
        }
        return true
    }

    /**
     * A null target context, or one with a null screen name and orientation -1, matches anything.
     * Otherwise both fields must equal the arguments: a context with a null screen name and
     * orientation 1 fails for screen "Home", because null does not equal "Home".
     */
    fun matchesTargetContext(targetContext: TargetContext?, screenName: String?, orientation: Int): Boolean {
        if (targetContext == null) {
            return true
        }

        // TargetContext has neither screenName nor orientation specified
        if (targetContext.screenName == null && targetContext.orientation == -1) {
            return true
        }

        return targetContext.screenName == screenName && targetContext.orientation == orientation
    }

    /**
     * Returns every campaign that passes, in input order. An empty list means either that no
     * campaign passed or that no current activity name was known.
     */
    fun getAllEligibleCampaigns(
        campaignList: List<CampaignData>,
        globalState: GlobalState,
        evaluationContext: Set<String>?,
        context: Context
    ): List<CampaignData> {
        sdkInstance.logger.d {
            "$tag getAllEligibleCampaignsFromList(): Exclude already scheduled delay in-app campaigns with " +
                    "campaignIds=${InAppInstanceProvider.getRepository(sdkInstance).scheduledCampaigns.keys}"
        }
        val filteredList = excludeScheduledCampaigns(campaignList)
        val campaignHandler = InAppInstanceProvider.getCampaignHandler(sdkInstance)
        // Stats are updated for the filtered list before the activity name check, so they are
        // updated even when evaluation stops early just below.
        campaignHandler.updateStatsForCampaigns(filteredList)

        val eligibleCampaigns = mutableListOf<CampaignData>()
        // The return inside run exits getAllEligibleCampaigns itself. In that case the filtered
        // campaigns are reported through EventFactory and an empty list is returned without
        // evaluating any of them.
        val currentActivity = InAppHelper.getCurrentActivityName() ?: run {
            sdkInstance.logger.d(1) {
                "$tag getAllEligibleCampaignsFromList() : Activity name is null cannot process campaigns"
            }
            EventFactory.logCampaignsWithoutActivity(filteredList, sdkInstance)
            return emptyList()
        }

        // Orientation and push permission are read again for each campaign rather than once for
        // the whole list.
        filteredList.forEach { item ->
            val result = isCampaignEligibleForDisplay(
                item, evaluationContext, currentActivity, globalState,
                OrientationUtils.getCurrentOrientation(context),
                InAppUtils.hasPushPermission(context),
                context
            )
            when (result) {
                EvaluationReason.SUCCESS -> {
                    sdkInstance.logger.d {
                        "$tag getAllEligibleCampaignsFromList() : Suitable campaign found: ${item.campaignMeta.campaignId}"
                    }
                    eligibleCampaigns.add(item)
                }
                // Gets the same failure logging as the else branch, plus an extra level 3 log line
                // naming the reason.
                EvaluationReason.CAMPAIGN_PURPOSE_SERVED -> {
                    sdkInstance.logger.d(3) {
                        "$tag getAllEligibleCampaignsFromList() : Cannot show campaign: ${item.campaignMeta.campaignId} reason: ${result.name}"
                    }
                    campaignHandler.logEvaluationFailure(item, EvaluationReason.CAMPAIGN_PURPOSE_SERVED)
                }
                else -> {
                    campaignHandler.logEvaluationFailure(item, result)
                }
            }
        }
        sdkInstance.logger.d { "$tag getAllEligibleCampaignsFromList() : Eligible campaign: ${eligibleCampaigns}" }
        return eligibleCampaigns
    }

    /**
     * Returns the first campaign in list order that passes, so the caller's ordering sets the
     * priority. Returns null when none passes or when no activity name is known.
     */
    fun getEligibleCampaign(
        campaignList: List<CampaignData>,
        globalState: GlobalState,
        evaluationContext: Set<String>?,
        context: Context
    ): CampaignData? {
        sdkInstance.logger.d {
            "$tag getEligibleCampaignFromList(): Exclude already scheduled delay in-app campaigns with " +
                "campaignIds=${InAppInstanceProvider.getRepository(sdkInstance).scheduledCampaigns.keys}"
        }
        val filteredList = excludeScheduledCampaigns(campaignList)
        val campaignHandler = InAppInstanceProvider.getCampaignHandler(sdkInstance)
        campaignHandler.updateStatsForCampaigns(filteredList)

        var topPriorityCampaign: CampaignData? = null
        val currentActivity = InAppHelper.getCurrentActivityName() ?: run {
            sdkInstance.logger.d(1) {
                "$tag getEligibleCampaignFromList() : Activity name is null cannot process campaigns"
            }
            EventFactory.logCampaignsWithoutActivity(filteredList, sdkInstance)
            return null
        }

        // stops at the first eligible campaign
        var index = 0
        // index lives outside the loop so that after the break it still points at the chosen
        // campaign.
        while (index < filteredList.size) {
            val item = filteredList[index]
            val result = isCampaignEligibleForDisplay(
                item, evaluationContext, currentActivity, globalState,
                OrientationUtils.getCurrentOrientation(context),
                InAppUtils.hasPushPermission(context),
                context
            )
            when (result) {
                EvaluationReason.SUCCESS -> {
                    sdkInstance.logger.d {
                        "$tag getEligibleCampaignFromList() : Suitable campaign found: ${item.campaignMeta.campaignId}"
                    }
                    topPriorityCampaign = item
                    break
                }
                EvaluationReason.CAMPAIGN_PURPOSE_SERVED -> {
                    sdkInstance.logger.d(3) {
                        "$tag getEligibleCampaignFromList() : Cannot show campaign: ${item.campaignMeta.campaignId} reason: ${result.name}"
                    }
                    campaignHandler.logEvaluationFailure(item, EvaluationReason.CAMPAIGN_PURPOSE_SERVED)
                }
                else -> {
                    campaignHandler.logEvaluationFailure(item, result)
                }
            }
            index++
        }

        if (topPriorityCampaign != null) {
            val currentTime = DateUtils.currentTimestamp()
            // Campaigns after the chosen one are never evaluated, so they are logged as skipped,
            // all with one timestamp. With five campaigns and the first pass at index 1, entries
            // 2, 3 and 4 get the skip record; entry 0 already got a failure log.
            for (i in (index + 1) until filteredList.size) {
                campaignHandler.logCampaignSkipped(filteredList[i], "PRT_HIGH_PRT_CMP_AVL", currentTime)
            }
        }

        sdkInstance.logger.d { "$tag getEligibleCampaignFromList() : Eligible campaign: $topPriorityCampaign" }
        return topPriorityCampaign
    }

    /***
     * Runs the campaign through the display checks in order and returns the reason of the first
     * failing check, or SUCCESS if all of them pass.
     */
    fun isCampaignEligibleForDisplay(
        inAppCampaign: CampaignData,
        evaluationContext: Set<String>?,
        currentActivityName: String,
        globalState: GlobalState,
        currentOrientation: Int,
        hasPushPermission: Boolean,
        context: Context
    ): EvaluationReason {

        // The checks below run in a fixed order and each failure returns at once. A campaign
        // failing several checks therefore reports only the earliest one.
        val meta = inAppCampaign.campaignMeta
        val state = inAppCampaign.campaignState
        sdkInstance.logger.d {
            "$tag isCampaignEligibleForDisplay() : Evaluating: ${meta.campaignId}\n Campaign meta: " +
                "$meta \n State: $state"
        }

        // Nudge limit and position checks apply only to non-intrusive campaigns that have a
        // position; all other campaigns go straight to the push opt-in check.
        if (inAppCampaign.isNonIntrusiveCampaign()) {
            if (meta.position != null) {
                if (InAppHelper.isNudgeLimitReached(currentActivityName)) {
                    sdkInstance.logger.d {
                        "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                            "reason: Max nudges display limit has reached."
                    }
                    return EvaluationReason.MAX_NUDGES_DISPLAY_ON_SCREEN_LIMIT_REACHED
                } else {
                    sdkInstance.logger.d {
                        "$tag isCampaignEligibleForDisplay() : Max nudges display on screen check passed"
                    }
                }
                if (InAppHelper.isNudgePositionOccupied(meta.position, currentActivityName)) {
                    sdkInstance.logger.d {
                        "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                            "reason: Another nudge is already shown in position: ${meta.position}."
                    }
                    return EvaluationReason.NUDGE_POSITION_UNAVAILABLE
                } else {
                    sdkInstance.logger.d {
                        "$tag isCampaignEligibleForDisplay() : Position availability check passed for position: ${meta.position}"
                    }
                }
            }
        }

        // A push opt-in campaign has nothing left to ask once permission is granted. It returns
        // CAMPAIGN_PURPOSE_SERVED, which both list methods log with an extra line.
        if (meta.campaignSubType == CampaignSubType.PUSH_OPT_IN && hasPushPermission) {
            sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} reason: The App already has Notification permission." }
            return EvaluationReason.CAMPAIGN_PURPOSE_SERVED
        }

        // The current orientation is matched against the campaign's own supported orientations,
        // not against any target context.
        if (!OrientationUtils.isOrientationSupported(currentOrientation, meta.supportedOrientations)) {
                sdkInstance.logger.d(3) {
                    "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} current " +
                        "screen orientation: $currentOrientation supported orientations : " +
                        "${meta.supportedOrientations} reason: in-app is not supported on current " +
                        "orientation."
                }

            return EvaluationReason.ORIENTATION_NOT_SUPPORTED
        }

        // Check for blocked on screen
        if (!canShowOnActivity(
                currentActivityName,
                sdkInstance.initConfig.inApp.activities
            )
        ) {
                // The blocked list comes from the init config's in-app activities.
                // canShowOnActivity has already logged the blocked screen before this line logs
                // the campaign id.
                sdkInstance.logger.d(3) {
                    "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                        "reason: in-app blocked on screen."
                }

            return EvaluationReason.BLOCKED_ON_SCREEN
        }
        sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay() : InApp Blocked on screen check passed." }

        // check the enforced global delay
        val totalDelay = globalState.globalDelay + globalState.lastShowTime
        // Example: a globalDelay of 900 and a lastShowTime of 1000 give 1900. At a
        // currentDeviceTime of 1500 the campaign fails with GLOBAL_DELAY unless its frequency
        // capping sets ignoreGlobalDelay. At 1900 or later it passes, because the comparison is
        // strict.
        if (totalDelay > globalState.currentDeviceTime &&
            !meta.deliveryControl.frequencyCapping.ignoreGlobalDelay) {
            sdkInstance.logger.d(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                    "reason: global delay failure"
            }
            return EvaluationReason.GLOBAL_DELAY
        }
        sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay() : Global minimum delay check passed." }


        // check if campaign not expired
        if (meta.expiryTime < globalState.currentDeviceTime) {
            // Only an expiryTime strictly earlier than the device time fails; an expiryTime equal
            // to the current time still passes.
            sdkInstance.logger.d(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                    "reason: campaign expired"
            }
            return EvaluationReason.EXPIRY
        }
        sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay() : Campaign expiry check passed." }

        // check if screen allows to show in app campaign
        if (meta.displayControl.rules.screenName != null &&
            meta.displayControl.rules.screenName != currentActivityName) {
            // A null screen name in the display rules means no restriction. Otherwise it must
            // equal the current activity name exactly.
            sdkInstance.logger.d(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                    "reason: cannot show in-app on this screen"
            }
            return EvaluationReason.INVALID_SCREEN
        }
        sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay() : Show only in screen check has passed" }

        // check is evaluation context matches
        if (!meta.displayControl.rules.contexts.isNullOrEmpty()) {
            // Campaigns with null or empty contexts skip this check. Otherwise a null evaluation
            // context fails with no log line, and a non-null one passes if it shares at least one
            // element: {a, b} against {b, c} passes, while {a} against {b, c} fails.
            if (evaluationContext == null) {
                return EvaluationReason.INVALID_CONTEXT
            } else if (Collections.disjoint(evaluationContext, meta.displayControl.rules.contexts)) {
                sdkInstance.logger.d(3) {
                    "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                        "reason: invalid current context"
                }
                return EvaluationReason.INVALID_CONTEXT
            }
        }
        sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay(): Context check has passed." }

        // check if campaign has shown already, then check for criteria
        if (meta.deliveryControl.frequencyCapping.maxCount > 0) {
            // A maxCount of 0 or less turns the cap off. With a maxCount of 3, a showCount of 3
            // fails with MAX_COUNT.
            if (state.showCount >= meta.deliveryControl.frequencyCapping.maxCount) {
                sdkInstance.logger.d(3) {
                    "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId}" +
                        "reason: already shown max times"
                }
                return EvaluationReason.MAX_COUNT
            }
        }
        sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay(): Max count check passed." }

        // Works like the global delay but uses this campaign's own last show time, and
        // ignoreGlobalDelay has no effect on it. A minimumDelay of 600 with a lastShowTime of 1000
        // blocks the campaign until currentDeviceTime reaches 1600.
        if (meta.deliveryControl.frequencyCapping.minimumDelay + state.lastShowTime > globalState.currentDeviceTime) {
            sdkInstance.logger.d(3) {
                "$tag isCampaignEligibleForDisplay() : Cannot show campaign: ${meta.campaignId} " +
                    "reason: minimum delay between same campaign"
            }
            return EvaluationReason.CAMPAIGN_DELAY
        }

        // HTML campaigns need a usable web view. Because this is the last check, it is only
        // reached when every other check has passed.
        if (inAppCampaign.isHtmlCampaign() &&
            !InAppUtils.isWebViewAvailable(context)) {
                sdkInstance.logger.d(3) {
                    "$tag isCampaignEligibleForDisplay() : Web-view cannot be used, either does not exist or is " +
                        "disabled. Cannot render HTML Campaign"
                }
            return EvaluationReason.WEB_VIEW_NOT_AVAILABLE
        }

        sdkInstance.logger.d { "$tag isCampaignEligibleForDisplay(): Minimum delay between same campaign check passed." }

        // SUCCESS means every check above passed for the current activity, orientation, time and
        // context.
        return EvaluationReason.SUCCESS
    }
}
