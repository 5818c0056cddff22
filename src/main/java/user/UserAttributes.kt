package user

import android.content.Context
import org.json.JSONObject

/**
 * The user's attributes tracked for an account (the SDK instance's app id), kept in that account's
 * preferences by name.
 */
internal object UserAttributes {

    fun trackAttribute(context: Context, name: String, value: Any?, accountId: String) {
        store(context, accountId, name, value ?: JSONObject.NULL)
    }

    /** A date attribute, as an ISO-8601 time. */
    fun trackStringAttribute(context: Context, name: String, value: String, accountId: String) {
        store(context, accountId, name, value)
    }

    private fun store(context: Context, accountId: String, name: String, value: Any) = synchronized(this) {
        val prefs = context.getSharedPreferences("moe_user_attributes_$accountId", Context.MODE_PRIVATE)
        val attributes = JSONObject(prefs.getString("attributes", "{}")!!).put(name, value)
        prefs.edit().putString("attributes", attributes.toString()).apply()
    }
}
