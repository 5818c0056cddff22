package model

import core.Event

/**
 * A campaign's trigger path and how far the user went along it: when (epoch ms, -1 not yet) and
 * with which event its primary node matched, and how long (ms) the secondary nodes may take.
 */
class CampaignPath(
    val module: CampaignModule,
    val campaignId: String,
    var expiryTime: Long,
    val nodes: List<EventNode>,
    var primaryOccurredTime: Long,
    val ttl: Long,
    var pathState: Int
) {
    var primaryEvent: Event? = null

    override fun toString(): String =
        "CampaignPath($module, $campaignId, expiryTime=$expiryTime, nodes=$nodes, primaryOccurredTime=$primaryOccurredTime, ttl=$ttl)"
}
