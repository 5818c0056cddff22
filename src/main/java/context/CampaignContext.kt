package context

import org.json.JSONObject

/** The campaign's context as the server sends it: its cid, the JSON and its values as a map. */
class CampaignContext(val cid: String, val payload: JSONObject, val attributes: Map<String, Any>) {

    override fun toString(): String = payload.toString()
}
