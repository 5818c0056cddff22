package data

import exceptions.InAppException
import entity.CampaignEntity
import types.CampaignSubType
import types.InAppType
import campaign.CampaignData
import campaign.CampaignMeta
import campaign.CampaignState
import campaign.DeliveryMeta
import campaign.DisplayMeta
import campaign.DisplayRules
import campaign.FrequencyCapping
import campaign.TriggerMeta
import testinapp.CampaignTestInfo
import testinapp.ScreenContext
import testinapp.TrackedEvent
import context.CampaignContext
import layout.Position
import inapp.evaluator.OrientationUtils
import utils.DateUtils
import utils.InAppUtils
import utils.JsonUtils
import org.json.JSONObject
import java.util.Locale

internal class CampaignMapper {

    /**
     * Converts a [CampaignEntity] into a [CampaignData] object.
     *
     * @param entity A [CampaignEntity] object containing the campaign data.
     * @return A [CampaignData] object containing the same campaign data as [entity].
     */
    fun toCampaignData(entity: CampaignEntity): CampaignData {
        // metaPayload must be valid JSON with the keys parseCampaignMeta requires. Otherwise the
        // JSON parsing throws and no CampaignData is built.
        return CampaignData(
            campaignId = entity.campaignId,
            accountId = entity.accountId,
            type = entity.campaignType,
            campaignMeta = parseCampaignMeta(JSONObject(entity.metaPayload)),
            campaignState = entity.displayState
        )
    }

    fun entitiesToCampaigns(entities: List<CampaignEntity>): List<CampaignData> {
        return entities.map { toCampaignData(it) }
    }

    /**
     * Converts a JSON object containing campaign meta data into a [CampaignMeta] object.
     *
     * @param metaJson The [metaJson] object containing the campaign meta data.
     * @return A [CampaignMeta] object containing the same campaign meta data as [metaJson].
     */
    fun parseCampaignMeta(metaJson: JSONObject): CampaignMeta {

        // getString and getJSONObject throw when a key is missing, so campaign_id, campaign_name,
        // expiry_time, updated_time, template_type and delivery are all required. Keys read with
        // opt or guarded by has() are optional.
        val campaignId = metaJson.getString("campaign_id")
        val campaignName = metaJson.getString("campaign_name")
        val expiryTime = DateUtils.secondsFromTimeString(
            metaJson.getString("expiry_time")
        )
        val lastUpdateTime = DateUtils.secondsFromTimeString(
            metaJson.getString("updated_time")
        )
        // A missing display object yields no screen name, no contexts and a delay of -1.
        val displaySettings = parseDisplayMeta(metaJson.optJSONObject("display"))
        val templateType = metaJson.getString("template_type")
        val deliveryMeta = parseDeliveryMeta(
            metaJson.getJSONObject("delivery")
        )
        val triggerMeta = if (metaJson.has("trigger")) {
            TriggerMeta(metaJson.getJSONObject("trigger"))
        } else null

        val campaignContext = parseCampaignContext(
            metaJson.optJSONObject("campaign_context")
        )
        // Uppercasing with Locale.ROOT keeps the result the same under any device locale. An
        // unrecognised value makes valueOf throw IllegalArgumentException.
        val inAppType =
            if (metaJson.has("inapp_type")) InAppType.valueOf(
                metaJson.getString("inapp_type").uppercase(Locale.ROOT)
            ) else null

        val orientations =
            if (metaJson.has("orientations")) {
                OrientationUtils.screenOrientationsFromJson(
                    metaJson.getJSONArray("orientations")
                )
            } else {
                setOf()
            }

        // Absent campaign_sub_type falls back to GENERAL. An unknown value throws in valueOf.
        val campaignSubType = CampaignSubType.valueOf(
            metaJson.optString(
                "campaign_sub_type",
                CampaignSubType.GENERAL.toString()
            ).uppercase()
        )

        // Surrounding whitespace is trimmed before the enum lookup, so a value like " top " still
        // resolves.
        val position = if (metaJson.has("position")) {
            Position.valueOf(
                metaJson.getString("position")
                    .trim()
                    .uppercase(Locale.ROOT)
            )
        } else {
            null
        }

        val isTestCampaign = metaJson.optBoolean("is_test_campaign", false)

        return CampaignMeta(
            campaignId = campaignId,
            campaignName = campaignName,
            expiryTime = expiryTime,
            lastUpdatedTime = lastUpdateTime,
            displayControl = displaySettings,
            templateType = templateType,
            deliveryControl = deliveryMeta,
            triggerMeta = triggerMeta,
            campaignContext = campaignContext,
            inAppType = inAppType,
            supportedOrientations = orientations,
            campaignSubType = campaignSubType,
            position = position,
            isTestCampaign = isTestCampaign
        )
    }

    /**
     * Parses a JSON object containing information about a campaign context and returns a CampaignContext object.
     * @param jsonObject the JSON object containing the campaign context information.
     * @return a CampaignContext object containing the campaign ID and metadata, or null if [jsonObject] is null.
     */
    fun parseCampaignContext(jsonObject: JSONObject?): CampaignContext? =
        if (jsonObject == null) null
        else CampaignContext(
            jsonObject.getString("cid"),
            jsonObject,
            InAppUtils.jsonToMap(jsonObject)
        )

    /**
     * Converts a JSON object `campaignJson` of type [JSONObject] to a [CampaignEntity] object.
     * The function extracts the fields required by [CampaignEntity] from the input JSON object
     * and creates a new instance of the class
     *
     * @throws InAppException If there is a problem with the campaignJson
     * @return A [CampaignEntity] object representing the campaign.
     */
    @Throws(InAppException::class)
    fun toCampaignEntity(campaignJson: JSONObject, accountId: String): CampaignEntity {
        // Runs before any other field is read, so a NON_INTRUSIVE campaign without a position
        // fails with InAppException and not with a later JSON error.
        validateNonIntrusivePosition(campaignJson)
        val campaignId = campaignJson.getString("campaign_id")
        val campaignType = getCampaignType(campaignJson)
        val status = campaignJson.getString("status")
        val templateType = campaignJson.getString("template_type")
        // A newly mapped campaign starts with zero shows, a last show time of zero and not
        // clicked. These are the same values parseDisplayState falls back to.
        val displayState = CampaignState(0, 0, false)
        val priority = getPriority(campaignJson)
        val lastUpdatedTime =
            DateUtils.secondsFromTimeString(campaignJson.getString("updated_time"))
        val expiryTime = computeExpiryTime(campaignJson)
        val currentTime = DateUtils.currentSeconds()
        // The whole campaign JSON is stored as the payload. toCampaignData later parses it again
        // through parseCampaignMeta.
        val metaJsonString = campaignJson.toString()

        return CampaignEntity(
            -1,
            campaignId,
            campaignType,
            status,
            templateType,
            displayState,
            priority,
            lastUpdatedTime,
            expiryTime,
            currentTime,
            metaJsonString,
            accountId
        )
    }

    @Throws(InAppException::class)
    fun validateNonIntrusivePosition(campaignJson: JSONObject) {
        val templateType = campaignJson.getString("template_type")
        if (templateType == "NON_INTRUSIVE" && campaignJson.has("position").not()) {
            throw InAppException("position is a mandatory param for non-intrusive nudges")
        }
    }

    /**
     * Computes the expiry time as a [Long] value from the campaign's expiry time
     * and a default expiry of 60 days (5184000 seconds) from now.
     *
     * @param campaignJson [JSONObject] The JSON object containing campaign data.
     * @return [Long] The expiry time of the campaign as a long value.
     */
    fun computeExpiryTime(campaignJson: JSONObject): Long {
        // 5,184,000 s is 60 days (60 × 86,400). With the current time at 1,000,000, the default is
        // 6,184,000. Both values passed to coerceAtMost are in seconds.
        val defaultExpirationTime = DateUtils.currentSeconds() + 5184000L
        val expirationTime =
            DateUtils.secondsFromTimeString(campaignJson.getString("expiry_time"))
        return defaultExpirationTime.coerceAtMost(expirationTime)
    }

    /**
     * Returns the campaign type as a string based on the [campaignJson] object passed in.
     *
     * @param campaignJson [JSONObject] The JSON object containing campaign data.
     * @return [String] The type of the campaign as a string.
     */
    fun getCampaignType(campaignJson: JSONObject): String {
        // Only a trigger value that is a JSON object makes the campaign "smart". A missing
        // trigger, or one that is not an object, gives "general".
        return if (campaignJson.optJSONObject("trigger") != null)
            "smart"
        else "general"
    }

    /**
     * Returns the priority of the campaign as a long value.
     *
     * @param campaignJson [JSONObject] The JSON object containing campaign data.
     * @return [Long] The priority of the campaign.
     */
    fun getPriority(campaignJson: JSONObject): Long {
        // Throws JSONException when delivery or its priority is missing. This is not an
        // InAppException.
        return campaignJson.getJSONObject("delivery")
            .getLong("priority")
    }


    /**
     * Parses the JSON object of a campaign's delivery settings.
     *
     * @param deliveryJson The campaign's delivery settings JSON object.
     * @return The parsed delivery settings.
     */
    fun parseDeliveryMeta(deliveryJson: JSONObject): DeliveryMeta {
        val priority = deliveryJson.getLong("priority")
        // fc_meta is required inside delivery, and so are all three of its fields.
        val frequencyCapping = parseFrequencyCapping(
            frequencyJson = deliveryJson
                .getJSONObject("fc_meta")
        )
        return DeliveryMeta(priority = priority, frequencyCapping = frequencyCapping)
    }

    /**
     * Parses the JSON object of a campaign's display settings.
     *
     * @param jsonObject The campaign's display settings JSON object.
     * @return The parsed display settings.
     */
    fun parseDisplayMeta(jsonObject: JSONObject?): DisplayMeta {
        return if (jsonObject == null) {
            DisplayMeta(
                rules = DisplayRules(screenName = null, contexts = setOf()),
                delay = -1
            )
        } else
            DisplayMeta(
                rules = parseDisplayRules(
                    jsonObject.optJSONObject("rules")
                ),
                delay = jsonObject.optLong("delay", -1)
            )
    }

    /**
     * Parses the JSON object of a campaign's frequency capping settings.
     *
     * @param frequencyJson The campaign's frequency capping settings JSON object.
     * @return The parsed frequency capping settings.
     */
    fun parseFrequencyCapping(frequencyJson: JSONObject): FrequencyCapping {
        return FrequencyCapping(
            ignoreGlobalDelay = frequencyJson.getBoolean("ignore_global_delay"),
            maxCount = frequencyJson.getLong("count"),
            minimumDelay = frequencyJson.getLong("delay")
        )
    }


    fun parseDisplayRules(jsonObject: JSONObject?): DisplayRules {
        return if (jsonObject == null) {
            DisplayRules(screenName = null, contexts = setOf())
        } else {
            DisplayRules(
                screenName = jsonObject.optString("screen_name", null),
                contexts = JsonUtils.jsonArrayToSet(
                    jsonObject.optJSONArray("contexts")
                )
            )
        }
    }


    /**
     * Every field is optional and defaults to 0 or false. A state with no stored values is
     * therefore read as never shown and never clicked.
     */
    fun parseDisplayState(stateJson: JSONObject): CampaignState {
        val showCount = stateJson.optLong("show_count", 0)
        val lastShowTime = stateJson.optLong("last_show_time", 0)
        val isClicked = stateJson.optBoolean("is_clicked", false)
        return CampaignState(
            showCount,
            lastShowTime,
            isClicked
        )
    }

    /**
     * Converts a [CampaignState] object to a JSON object, mapping its properties to the corresponding keys in the JSON object.
     *
     * @param state The [CampaignState] object containing the show count, the last show time and whether the campaign has been clicked.
     * @return A [JSONObject] representation of the [CampaignState] object.
     */
    fun stateToJson(state: CampaignState): JSONObject {
        val json = JSONObject()
        // The keys match those read in parseDisplayState, so a state written here reads back
        // unchanged.
        json.put("show_count", state.showCount)
            .put("last_show_time", state.lastShowTime)
            .put("is_clicked", state.isClicked)
        return json
    }

    /**
     * Parses the provided [JSONObject] into a [ScreenContext] object.
     *
     * @param jsonObject The [JSONObject] to parse.
     * @return The parsed [ScreenContext].
     */
    fun parseScreenContext(jsonObject: JSONObject): ScreenContext {
        // This payload uses camelCase keys ("screenName", "context") and not the snake_case keys
        // of campaign JSON. Both keys are required.
        val screenName = jsonObject.getString("screenName")
        val contexts = JsonUtils.jsonArrayToSet(
            jsonObject.getJSONArray("context")
        )

        return ScreenContext(
            screenName = screenName,
            context = contexts
        )
    }


    fun parseTrackedEvent(jsonObject: JSONObject): TrackedEvent {
        val name = jsonObject.getString("name")
        val currentStateJson = jsonObject.getJSONObject("currentState")
        val currentState = parseScreenContext(currentStateJson)
        val attributes = jsonObject.getJSONObject("attributes")
        // The timestamp is kept as the raw string and is not converted to seconds.
        val timestamp = jsonObject.getString("timestamp")

        return TrackedEvent(
            name = name,
            attributes = attributes,
            currentState = currentState,
            timestamp = timestamp
        )
    }

    /**
     * Parses a [CampaignTestInfo] object from the given [jsonObject].
     *
     * @param jsonObject The JSON object to parse.
     *
     * @return The parsed [CampaignTestInfo] object.
     */
    fun parseCampaignTestInfo(jsonObject: JSONObject): CampaignTestInfo {
        val campaignId = jsonObject.getString("campaignId")
        val moeCidAttr = jsonObject.getJSONObject("moe_cid_attr")
        // Only session_start_time is optional, with -1 when absent. The other three keys throw
        // JSONException if missing.
        val sessionStartTime = jsonObject.optLong("session_start_time", -1)
        val testInAppVersion = jsonObject.getString("test_inapp_version")

        return CampaignTestInfo(
            campaignId = campaignId,
            campaignAttributes = moeCidAttr,
            sessionStartTime = sessionStartTime,
            testInAppVersion = testInAppVersion
        )
    }
}
