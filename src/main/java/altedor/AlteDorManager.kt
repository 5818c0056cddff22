/*
 * Loads an optional handler by reflection and forwards module-info queries and database migration
 * to it. When the handler cannot be created, it falls back to an empty list or does nothing.
 */
package altedor

import sdk.SdkInstance
import storage.DbAdapter
import android.content.Context
import com.moengage.core.internal.logger.Logger
import trigger.handler.AlteDorHandlerImpl

internal object AlteDorManager {
    /**
     * Instantiated on first use. Any Throwable, such as a missing class, is logged and cached as
     * null, so the reflective attempt runs only once.
     */
    private val handler: Lazy<AlteDorHandler?> = lazy {
        return@lazy try {
            AlteDorHandlerImpl::class.java.newInstance()
        } catch (e: Throwable) {
            Logger.e(3) { "Core_AlteDorManager loadHandler() : AlteDor module not integrated" }
            return@lazy null
        }
    }

    private fun getHandler() = handler.value

    fun getModuleInfo(): List<*> {
        return getHandler()?.moduleInfo ?: emptyList<Any>()
    }

    fun migrateDatabase(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        encryptedSdkInstance.logger.d { "Core_AlteDorManager onDatabaseMigration() : " }

        getHandler()?.onDatabaseMigration(
            context = context,
            unencryptedSdkInstance = unencryptedSdkInstance,
            encryptedSdkInstance = encryptedSdkInstance,
            unencryptedDbAdapter = unencryptedDbAdapter,
            encryptedDbAdapter = encryptedDbAdapter
        )
    }
}
