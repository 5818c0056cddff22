/*
 * Models display payloads as an abstract base holding the fields every kind shares, plus three
 * subclasses that pass those fields straight to the base. NativeCampaignPayload adds a screen
 * position and SelfHandledPayload adds a payload id.
 */
package model

import appconfig.ScreenOrientation
import context.CampaignContext
import layout.Position
import types.InAppType

/**
 * A campaign's display payload; dismissInterval in seconds.
 */
abstract class CampaignPayload(
    val campaignId: String,
    val campaignName: String,
    val templateType: String,
    val inAppType: InAppType,
    val supportedOrientations: Set<ScreenOrientation>,
    val campaignContext: CampaignContext?,
    val dismissInterval: Long,
    val customPayload: Map<String, Any>?
)

/** The native (widget) payload. */
class NativeCampaignPayload(
    campaignId: String, campaignName: String, templateType: String, inAppType: InAppType,
    supportedOrientations: Set<ScreenOrientation>, campaignContext: CampaignContext?, dismissInterval: Long,
    customPayload: Map<String, Any>?, val position: Position?
) : CampaignPayload(campaignId, campaignName, templateType, inAppType, supportedOrientations, campaignContext, dismissInterval, customPayload)

/** A payload the app renders itself. */
class SelfHandledPayload(
    campaignId: String, campaignName: String, templateType: String, inAppType: InAppType,
    supportedOrientations: Set<ScreenOrientation>, campaignContext: CampaignContext?, dismissInterval: Long,
    customPayload: Map<String, Any>?, val payloadId: String
) : CampaignPayload(campaignId, campaignName, templateType, inAppType, supportedOrientations, campaignContext, dismissInterval, customPayload)

/**
 * Adds no fields of its own; TemplateConfigMeta reads its campaign id and custom payload directly.
 */
class TemplatePayload(
    campaignId: String, campaignName: String, templateType: String, inAppType: InAppType,
    supportedOrientations: Set<ScreenOrientation>, campaignContext: CampaignContext?, dismissInterval: Long,
    customPayload: Map<String, Any>?
) : CampaignPayload(campaignId, campaignName, templateType, inAppType, supportedOrientations, campaignContext, dismissInterval, customPayload)
