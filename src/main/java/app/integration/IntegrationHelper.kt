/*
 * Forwards calls from an integration partner into the SDK instance registered for the given app
 * id. Every public method first looks that instance up, logs and returns when there is none, and
 * wraps the rest in a try/catch so errors are logged instead of thrown. Event and user-attribute
 * tracking are queued as tasks on the instance's task handler, but only when this helper's partner
 * is SEGMENT. Anonymous ids are stored in the instance repository and also saved as a user
 * attribute. The companion records integration metadata in the instance cache once per type and
 * version.
 */
package app.integration

import android.app.Application
import android.content.Context
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.logger.LoggerUtils
import core.FeatureHandler
import core.SdkInstanceManager
import logging.IntegrationMetaItem
import model.IntegrationMeta
import sdk.SdkInstance
import org.json.JSONObject
import entities.IntegrationPartner
import moengage.segment.SegmentTrackingHandler
import tasks.SdkTask
import user.UserAttributes
import utils.InstanceUtils

/**
 * The constructor's partner decides whether trackEvent and trackUserAttribute do anything, while
 * storeUserIdAttribute reads the instance's configured partner instead, so the two can disagree.
 */
class IntegrationHelper(private val context: Context, private val partner: IntegrationPartner) {

    fun initialize(appId: String, application: Application) {
        Logger.e { "Core_MoEIntegrationHelper initialize() : App-Id: $appId" }
        val instance = SdkInstanceManager.getInstanceForAppId(appId)
        if (instance == null) {
            Logger.e(1) { "Core_MoEIntegrationHelper initialize(): Instance not initialised." }
            return
        }
        try {
            // The lifecycle is initialised even for a disabled SDK; only the module-status update
            // from remote config is skipped when disabled.
            FeatureHandler.getControllerForInstance(instance).initialiseLifecycle(application)

            if (!InstanceUtils.isSdkDisabled(instance)) {
                FeatureHandler.getControllerForInstance(instance)
                    .updateModuleStatus(context, instance.sdkState().remoteConfig().moduleStatus)
            }
        } catch (e: Throwable) {
            Logger.e(1, e) { "Core_MoEIntegrationHelper initialize() : " }
        }
    }

    fun trackAnonymousId(anonymousId: String?, appId: String) {
        val instance = SdkInstanceManager.getInstanceForAppId(appId)
        if (instance == null) {
            Logger.e(1) { "Core_MoEIntegrationHelper trackAnonymousId(): Instance not initialised." }
            return
        }
        try {
            // A null id, a blank id such as "   ", or a disabled SDK makes the call a silent
            // no-op.
            if (!InstanceUtils.isSdkDisabled(instance) && anonymousId != null && !anonymousId.isBlank()) {
                FeatureHandler.getRepositoryForInstance(context, instance).storeAnonymousId(anonymousId)
                // The id is already stored by the line above, so if this throws
                // UnsupportedOperationException for a partner other than SEGMENT or M_PARTICLE,
                // the catch logs it but the stored anonymous id stays.
                storeUserIdAttribute(instance, anonymousId)
            }
        } catch (e: Throwable) {
            instance.logger.d(1, e) { "Core_MoEIntegrationHelper trackAnonymousId() : " }
        }
    }

    fun trackEvent(eventName: String, eventAttributes: JSONObject, appId: String) {
        val instance = SdkInstanceManager.getInstanceForAppId(appId)
        if (instance == null) {
            Logger.e(1) { "Core_MoEIntegrationHelper trackEvent(): Instance not initialised." }
            return
        }
        try {
            instance.logger.d { "Core_MoEIntegrationHelper trackEvent() : Event Name: " + eventName }
            instance.logger.d { "Core_MoEIntegrationHelper trackEvent() : Attributes: " + eventAttributes }

            // A blank name is rejected here, after the name and attributes have already been
            // logged.
            if (eventName.isBlank()) {
                instance.logger.d(2) { "Core_MoEIntegrationHelper trackEvent() : Event name cannot be empty" }
                return
            }

            // For any partner other than SEGMENT, nothing is queued and nothing is logged.
            if (partner == IntegrationPartner.SEGMENT) {
                // The work is wrapped in an SdkTask tagged TRACK_EVENT_SEGMENT and handed to the
                // instance's task handler rather than called directly.
                instance.taskHandler.execute(
                    SdkTask("TRACK_EVENT_SEGMENT", false)
                    {
                        SegmentTrackingHandler().trackEvent(context, eventName, eventAttributes, instance)
                    }
                )
            }
        } catch (e: Throwable) {
            instance.logger.d(1, e) { "Core_MoEIntegrationHelper trackEvent() : " }
        }
    }

    fun trackUserAttribute(map: Map<*, *>?, appId: String) {
        val instance = SdkInstanceManager.getInstanceForAppId(appId)
        if (instance == null) {
            Logger.e(1) { "Core_MoEIntegrationHelper trackUserAttribute(): Instance not initialised." }
            return
        }

        try {
            // A null map returns without logging.
            if (map == null) {
                return
            }
            if (partner == IntegrationPartner.SEGMENT) {
                instance.taskHandler.execute(
                    SdkTask("TRACK_USER_ATTRIBUTE_SEGMENT", false)
                    {
                        // The cast is unchecked, so keys that are not Strings are not rejected at
                        // this point.
                        @Suppress("UNCHECKED_CAST")
                        SegmentTrackingHandler().trackUserAttribute(context, instance, map as Map<String, Any?>)
                    }
                )
            }

        } catch (e: Throwable) {
            instance.logger.d(1, e) { "Core_MoEIntegrationHelper trackUserAttribute() : " }
        }
    }

    // Saves the partner's id as a user attribute whose key depends on the instance's integration partner.
    private fun storeUserIdAttribute(instance: SdkInstance, userId: String) {
        // For example, an instance configured for M_PARTICLE stores the id under
        // USER_ATTRIBUTE_MPARTICLE_ID even if this helper was built for SEGMENT.
        val identifierKey =
            when (instance.initConfig.integrationPartner) {
                IntegrationPartner.SEGMENT -> "USER_ATTRIBUTE_SEGMENT_ID"
                IntegrationPartner.M_PARTICLE -> "USER_ATTRIBUTE_MPARTICLE_ID"
                else -> throw UnsupportedOperationException("Integration Partner Not Supported.")
            }
        UserAttributes.trackAttribute(context, identifierKey, userId, instance.instanceMeta.instanceId)
    }

    /**
     * The companion needs no Context or partner, so metadata can be set without constructing a
     * helper.
     */
    companion object IntegrationMetaHelper {
        fun setIntegrationMeta(meta: IntegrationMeta, appId: String) {
            val instance = SdkInstanceManager.getInstanceForAppId(appId)
            if (instance == null) {
                Logger.e(1) { "Core_MoEIntegrationHelper addIntegrationMeta(): Instance not initialised." }
                return
            }

            try {
                // Logs at level 4 with the metadata serialized to a JSON string and attached as an
                // IntegrationMetaItem.
                instance.logger.d(
                    4,
                    null,
                    {
                        listOf(
                            IntegrationMetaItem(
                                "IntegrationMeta",
                                LoggerUtils.encodeToJsonString(
                                    IntegrationMeta.serializer(), meta
                                )
                            )
                        )
                    }
                ) { "Core_MoEIntegrationHelper setIntegrationMeta(): " }

                val integrationMeta = FeatureHandler.getCacheForInstance(instance).integrationMeta

                // Entries are matched on both type and version, so the same type with a new
                // version is added alongside the old one, while a repeated type-version pair is
                // ignored.
                if (integrationMeta.none { it.type == meta.type && it.version == meta.version }) {
                    FeatureHandler.getCacheForInstance(instance).addIntegrationMeta(meta)
                }
            } catch (e: Throwable) {
                instance.logger.d(1, e) { "Core_MoEIntegrationHelper setIntegrationMeta() : " }
            }

        }
    }
}
