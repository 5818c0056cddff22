/*
 * Wraps one private SharedPreferences file with typed store, retrieve and remove calls by key.
 * Writes go through apply, so they reach the disk in the background.
 */
package id.zaldarel.authsdk.authentication.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's key-value store in the app's SharedPreferences; a missing key reads as null.
 */
class SharedPreferencesStorage(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun store(name: String, value: Int) = preferences.edit().putInt(name, value).apply()

    fun store(name: String, value: Boolean) = preferences.edit().putBoolean(name, value).apply()

    fun store(name: String, value: String) = preferences.edit().putString(name, value).apply()

    /**
     * contains is checked first so that a missing key returns null instead of the default 0.
     */
    fun retrieveInteger(name: String): Int? =
        if (preferences.contains(name)) preferences.getInt(name, 0) else null

    /**
     * A missing key returns null here as well, instead of false.
     */
    fun retrieveBoolean(name: String): Boolean? =
        if (preferences.contains(name)) preferences.getBoolean(name, false) else null

    /**
     * A missing key comes back as null through the null default.
     */
    fun retrieveString(name: String): String? = preferences.getString(name, null)

    fun remove(name: String) = preferences.edit().remove(name).apply()

    private companion object {
        const val SHARED_PREFERENCES_NAME = "id.zaldarel.authsdk.storage"
    }
}
