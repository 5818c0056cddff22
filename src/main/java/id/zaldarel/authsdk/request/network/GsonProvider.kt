package id.zaldarel.authsdk.request.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import id.zaldarel.authsdk.response.Credentials
import java.lang.reflect.Type

/**
 * The SDK's Gson: credentials read from the server get their expiry times from expires_in and
 * refresh_expires_in (seconds from now).
 */
object GsonProvider {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Credentials::class.java, CredentialsDeserializer())
        .create()

    private class CredentialsDeserializer : JsonDeserializer<Credentials> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Credentials {
            if (!json.isJsonObject) throw JsonParseException("credentials are not a JSON object")
            val obj = json.asJsonObject
            fun string(key: String): String? = obj.get(key)?.takeUnless { it.isJsonNull }?.asString
            fun seconds(key: String): Double? = obj.get(key)?.takeUnless { it.isJsonNull }?.asDouble
            val now = System.currentTimeMillis()
            val expiresIn = seconds("expires_in")
            val refreshExpiresIn = seconds("refresh_expires_in")
            return Credentials(
                string("id_token") ?: "",
                string("access_token") ?: throw JsonParseException("no access_token"),
                string("token_type") ?: "",
                string("refresh_token"),
                expiresIn,
                now + ((expiresIn ?: 0.0) * 1000).toLong(),
                string("scope"),
                refreshExpiresIn,
                now + ((refreshExpiresIn ?: 0.0) * 1000).toLong(),
            ).apply { recoveryCode = string("recovery_code") }
        }
    }
}
