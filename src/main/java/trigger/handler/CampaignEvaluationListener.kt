package trigger.handler

import core.Event
import model.ExpiryReason

/** The module whose campaigns are evaluated hears here which ones completed or expired. */
internal interface CampaignEvaluationListener {

    /** Campaign ids with the event that started each one's completed path. */
    fun onCampaignsEvaluated(campaigns: Map<String, Event>)

    fun onCampaignsExpired(expiryReason: ExpiryReason, campaignIds: Set<String>)
}
