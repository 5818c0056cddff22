/*
 * Holds one SDK instance's per-module state in memory: paths by campaign id, an initialised flag,
 * pending events and campaigns, and a listener. Each accessor of this state synchronises on the
 * repository. The getters return copies, so callers can iterate them while other threads make
 * changes. The notify methods take the lock only to look up the listener and call it outside the
 * lock.
 */
package trigger.handler

import core.Event
import model.CampaignModule
import model.CampaignPath
import model.ExpiryReason
import model.TriggerPoint
import sdk.SdkInstance

/**
 * An SDK instance's trigger paths in memory, per module: the paths, whether they are loaded, the
 * events and campaigns waiting for that, and the listener told of the results.
 */
internal class TriggerRepository(private val sdkInstance: SdkInstance) {
    private val tag = "AlteDor_1.4.0_TriggerRepository"
    /**
     * Each module's LinkedHashMap keeps campaigns in the order they were first added; adding a
     * campaign again replaces its path but keeps its position.
     */
    private val paths = mutableMapOf<CampaignModule, MutableMap<String, CampaignPath>>()
    private val initialisedModules = mutableSetOf<CampaignModule>()
    private val pendingEvents = mutableMapOf<CampaignModule, MutableList<Event>>()
    private val pendingCampaigns = mutableMapOf<CampaignModule, MutableMap<String, TriggerPoint>>()
    private val listeners = mutableMapOf<CampaignModule, CampaignEvaluationListener>()

    @Synchronized
    fun addCampaignPath(path: CampaignPath) {
        paths.getOrPut(path.module) { LinkedHashMap() }[path.campaignId] = path
    }

    @Synchronized
    fun getCampaignPath(module: CampaignModule, campaignId: String): CampaignPath? = paths[module]?.get(campaignId)

    /**
     * This returns a snapshot copy, so later adds or deletes do not show in it.
     */
    @Synchronized
    fun getCampaignPaths(module: CampaignModule): Map<String, CampaignPath> = paths[module]?.toMap() ?: emptyMap()

    @Synchronized
    fun deleteCampaign(module: CampaignModule, campaignId: String) {
        paths[module]?.remove(campaignId)
    }

    @Synchronized
    fun clearCampaignPaths(module: CampaignModule) {
        // This drops all of the module's paths but leaves its initialised flag, pending items and
        // listener as they are.
        paths.remove(module)
    }

    /** The campaigns whose path starts with this event. */
    @Synchronized
    fun getPrimaryCampaigns(module: CampaignModule, eventName: String): List<String> =
        paths[module]?.values?.filter { path -> path.nodes.any { it.eventName == eventName } }?.map { it.campaignId } ?: emptyList()

    /** The campaigns whose path goes on with this event. */
    @Synchronized
    fun getSecondaryCampaigns(module: CampaignModule, eventName: String): List<String> =
        paths[module]?.values?.filter { path -> path.nodes.any { node -> node.nextNodes.any { it.eventName == eventName } } }
            ?.map { it.campaignId } ?: emptyList()

    @Synchronized
    fun isInitialised(module: CampaignModule): Boolean = module in initialisedModules

    @Synchronized
    fun updateInitialisationState(module: CampaignModule, isInitialised: Boolean) {
        // The set ignores a repeated add, and removing a module that is absent does nothing.
        if (isInitialised) initialisedModules.add(module) else initialisedModules.remove(module)
    }

    @Synchronized
    fun addPendingEvent(module: CampaignModule, event: Event) {
        // Events are appended in arrival order, and duplicates are kept.
        pendingEvents.getOrPut(module) { mutableListOf() }.add(event)
    }

    @Synchronized
    fun addPendingCampaign(module: CampaignModule, campaignId: String, triggerPoint: TriggerPoint) {
        // A campaign added again keeps only its latest trigger point, at its first position.
        pendingCampaigns.getOrPut(module) { LinkedHashMap() }[campaignId] = triggerPoint
    }

    @Synchronized
    fun getPendingEvents(module: CampaignModule): List<Event> = pendingEvents[module]?.toList() ?: emptyList()

    @Synchronized
    fun getPendingCampaigns(module: CampaignModule): Map<String, TriggerPoint> = pendingCampaigns[module]?.toMap() ?: emptyMap()

    @Synchronized
    fun clearPendingEventsAndCampaigns(module: CampaignModule) {
        pendingEvents.remove(module)
        pendingCampaigns.remove(module)
    }

    @Synchronized
    fun setListener(module: CampaignModule, listener: CampaignEvaluationListener) {
        listeners[module] = listener
    }

    fun notifyEvaluatedCampaigns(module: CampaignModule, campaigns: Map<String, Event>) {
        // The lock is held only for the lookup, so a listener that calls back into this repository
        // does not run under it.
        val listener = synchronized(this) { listeners[module] }
        sdkInstance.logger.d { "$tag notifyEvaluatedCampaigns() : $module $campaigns, listener: $listener" }
        // With no listener set for the module, the result is only logged.
        listener?.onCampaignsEvaluated(campaigns)
    }

    fun notifyExpiredCampaigns(module: CampaignModule, expiryReason: ExpiryReason, campaignIds: Set<String>) {
        val listener = synchronized(this) { listeners[module] }
        sdkInstance.logger.d { "$tag notifyExpiredCampaigns() : $module $expiryReason $campaignIds, listener: $listener" }
        listener?.onCampaignsExpired(expiryReason, campaignIds)
    }
}
