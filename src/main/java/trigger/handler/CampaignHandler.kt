/*
 * Keeps a per-module record of each campaign's trigger path and evaluates those paths as events
 * arrive, campaigns change or delayed checks fire. Most public entry points wrap their work in an
 * SdkTask on the SDK task handler. They share one repository that holds cached paths, an
 * initialisation flag and pending events and campaigns, while the path repository persists each
 * path. Until onSdkInitialised or updateCampaignsForEvaluation marks the module initialised,
 * events and campaign checks are parked as pending and replayed afterwards. An evaluation ends in
 * one of four outcomes: success resets the path and reports the campaign, campaign expiry deletes
 * it, secondary-path expiry resets it, and an incomplete path keeps its progress.
 */
package trigger.handler

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import attributes.getAbbreviatedAttributes
import com.moengage.trigger.evaluator.internal.work.CampaignEvaluationWorker
import core.Event
import sdk.SdkInstance
import device.DeviceInfo
import tasks.SdkTask
import java.util.concurrent.TimeUnit
import model.CampaignData
import model.CampaignModule
import model.CampaignPath
import model.EvaluationResult
import model.ExpiryReason
import model.TriggerEvent
import model.TriggerPoint
import utils.DateUtils
import utils.InAppUtils

/**
 * First handle all the request from Sdk
 * */
internal class CampaignHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val module: CampaignModule,
) {
    /**
     * Prefix written at the start of every log message from this class.
     */
    private val tag = "AlteDor_1.4.0_CampaignHandler"
    /**
     * Shared state for this SDK instance: cached paths by module, the initialisation flag, pending
     * events and campaigns, and the callbacks for evaluated and expired campaigns.
     */
    private val repository = RepositoryProvider.getRepository(sdkInstance)
    /**
     * Only onEventPerformed takes this lock, so two event tasks never evaluate paths at the same
     * time.
     */
    private val lock = Any()

    /**
     * Called when sdk is initialised.
     * Check for expired path and resets the same
     * */
    fun onSdkInitialised() {
        // Loads the persisted paths, resets the expired ones, fills the cache, marks the module
        // initialised and then replays everything that queued up before this point.
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_MODULE_INITIALISATION", false) {
            try {
                sdkInstance.logger.d { "$tag onSdkInitialised() : $module" }

                // Reads paths from persistent storage, so progress saved in an earlier run is
                // restored here.
                val secondaryPaths = RepositoryProvider.getPathRepository(context, sdkInstance)
                    .getPaths(module = module)
                val campaignEvaluator = CampaignEvaluator(sdkInstance)
                val expiredCampaigns = mutableSetOf<String>()

                secondaryPaths.forEach { path ->
                    sdkInstance.logger.d { "$tag onSdkInitialised() : processing $path" }

                    // An expired secondary window resets the path but keeps the campaign; the
                    // reset path is still added to the cache below.
                    if (campaignEvaluator.isSecondaryPathExpired(path)) {
                        sdkInstance.logger.d { "$tag onSdkInitialised() : secondary path expired" }

                        expiredCampaigns.add(path.campaignId)
                        resetCampaignPath(path)
                    }

                    // Every loaded path is cached, expired or not, so later events can start a
                    // fresh primary match on reset paths.
                    repository.addCampaignPath(path)
                }
                // Must come before evaluatePendingEventsAndCampaigns; otherwise the replayed
                // events and campaigns would find the module uninitialised and be queued again.
                repository.updateInitialisationState(module = module, isInitialised = true)

                // All expired ids go out in one notification, and none is sent when no path
                // expired.
                if (expiredCampaigns.isNotEmpty()) {
                    repository.notifyExpiredCampaigns(
                        module = module,
                        expiryReason = ExpiryReason.SECONDARY_PATH_TIME_EXPIRED,
                        campaignIds = expiredCampaigns
                    )
                }

                evaluatePendingEventsAndCampaigns()

                sdkInstance.logger.d {
                    "$tag onSdkInitialised() : initialisation setup for $module completed"
                }
            } catch (t: Throwable) {
                sdkInstance.logger.d(1, t) {
                    "$tag onSdkInitialised() : "
                }
            }
        })
    }

    /**
     * Called whenever an event is performed.
     * */
    fun onEventPerformed(event: Event) {
        // Runs inside the lock: it evaluates the event against primary and secondary nodes and
        // reports the campaigns that complete.
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_EVENT_EVALUATION", false) {
            synchronized(lock) {
                try {
                    sdkInstance.logger.d { "$tag onEventPerformed() : event = $event" }

                    // Before initialisation, paths may be missing from the cache, so the raw event
                    // is stored and replayed later by evaluatePendingEventsAndCampaigns.
                    val isInitialised = repository.isInitialised(module)
                    if (isInitialised) {
                        val eventAttribute = event.attributes.getAbbreviatedAttributes()
                        // The trigger form of the event carries the abbreviated event attributes
                        // together with the device type and app version, so nodes can match on all
                        // of them.
                        val eventData = TriggerEvent(
                            eventName = event.name, attributes = TriggerUtils.buildEventAttributes(
                                extras = eventAttribute,
                                deviceType = InAppUtils.getDeviceType(
                                    context
                                ),
                                appVersion = DeviceInfo.appVersion(context)
                            )
                        )
                        sdkInstance.logger.d { "$tag onEventPerformed() : processing event $eventData" }

                        //process the primary campaigns
                        val resultMap = mutableMapOf<String, Event>()
                        // Primary results go in first and secondary results go in second. If both
                        // return the same campaign id, putAll keeps the secondary entry, which is
                        // the path's stored primary event.
                        resultMap.putAll(processEventForPrimaryCondition(event, eventData))
                        resultMap.putAll(processEventForSecondaryCondition(eventData))

                        // Nothing is reported when no campaign completed.
                        if (resultMap.isNotEmpty()) {
                            sdkInstance.logger.d { "$tag onEventPerformed() : successfully evaluated campaign - $resultMap" }
                            repository.notifyEvaluatedCampaigns(module, resultMap)
                        }
                    } else {
                        sdkInstance.logger.d { "$tag onEventPerformed() : path not ready for evaluation, adding event to pending list" }
                        repository.addPendingEvent(module = module, event = event)
                    }

                    sdkInstance.logger.d { "$tag onEventPerformed() : $event evaluation completed" }
                } catch (t: Throwable) {
                    sdkInstance.logger.d(1, t) {
                        "$tag onEventPerformed() : "
                    }
                }
            }
        })
    }

    /**
     * Creates and persists paths for new campaigns, updates the expiry time of existing ones
     * and removes the paths of non-active campaigns.
     * */
    fun updateCampaignsForEvaluation(campaignsData: List<CampaignData>) {
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_CAMPAIGN_PATH_CREATION", false) {
            try {
                // Brings the cache and storage in line with the given campaign list. New ids get a
                // fresh path, ids with a changed expiry are updated, and cached ids missing from
                // the list are removed.
                val pathRepository = RepositoryProvider.getPathRepository(context, sdkInstance)
                val campaignIds = mutableListOf<String>()

                campaignsData.forEach {
                    val campaignId = it.campaignId
                    val trigger = it.trigger
                    val expiryTime = it.expiryTime

                    sdkInstance.logger.d {
                        "$tag updateCampaignsForEvaluation() : campaignId = $campaignId, trigger = $trigger, expiryTime = $expiryTime"
                    }
                    campaignIds.add(campaignId)

                    // For example, with cached A (expiry 100) and B (expiry 200), input A (100), B
                    // (300) and C (50) leaves A unchanged, updates B's expiry to 300 and creates a
                    // path for C.
                    val campaignPath = repository.getCampaignPath(
                        module = module, campaignId = campaignId
                    )

                    //Path does not exist, we will create a new path
                    if (campaignPath == null) {
                        sdkInstance.logger.d { "$tag updateCampaignsForEvaluation() : campaign not available, will add to evaluation list" }

                        val pathManager = CampaignPathManager(sdkInstance)
                        val campaignNodes =
                            pathManager.buildPathNodes(trigger)
                        sdkInstance.logger.d { "$tag updateCampaignsForEvaluation() : path built $campaignNodes" }

                        // The TTL later becomes the delay of the hasNot evaluation work scheduled
                        // in onPrimaryNodeMatched.
                        val pathTTL = TriggerUtils.getPathTtl(trigger)
                        // A primaryOccurredTime and pathState of -1 are the values
                        // resetCampaignPath also writes, so a new path starts in the same state as
                        // a reset one.
                        val path = CampaignPath(
                            module = module,
                            campaignId = campaignId,
                            expiryTime = expiryTime,
                            nodes = campaignNodes,
                            primaryOccurredTime = -1L,
                            ttl = pathTTL,
                            pathState = -1
                        )
                        // The path is written both to the cache used for evaluation and to
                        // persistent storage, which onSdkInitialised reloads.
                        repository.addCampaignPath(path)
                        pathRepository.savePath(path)

                        sdkInstance.logger.d { "$tag updateCampaignsForEvaluation() : campaign added in evaluation list" }
                        return@forEach
                    }

                    //Path and campaign exists, check if expiry time is same
                    if (campaignPath.expiryTime == expiryTime) {
                        // With the same expiry, the existing path and its progress are kept
                        // untouched.
                        sdkInstance.logger.d { "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, ignoring campaign" }
                        return@forEach
                    }

                    //Campaign exists and it's expiry time has been changed
                    sdkInstance.logger.d { "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, will update the expiry time" }
                    // Only the expiry changes, so the nodes and any primary progress on the path
                    // are kept.
                    campaignPath.expiryTime = expiryTime
                    pathRepository.updateExpiryTime(
                        campaignId = campaignPath.campaignId,
                        expiryTime = campaignPath.expiryTime
                    )
                    return@forEach
                }
                sdkInstance.logger.d { "$tag updateCampaignsForEvaluation() : all campaign added to list" }

                // Runs as a separate task over the cache. Every cached id not collected in this
                // batch is deleted, so an empty campaign list removes every path of the module.
                removeNonActiveCampaign(activeCampaignIds = campaignIds)
                // This path also marks the module initialised and replays pending items, in the
                // same order as onSdkInitialised.
                repository.updateInitialisationState(module = module, isInitialised = true)
                evaluatePendingEventsAndCampaigns()
            } catch (t: Throwable) {
                sdkInstance.logger.d(1, t) {
                    "$tag updateCampaignsForEvaluation() : "
                }
            }
        })
    }

    /**
     * Deletes all campaign paths of the module and cancels their scheduled jobs.
     * */
    fun deleteAllCampaignPaths() {
        sdkInstance.logger.d { "$tag deleteAllCampaignPaths() : " }
        // Work is cancelled first, because the campaign ids are read from the path repository,
        // which deletePaths empties next.
        sdkInstance.taskHandler.execute {
            try {
                sdkInstance.logger.d { "$tag deleteAllCampaignPaths() : deleting campaigns & cancelling th scheduled job" }
                val pathRepository = RepositoryProvider.getPathRepository(context, sdkInstance)
                pathRepository.getCampaignIds(
                    module = module
                ).forEach {
                    InAppUtils.cancelWork(
                        context, TriggerUtils.getWorkTag(sdkInstance, it)
                    )
                }

                pathRepository.deletePaths(module = module)
                // Clears the cache as well as storage, so later events find no paths for this
                // module.
                repository.clearCampaignPaths(module = module)
                sdkInstance.logger.d { "$tag deleteAllCampaignPaths() : campaigns deleted" }
            } catch (t: Throwable) {
                sdkInstance.logger.d(1, t) {
                    "$tag deleteAllCampaignPaths() : "
                }
            }
        }
    }

    /**
     * Handle for specific campaign evaluation trigger for campaign.
     * */
    fun evaluateCampaign(campaignId: String, triggerPoint: TriggerPoint) {
        // Entry point for the queued form; evaluateHasNotExecutedCampaign does the actual work on
        // the task thread.
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_CAMPAIGN_EVALUATION", false) {
            evaluateHasNotExecutedCampaign(campaignId, triggerPoint)
        })
    }

    /**
     * Handle for specific campaign evaluation trigger for campaign.
     * */
    fun evaluateHasNotExecutedCampaign(campaignId: String, triggerPoint: TriggerPoint) {
        // Runs on the caller's thread; the campaign is reported only if its path exists and
        // evaluation returns success.
        try {
            sdkInstance.logger.d { "$tag evaluateHasNotExecutedCampaign() : campaignId = $campaignId" }
            val isInitialised = repository.isInitialised(module)

            if (isInitialised) {
                sdkInstance.logger.d { "$tag evaluateHasNotExecutedCampaign() : processing campaign" }
                val path = repository.getCampaignPath(module, campaignId)

                // Short-circuit: when the path is null, no evaluation happens and nothing is
                // reset.
                if (path != null && evaluateCampaignAndResetPathIfRequired(path, triggerPoint)) {
                    sdkInstance.logger.d { "$tag evaluateHasNotExecutedCampaign() : evaluation success" }
                    // resetCampaignPath does not clear primaryEvent, so the event that started the
                    // path can still be reported after a successful reset.
                    val primaryEvent = path.primaryEvent
                    if (primaryEvent != null) {
                        repository.notifyEvaluatedCampaigns(
                            module = module,
                            mapOf(campaignId to primaryEvent)
                        )
                    }
                }

                sdkInstance.logger.d { "$tag evaluateHasNotExecutedCampaign() : evaluation completed" }
                return@evaluateHasNotExecutedCampaign
            }

            // Before initialisation, the id and trigger point are stored and replayed later
            // through evaluateCampaign.
            if (!isInitialised) {
                sdkInstance.logger.d { "$tag evaluateHasNotExecutedCampaign() : campaign path not available, adding to pending list" }
                repository.addPendingCampaign(
                    module = module, campaignId = campaignId, triggerPoint = triggerPoint
                )
            }
        } catch (t: Throwable) {
            sdkInstance.logger.d(1, t) {
                "$tag evaluateHasNotExecutedCampaign() : "
            }
        }
    }

    /**
     * Here, we will process the event for primary conditions.
     * */
    private fun processEventForPrimaryCondition(
        event: Event, eventAttribute: TriggerEvent
    ): Map<String, Event> {
        sdkInstance.logger.d { "$tag processEventForPrimaryCondition() : " }
        // Maps campaign id to the event that completed it; this event becomes the reported one.
        val result = mutableMapOf<String, Event>()

        val pathManager = CampaignPathManager(sdkInstance)
        // Only campaigns whose primary condition uses this event name are considered.
        val primaryCampaigns = repository.getPrimaryCampaigns(
            module = module, eventName = eventAttribute.eventName
        )

        sdkInstance.logger.d { "$tag processEventForPrimaryCondition() : processing primary campaigns " }
        primaryCampaigns.forEach { campaignId ->
            sdkInstance.logger.d { "$tag processEventForPrimaryCondition() : campaignId = $campaignId" }
            val campaignPath = repository.getCampaignPath(module, campaignId)
            // Campaigns without a cached path, or whose primary node does not match the
            // attributes, are skipped.
            if (campaignPath != null && pathManager.isPrimaryNodeMatched(campaignPath.nodes, eventAttribute)) {
                sdkInstance.logger.d { "$tag processEventForPrimaryCondition() : node marked" }
                val isEvaluationSuccess = evaluateCampaignAndResetPathIfRequired(
                    campaignPath = campaignPath,
                    triggerPoint = TriggerPoint.EVENT_PERFORMED
                )

                if (isEvaluationSuccess) {
                    sdkInstance.logger.d { "$tag processEventForPrimaryCondition() : campaign evaluation success" }
                    result[campaignId] = event
                    return@forEach
                }

                sdkInstance.logger.d { "$tag processEventForPrimaryCondition() : campaign evaluation failed" }
                // An expired campaign's path was deleted and is not saved again. Every other
                // non-success result records this event as the path's primary occurrence.
                if (repository.getCampaignPath(module, campaignId) == null) return@forEach
                // This also covers SECONDARY_PATH_EXPIRED: the path was just reset, and the same
                // event now starts a new primary occurrence and timer.
                onPrimaryNodeMatched(
                    campaignPath = campaignPath, event = event, eventAttribute = eventAttribute
                )
            }
        }

        return result
    }

    /**
     * Here, we will process the event for secondary nodes.
     * */
    private fun processEventForSecondaryCondition(
        eventAttribute: TriggerEvent
    ): Map<String, Event> {
        sdkInstance.logger.d { "$tag processEventForSecondaryCondition() : " }
        val resultMap = mutableMapOf<String, Event>()

        val pathManager = CampaignPathManager(sdkInstance)
        // Only campaigns whose secondary nodes use this event name are considered.
        val secondaryCampaigns = repository.getSecondaryCampaigns(
            module = module, eventName = eventAttribute.eventName
        )

        secondaryCampaigns.forEach { campaignId ->
            sdkInstance.logger.d { "$tag processEventForSecondaryCondition() : campaignId = $campaignId" }

            val campaignPath = repository.getCampaignPath(module, campaignId)

            // areSecondaryNodesMatched decides whether this event advances the path; non-matching
            // events leave it unsaved.
            if (campaignPath != null && pathManager.areSecondaryNodesMatched(campaignPath.nodes, eventAttribute)) {
                sdkInstance.logger.d { "$tag processEventForSecondaryCondition() : secondary nodes marked" }

                val isEvaluationSuccess =
                    evaluateCampaignAndResetPathIfRequired(campaignPath, TriggerPoint.EVENT_PERFORMED)

                if (isEvaluationSuccess) {
                    sdkInstance.logger.d { "$tag processEventForSecondaryCondition() : campaign evaluation success" }
                    // Success is reported with the primary event that started the path, not with
                    // the current secondary event.
                    val event = campaignPath.primaryEvent
                    if (event != null) {
                        resultMap[campaignId] = event
                    }
                    return@forEach
                }

                // An expired campaign's path was deleted and is not saved again.
                if (repository.getCampaignPath(module, campaignId) == null) return@forEach
                // After a non-success result, the path is saved so the secondary nodes marked by
                // this event are kept.
                sdkInstance.logger.d { "$tag processEventForSecondaryCondition() : will save the path" }
                //save the path
                RepositoryProvider.getPathRepository(context, sdkInstance).savePath(campaignPath)
            }
        }

        return resultMap
    }

    /**
     * Maps the evaluator result to the path's lifecycle and returns true only for SUCCESS. Every
     * other outcome returns false, and callers tell deletion apart by checking whether the cache
     * still has the path.
     */
    private fun evaluateCampaignAndResetPathIfRequired(
        campaignPath: CampaignPath, triggerPoint: TriggerPoint
    ): Boolean {
        sdkInstance.logger.d { "$tag evaluateCampaignAndResetPathIfRequired() : $campaignPath, $triggerPoint" }
        return when (CampaignEvaluator(sdkInstance).evaluate(
            triggerPoint, campaignPath
        )) {
            EvaluationResult.SUCCESS -> {
                sdkInstance.logger.d { "$tag evaluateCampaignAndResetPathIfRequired() : success" }
                // A completed path goes back to its initial state, so the campaign can be
                // triggered again by a later primary event.
                resetCampaignPath(campaignPath)
                true
            }

            EvaluationResult.CAMPAIGN_EXPIRED -> {
                sdkInstance.logger.d { "$tag evaluateCampaignAndResetPathIfRequired() : campaign expired" }
                // Cancels pending work and removes the path from both cache and storage before
                // reporting expiry.
                deleteCampaignPath(campaignPath)
                repository.notifyExpiredCampaigns(
                    module = module,
                    expiryReason = ExpiryReason.CAMPAIGN_EXPIRED,
                    campaignIds = setOf(campaignPath.campaignId)
                )
                false
            }

            EvaluationResult.SECONDARY_PATH_EXPIRED -> {
                sdkInstance.logger.d { "$tag evaluateCampaignAndResetPathIfRequired() : path expired" }
                // The path is kept but reset, and expiry is reported with the secondary-path
                // reason.
                resetCampaignPath(campaignPath)
                repository.notifyExpiredCampaigns(
                    module = module,
                    expiryReason = ExpiryReason.SECONDARY_PATH_TIME_EXPIRED,
                    campaignIds = setOf(campaignPath.campaignId)
                )
                false
            }

            // Marked progress stays on the path; the callers decide whether to save it.
            EvaluationResult.PATH_NOT_COMPLETED -> {
                sdkInstance.logger.d { "$tag evaluateCampaignAndResetPathIfRequired() : path not completed" }
                false
            }
        }
    }

    /**
     * This method will be invoked on matching of the primary condition. On matching of primary nodes
     * paths will be persisted and scheduled job will be created if required conditions are met.
     * */
    private fun onPrimaryNodeMatched(
        campaignPath: CampaignPath, event: Event, eventAttribute: TriggerEvent
    ) {
        sdkInstance.logger.d { "$tag onPrimaryNodeMatched() : " }

        val pathRepository = RepositoryProvider.getPathRepository(context, sdkInstance)
        val pathManager = CampaignPathManager(sdkInstance)

        // Records when and by which event the primary condition matched; success reports
        // primaryEvent later.
        campaignPath.primaryOccurredTime = DateUtils.currentMillis()
        campaignPath.primaryEvent = event
        pathManager.markMatchedNodes(campaignPath.nodes, eventAttribute)

        // first() is called only on a non-empty node list.
        if (campaignPath.nodes.isNotEmpty()) {
            // Nodes after the first are reset, so progress from an earlier primary occurrence does
            // not count toward this one.
            val nextNodes = campaignPath.nodes.first().nextNodes
            pathManager.resetNodes(nextNodes)
        }

        // Only paths with a hasNot node need a delayed check, because that condition is decided by
        // time passing and not by an event.
        if (pathManager.containsHasNotNode(campaignPath.nodes)) {
            sdkInstance.logger.d { "$tag onPrimaryNodeMatched() : path contain hasNot executed event" }
            scheduleHasNotProcessing(campaignId = campaignPath.campaignId, duration = campaignPath.ttl)
        }
        // Saved last, so the stored path holds the new time, the event and the node state
        // together.
        pathRepository.savePath(campaignPath)

        sdkInstance.logger.d { "$tag onPrimaryNodeMatched() : primary node reset completed" }
    }

    /**
     * Check for any non-active campaigns and delete them.
     * */
    private fun removeNonActiveCampaign(activeCampaignIds: List<String>) {
        sdkInstance.logger.d { "$tag removeNonActiveCampaign() : $activeCampaignIds" }
        // Queued as its own task, so it runs after the update task that submitted it, not inline.
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH", false) {
            try {
                val campaignPaths = repository.getCampaignPaths(module)
                val nonActiveCampaigns = mutableListOf<CampaignPath>()

                campaignPaths.forEach {
                    val campaignId = it.key
                    val campaignPath = it.value

                    // List lookup by id; cached paths of any id absent from the active list are
                    // collected for deletion.
                    if (!activeCampaignIds.contains(campaignId)) {
                        nonActiveCampaigns.add(campaignPath)
                    }
                }

                sdkInstance.logger.d { "$tag removeNonActiveCampaign() : non-active campaigns $nonActiveCampaigns" }

                nonActiveCampaigns.forEach {
                    deleteCampaignPath(it)
                }
            } catch (t: Throwable) {
                sdkInstance.logger.d(1, t) {
                    "$tag removeNonActiveCampaign() : "
                }
            }
        })
    }

    /**
     * Cancels the scheduled hasNot work, clears the primary time and state, resets every node and
     * persists the result. primaryEvent is left as it is.
     */
    private fun resetCampaignPath(campaignPath: CampaignPath) {
        sdkInstance.logger.d { "$tag resetCampaignPath() : " }

        InAppUtils.cancelWork(
            context, TriggerUtils.getWorkTag(sdkInstance, campaignPath.campaignId)
        )

        campaignPath.primaryOccurredTime = -1
        campaignPath.pathState = -1
        val pathManager = CampaignPathManager(sdkInstance)
        pathManager.resetNodes(campaignPath.nodes)

        RepositoryProvider.getPathRepository(context, sdkInstance).savePath(campaignPath)

        sdkInstance.logger.d { "$tag resetCampaignPath() : path reset completed" }
    }

    /**
     * Cancels the work, then removes the campaign from the cache and its path from storage.
     */
    private fun deleteCampaignPath(path: CampaignPath) {
        sdkInstance.logger.d { "$tag deleteCampaignPath() : ${path.campaignId} deleting data's" }

        InAppUtils.cancelWork(
            context, TriggerUtils.getWorkTag(sdkInstance, path.campaignId)
        )

        repository.deleteCampaign(module, path.campaignId)
        RepositoryProvider.getPathRepository(context, sdkInstance)
            .deletePath(path.campaignId)
    }

    /**
     * Called from primary campaign evaluation, if path is not completed and campaign hasNot node needs to checked.
     * */
    private fun scheduleHasNotProcessing(campaignId: String, duration: Long) {
        // Enqueues one delayed run of CampaignEvaluationWorker, with the campaign id, module and
        // instance id as input and tagged so cancelWork can find it.
        sdkInstance.logger.d { "$tag scheduleHasNotProcessing() : campaignId = $campaignId, duration = $duration" }
        try {
            sdkInstance.logger.d { "$tag scheduleHasNotProcessing() : job scheduled for $campaignId" }

            // The worker reads these three keys to find the SDK instance, module and campaign to
            // evaluate.
            val builder = Data.Builder()
                .putString("campaign_id", campaignId)
                .putString("campaign_module", module.toString())
                .putString("moe_app_id", sdkInstance.instanceMeta.instanceId)
            // The delay is the path TTL in milliseconds; for example, a TTL of 3600000 runs the
            // check one hour after the primary match.
            val evaluationWorker =
                OneTimeWorkRequest.Builder(CampaignEvaluationWorker::class.java)
                    .setInitialDelay(duration, TimeUnit.MILLISECONDS)
                    .addTag(TriggerUtils.getWorkTag(sdkInstance, campaignId))

            val data = builder.build()
            val work = evaluationWorker.setInputData(data).build()
            // The unique name is the campaign id with REPLACE, so a repeated primary match
            // restarts the timer and never leaves two checks queued.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(campaignId, ExistingWorkPolicy.REPLACE, work)
        } catch (t: Throwable) {
            sdkInstance.logger.d(1, t) { "$tag scheduleHasNotProcessing() : " }
        }
    }

    /**
     * Replays the items stored before initialisation, with pending campaigns first and then
     * pending events. Each replay is submitted as a new task, not run inline.
     */
    private fun evaluatePendingEventsAndCampaigns() {
        sdkInstance.logger.d { "$tag evaluatePendingEventsAndCampaigns() : $module" }
        try {
            val pendingCampaigns = repository.getPendingCampaigns(module)

            pendingCampaigns.forEach {
                val campaignId = it.key
                val triggerPoint = it.value
                sdkInstance.logger.d { "$tag evaluatePendingEventsAndCampaigns() : processing $campaignId, $triggerPoint" }
                // Submits a task; the module is already marked initialised, so the campaign is
                // evaluated, not stored again.
                evaluateCampaign(campaignId, triggerPoint)
            }

            val pendingEvents = repository.getPendingEvents(module)
            pendingEvents.forEach {
                sdkInstance.logger.d { "$tag evaluatePendingEventsAndCampaigns() : processing $it" }
                // Each event goes through the normal locked event task.
                onEventPerformed(it)
            }

            // Both lists were read before this call and their items submitted as tasks, so
            // clearing here does not drop them.
            repository.clearPendingEventsAndCampaigns(module = module)
            sdkInstance.logger.d { "$tag evaluatePendingEventsAndCampaigns() : pending events and campaign evaluation completed" }
        } catch (t: Throwable) {
            sdkInstance.logger.d(1, t) { "$tag evaluatePendingEventsAndCampaigns() : " }
        }
    }
}
