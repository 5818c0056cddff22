/*
 * Describes a shown in-app to listeners in one shape, which three subclasses fill from different
 * sources. NonIntrusiveConfigMeta adds a screen position. SelfHandledConfigMeta and
 * TemplateConfigMeta copy the name, type, orientations, context and dismiss interval from their
 * payload.
 */
package meta

import appconfig.ScreenOrientation
import context.CampaignContext
import layout.Position
import model.SelfHandledPayload
import model.TemplatePayload
import types.InAppType

/**
 * What listeners are told about a shown in-app.
 */
open class NudgeConfigMeta(
    val instanceId: String,
    val campaignId: String,
    val supportedOrientations: Set<ScreenOrientation>,
    val campaignName: String,
    val inAppType: InAppType,
    val templateType: String,
    val campaignContext: CampaignContext?,
    val dismissInterval: Long,
    val customPayload: Map<String, Any>?
) {
    /**
     * Prints only the instance, campaign and template type; simpleName makes each subclass print
     * its own class name.
     */
    override fun toString(): String = "${javaClass.simpleName}(instanceId=$instanceId, campaignId=$campaignId, templateType=$templateType)"
}

class NonIntrusiveConfigMeta(
    instanceId: String, campaignId: String, supportedOrientations: Set<ScreenOrientation>, campaignName: String,
    val position: Position?, inAppType: InAppType, templateType: String, campaignContext: CampaignContext?,
    dismissInterval: Long, customPayload: Map<String, Any>?
) : NudgeConfigMeta(instanceId, campaignId, supportedOrientations, campaignName, inAppType, templateType, campaignContext, dismissInterval, customPayload)

/**
 * The campaign id comes from the payloadId argument, and the custom payload from the argument, not
 * from the payload.
 */
class SelfHandledConfigMeta(instanceId: String, payloadId: String, val payload: SelfHandledPayload, customPayload: Map<String, Any>?) :
    NudgeConfigMeta(
        instanceId, payloadId, payload.supportedOrientations, payload.campaignName, payload.inAppType,
        payload.templateType, payload.campaignContext, payload.dismissInterval, customPayload
    )

/**
 * The orientations come from the argument, not the payload's own set; every other field comes from
 * the payload.
 */
class TemplateConfigMeta(instanceId: String, val payload: TemplatePayload, supportedOrientations: Set<ScreenOrientation>) :
    NudgeConfigMeta(
        instanceId, payload.campaignId, supportedOrientations, payload.campaignName, payload.inAppType,
        payload.templateType, payload.campaignContext, payload.dismissInterval, payload.customPayload
    )
