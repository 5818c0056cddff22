/*
 * Extension helpers that classify campaigns and payloads by their in-app or template type, and
 * turn a payload into the config meta handed on for display. The checks compare enum values or
 * exact string literals read from the campaign meta or the payload. The conversion dispatches on
 * the payload's runtime class and copies the SDK instance's id into each result.
 */
package inapp.evaluator

import sdk.SdkInstance

import model.CampaignPayload
import model.NativeCampaignPayload
import model.SelfHandledPayload
import model.TemplatePayload

import meta.NudgeConfigMeta
import meta.NonIntrusiveConfigMeta
import meta.SelfHandledConfigMeta
import meta.TemplateConfigMeta

import types.InAppType

import campaign.CampaignData

/**
 * Any other InAppType gives false.
 */
internal fun CampaignData.isHtmlCampaign(): Boolean {
    return campaignMeta.inAppType == InAppType.HTML
}

/**
 * Compares the same case-sensitive literal as isNonIntrusiveCampaign, so payload and campaign
 * checks agree only while both use "NON_INTRUSIVE".
 */
fun CampaignPayload.isNonIntrusivePayload(): Boolean {
    return templateType == "NON_INTRUSIVE"
}

/**
 * Same exact-match test as for payloads, but on the template type in the campaign's meta;
 * "non_intrusive" in another case gives false.
 */
fun CampaignData.isNonIntrusiveCampaign(): Boolean {
    return campaignMeta.templateType == "NON_INTRUSIVE"
}

/**
 * NativeCampaignPayload becomes NonIntrusiveConfigMeta, which carries position, only for the
 * "NON_INTRUSIVE" template; other templates get NudgeConfigMeta without it. A payload of any other
 * type throws ClassCastException instead of returning a default.
 */
internal fun CampaignPayload.toInAppConfigMeta(sdkInstance: SdkInstance): NudgeConfigMeta {
    return when (this) {
        is NativeCampaignPayload -> {
            if (this.templateType == "NON_INTRUSIVE") {
                NonIntrusiveConfigMeta(
                    sdkInstance.instanceMeta.instanceId, this.campaignId,
                    OrientationUtils.getSupportedOrientations(this),
                    this.campaignName, this.position, this.inAppType,
                    this.templateType, this.campaignContext, this.dismissInterval,
                    this.customPayload
                )
            } else {
                NudgeConfigMeta(
                    sdkInstance.instanceMeta.instanceId, this.campaignId,
                    OrientationUtils.getSupportedOrientations(this),
                    this.campaignName, this.inAppType,
                    this.templateType, this.campaignContext, this.dismissInterval,
                    this.customPayload
                )
            }
        }
        is SelfHandledPayload -> {
            // Self-handled payloads get no orientation set; the payload id takes the campaign id's
            // place, and the whole payload is passed along with its custom payload.
            SelfHandledConfigMeta(
                sdkInstance.instanceMeta.instanceId, this.payloadId,
                this, this.customPayload
            )
        }
        is TemplatePayload -> {
            // Template payloads are wrapped whole, with only the instance id and their supported
            // orientations beside them.
            TemplateConfigMeta(
                sdkInstance.instanceMeta.instanceId,
                this,
                OrientationUtils.getSupportedOrientations(this)
            )
        }
        else -> {
            throw ClassCastException("Can't convert provided CampaignPayload to InAppConfigMeta")
        }
    }
}
