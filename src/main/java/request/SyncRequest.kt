package request

/**
 * A request for an immediate meta sync for the user's identifiers.
 */
class SyncRequest(uid: String?, identities: Map<String, Any>?) {
    val payload = Payload(mapOf("uid" to uid, "identities" to identities))

    class Payload(private val values: Map<String, Any?>) {

        fun getString(key: String): String? = values[key] as String?

        @Suppress("UNCHECKED_CAST")
        fun getMap(key: String): Map<String, Any>? = values[key] as Map<String, Any>?
    }

    override fun toString(): String = "SyncRequest(${payload.getString("uid")}, ${payload.getMap("identities")})"
}
