package storage

import android.content.SharedPreferences

/** An SDK instance's database and its in-app preferences. */
internal class DataAccessor(val database: SdkDatabase, val preferences: SharedPreferences)
