package model

import org.json.JSONObject

/**
 * A smart-trigger campaign handed to the trigger module: its trigger (see trigger.handler.CampaignPathManager)
 * and when it expires (epoch ms).
 */
data class CampaignData(val campaignId: String, val trigger: JSONObject, val expiryTime: Long)
