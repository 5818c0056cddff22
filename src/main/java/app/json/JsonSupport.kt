package app.json

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import request.SyncRequest

internal object JsonSupport {

    /** True for Java arrays, which org.json's JSONArray(Object) takes. */
    fun isArrayLike(value: Any): Boolean = value.javaClass.isArray

    /** The user's identifiers as MoEngage's API takes them: uid, identities and the anonymous id, where known. */
    fun buildIdentifiers(uid: String?, identities: Map<String, Any>?, anonymousId: String?): JsonObject = buildJsonObject {
        if (uid != null) put("uid", uid)
        if (!identities.isNullOrEmpty()) put("identities", JsonObject(identities.mapValues { JsonPrimitive(it.value.toString()) }))
        if (anonymousId != null) put("anonymous_id", anonymousId)
    }

    fun buildIdentifiersFromRequest(syncRequest: SyncRequest): JsonObject =
        buildIdentifiers(syncRequest.payload.getString("uid"), syncRequest.payload.getMap("identities"), null)
}
