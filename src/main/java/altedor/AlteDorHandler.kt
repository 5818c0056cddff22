package altedor

import android.content.Context
import sdk.SdkInstance
import storage.DbAdapter

/** What the SDK core asks of the optional AlteDor (smart-trigger) module. */
internal interface AlteDorHandler {
    val moduleInfo: List<Any>

    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}
