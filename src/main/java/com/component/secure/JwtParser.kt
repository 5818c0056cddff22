/*
 * Reads an EventToken from the Base64url-decoded middle segment of a JWT, taking the claims ver,
 * aud, cfg.kid and jti; any bad input yields Default, Default, 1.
 */
package com.component.secure

import android.util.Base64

import java.nio.charset.Charset

import org.json.JSONObject

object JwtParser {
    @JvmStatic
    fun parseEventToken(jwt: String?): EventToken {
        if (jwt == null || jwt.isEmpty()) {
            return EventToken("Default", "Default", 1L)
        }

        val token = jwt.split(".")
        if (token.size != 3) {
            return EventToken("Default", "Default", 1L)
        }

        try {
            // URL_SAFE is the alphabet JWT segments use.
            val decodedBytesStr = String(Base64.decode(token[1], Base64.URL_SAFE), Charset.defaultCharset())
            val payloadJson = JSONObject(decodedBytesStr)
            
            var appID = "Default"
            val version = payloadJson.optString("ver")

            // With ver 1.0, aud is read as a string; with 2.0, the first element of the aud array
            // is taken; any other or missing ver keeps Default.
            if (version == "1.0") {
                appID = payloadJson.optString("aud")
            } else if (version == "2.0") {
                val audArray = payloadJson.optJSONArray("aud")
                if (audArray != null) {
                    if (audArray.length() > 0) {
                        appID = audArray.optString(0)
                    }
                }
            }

            var keyID = 1L
            val cfg = payloadJson.optJSONObject("cfg")
            if (cfg != null) {
                // optLong gives 0 when kid is absent, so a cfg object without kid yields keyID 0,
                // not 1.
                keyID = cfg.optLong("kid")
            }

            // getString throws when jti is missing, and the catch below turns that into the
            // fallback token.
            val eventID = payloadJson.getString("jti")
            return EventToken(appID, eventID, keyID)
        } catch (_: Throwable) {
            return EventToken("Default", "Default", 1L)
        }
    }
}
