/*
 * Builds one Gson with two adapters, used when a GsonAdapter asks for Credentials or for
 * Map<String, PublicKey>. The credentials adapter turns relative expiry seconds into absolute
 * times. The key-set adapter turns each RSA signing key into a PublicKey filed under its kid.
 * Anything else goes through Gson's default handling.
 */
package id.zaldarel.authsdk.request.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import android.util.Base64
import id.zaldarel.authsdk.response.Credentials
import java.lang.reflect.Type
import java.math.BigInteger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec

/**
 * The SDK's Gson: credentials read from the server get their expiry times from expires_in and
 * refresh_expires_in (seconds from now); a JSON Web Key Set is read as its RSA signing keys by key id.
 */
object GsonProvider {
    /**
     * Registered for the exact parameterized type, so only Map<String, PublicKey> uses this
     * adapter.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Credentials::class.java, CredentialsDeserializer())
        .registerTypeAdapter(
            TypeToken.getParameterized(Map::class.java, String::class.java, PublicKey::class.java).type,
            JwksDeserializer()
        )
        .create()

    private class JwksDeserializer : JsonDeserializer<Map<String, PublicKey>> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<String, PublicKey> {
            // A body without a keys array fails with a parse error, which BaseRequest passes to
            // the error adapter.
            if (!json.isJsonObject || json.asJsonObject.get("keys")?.isJsonArray != true) {
                throw JsonParseException("the JSON Web Key Set has no keys")
            }
            // Signum 1 keeps the number positive even when the first byte has its top bit set.
            fun number(encoded: String) =
                BigInteger(1, Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
            return json.asJsonObject.getAsJsonArray("keys").map { it.asJsonObject }
                .filter { it.get("kty")?.asString == "RSA" && it.get("use")?.asString != "enc" && it.has("kid") }
                .associate {
                    it.get("kid").asString to KeyFactory.getInstance("RSA")
                        .generatePublic(RSAPublicKeySpec(number(it.get("n").asString), number(it.get("e").asString)))
                }
        }
    }

    private class CredentialsDeserializer : JsonDeserializer<Credentials> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Credentials {
            if (!json.isJsonObject) throw JsonParseException("credentials are not a JSON object")
            val obj = json.asJsonObject
            // An absent key and a JSON null both give null.
            fun string(key: String): String? = obj.get(key)?.takeUnless { it.isJsonNull }?.asString
            fun seconds(key: String): Double? = obj.get(key)?.takeUnless { it.isJsonNull }?.asDouble
            // Expiries are absolute milliseconds from the device clock at parse time. Example:
            // expires_in 300 at now 1,000,000 gives 1,300,000. A missing value gives now itself.
            val now = System.currentTimeMillis()
            val expiresIn = seconds("expires_in")
            val refreshExpiresIn = seconds("refresh_expires_in")
            // Only access_token is required; a missing id_token or token_type becomes "".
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
