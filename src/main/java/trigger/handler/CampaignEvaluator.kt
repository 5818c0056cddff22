package trigger.handler

import model.CampaignPath
import model.EvaluationResult
import model.TriggerPoint
import sdk.SdkInstance
import utils.DateUtils

/** Decides whether a campaign's path is complete, still open or expired. */
internal class CampaignEvaluator(private val sdkInstance: SdkInstance) {
    private val tag = "AlteDor_1.4.0_CampaignEvaluator"

    /** The primary node matched longer ago than the path's ttl. */
    fun isSecondaryPathExpired(path: CampaignPath): Boolean =
        path.primaryOccurredTime != -1L && DateUtils.currentMillis() > path.primaryOccurredTime + path.ttl

    /**
     * On an event, the path is complete once its primary node and every secondary node matched
     * within the ttl; a has-not node is decided only by the check scheduled for the end of the
     * wait, which completes the path when every has-not node stayed unmatched (and every other
     * secondary node matched), and else ends it as expired.
     */
    fun evaluate(triggerPoint: TriggerPoint, path: CampaignPath): EvaluationResult {
        sdkInstance.logger.d { "$tag evaluate() : $triggerPoint, ${path.campaignId}" }
        if (DateUtils.currentMillis() > path.expiryTime) return EvaluationResult.CAMPAIGN_EXPIRED
        val primaryNode = path.nodes.firstOrNull { it.isMatched } ?: return EvaluationResult.PATH_NOT_COMPLETED
        val secondaryNodes = primaryNode.nextNodes
        if (triggerPoint == TriggerPoint.SCHEDULED_JOB) {
            return if (secondaryNodes.all { it.isMatched == it.hasExecuted }) EvaluationResult.SUCCESS
            else EvaluationResult.SECONDARY_PATH_EXPIRED
        }
        if (isSecondaryPathExpired(path)) return EvaluationResult.SECONDARY_PATH_EXPIRED
        return if (secondaryNodes.all { it.hasExecuted && it.isMatched }) EvaluationResult.SUCCESS
        else EvaluationResult.PATH_NOT_COMPLETED
    }
}
