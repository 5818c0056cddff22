package trigger.handler

import altedor.AlteDorHandler
import android.content.Context
import core.Event
import migration.DatabaseMigrationHelper
import model.CampaignModule
import modules.ModuleHandler
import sdk.SdkInstance
import storage.DbAdapter

/**
 * The AlteDor (smart-trigger) module: the SDK loads it as a module (ModuleLoader), which
 * initialises the in-app campaigns' trigger paths for each SDK instance and hands them each event
 * the SDK tracks; the core reaches it through AlteDorManager for its module info and the database
 * migration.
 */
internal class AlteDorHandlerImpl : AlteDorHandler, ModuleHandler {

    override val moduleInfo: List<Any> = listOf("AlteDor" to "1.4.0")

    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        DatabaseMigrationHelper(context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter)
            .migrate()
    }

    override fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        getCampaignHandler(context, sdkInstance, CampaignModule.IN_APP).onSdkInitialised()
    }

    override fun onEventTracked(context: Context, sdkInstance: SdkInstance, event: Event) {
        getCampaignHandler(context, sdkInstance, CampaignModule.IN_APP).onEventPerformed(event)
    }

    companion object {
        private val handlers = mutableMapOf<Pair<SdkInstance, CampaignModule>, CampaignHandler>()

        /** The one handler of a module's trigger paths for an SDK instance. */
        fun getCampaignHandler(context: Context, sdkInstance: SdkInstance, module: CampaignModule): CampaignHandler =
            synchronized(handlers) {
                handlers.getOrPut(sdkInstance to module) {
                    CampaignHandler(context.applicationContext, sdkInstance, module)
                }
            }
    }
}
