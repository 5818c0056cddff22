/*
 * Keeps one lazily created helper of each kind per SDK instance, keyed by the instance id, so
 * every caller passing the same instance shares the same repository, handlers, controller and
 * other helpers. Each getter first reads its map without a lock. Only on a miss does it enter a
 * synchronized block, look again, and create the object if it is still absent, so two racing
 * callers end up with one stored object.
 */
package inapp.evaluator

import sdk.SdkInstance
import repository.InAppController
import repository.InAppRepository
import local.LocalDataSource
import remote.RemoteApi
import remote.RemoteDataSource
import manager.MetaStore
import manager.ViewManager
import android.content.Context
import storage.StorageProvider
import com.moengage.inapp.internal.InAppHandler
import utils.InAppUtils

internal object InAppInstanceProvider {
    /**
     * SdkInstance and the corresponding [TestHandler] instance is stored with the instance id as the key.
     * */
    private val testHandlers: MutableMap<String, TestHandler> = mutableMapOf()
    /**
     * These maps are plain mutable maps that this object fills only through the getters below and
     * never clears. The maps returned by getRepositories and getInAppHandlers can still be changed
     * by their callers.
     */
    private val inAppHandlers: MutableMap<String, InAppHandler> = mutableMapOf()
    private val campaignHandlers: MutableMap<String, CampaignHandler> = mutableMapOf()
    private val controllers: MutableMap<String, InAppController> = mutableMapOf()
    private val repositories = mutableMapOf<String, InAppRepository>()
    private val viewManagers: MutableMap<String, ViewManager> = mutableMapOf()
    private val metaStores = mutableMapOf<String, MetaStore>()

    fun getRepository(sdkInstance: SdkInstance): InAppRepository {
        var repository = repositories[sdkInstance.instanceMeta.instanceId]
        if (repository == null) {
            synchronized(repositories) {
                repository = repositories[sdkInstance.instanceMeta.instanceId]
                if (repository == null) {
                    repository = InAppRepository()
                }
                // When the recheck inside the lock finds an entry, this writes the same object
                // back, so the map is left unchanged in that case.
                repositories[sdkInstance.instanceMeta.instanceId] = repository!!
            }
        }
        return repository!!
    }

    /**
     * Returns the live map, not a copy, so callers see entries added later, and any change they
     * make affects later lookups.
     */
    fun getRepositories() = repositories
    fun getInAppHandlers() = inAppHandlers

    fun getInAppHandler(sdkInstance: SdkInstance): InAppHandler {
        var inAppHandler = inAppHandlers[sdkInstance.instanceMeta.instanceId]
        if (inAppHandler == null) {
            synchronized(inAppHandlers) {
                inAppHandler = inAppHandlers[sdkInstance.instanceMeta.instanceId]
                if (inAppHandler == null) {
                    inAppHandler = InAppHandler(sdkInstance)
                }
                inAppHandlers[sdkInstance.instanceMeta.instanceId] = inAppHandler!!
            }
        }
        return inAppHandler!!
    }

    fun getCampaignHandler(sdkInstance: SdkInstance): CampaignHandler {
        var campaignHandler = campaignHandlers[sdkInstance.instanceMeta.instanceId]
        if (campaignHandler == null) {
            synchronized(campaignHandlers) {
                campaignHandler = campaignHandlers[sdkInstance.instanceMeta.instanceId]
                if (campaignHandler == null) {
                    campaignHandler = CampaignHandler(sdkInstance)
                }
                campaignHandlers[sdkInstance.instanceMeta.instanceId] = campaignHandler!!
            }
        }
        return campaignHandler!!
    }

    fun getViewManager(sdkInstance: SdkInstance): ViewManager {
        var viewManager = viewManagers[sdkInstance.instanceMeta.instanceId]
        if (viewManager == null) {
            // Unlike the getters that lock their own map, this one and getMetaStore both lock the
            // provider's class object, so they wait on each other.
            synchronized(InAppInstanceProvider::class.java) {
                viewManager = viewManagers[sdkInstance.instanceMeta.instanceId]
                if (viewManager == null) {
                    viewManager = ViewManager(sdkInstance)
                }
                viewManagers[sdkInstance.instanceMeta.instanceId] = viewManager!!
            }
        }
        return viewManager!!
    }

    fun getController(context: Context, sdkInstance: SdkInstance): InAppController {
        // The app context is derived before the lookup but used only when a controller is created.
        // For an id already present, the stored controller is returned whatever context is passed.
        val inAppContext = InAppUtils.getAppContext(context)
        var controller = controllers[sdkInstance.instanceMeta.instanceId]
        if (controller == null) {
            synchronized(controllers) {
                controller = controllers[sdkInstance.instanceMeta.instanceId]
                if (controller == null) {
                    // The local source wraps this instance's storage accessor, and the remote
                    // source wraps an API client over its network handler. Both are built once per
                    // instance id and handed to the new controller.
                    val localDataSource = LocalDataSource(
                        inAppContext,
                        StorageProvider.getDataAccessor(inAppContext, sdkInstance),
                        sdkInstance
                    )
                    val remoteDataSource = RemoteDataSource(
                        sdkInstance,
                        RemoteApi(
                            sdkInstance, StorageProvider.getNetworkHandler(inAppContext, sdkInstance)
                        )
                    )
                    controller =
                        InAppController(localDataSource, remoteDataSource, sdkInstance)
                }
                controllers[sdkInstance.instanceMeta.instanceId] = controller!!
            }
        }
        return controller!!
    }

    fun getMetaStore(sdkInstance: SdkInstance): MetaStore {
        var metaStore = metaStores[sdkInstance.instanceMeta.instanceId]
        if (metaStore == null) {
            synchronized(InAppInstanceProvider::class.java) {
                metaStore = metaStores[sdkInstance.instanceMeta.instanceId]
                if (metaStore == null) {
                    metaStore = MetaStore(sdkInstance)
                }
                metaStores[sdkInstance.instanceMeta.instanceId] = metaStore!!
            }
        }
        return metaStore!!
    }

    fun getTestHandler(context: Context, sdkInstance: SdkInstance): TestHandler {
        var testHandler = testHandlers[sdkInstance.instanceMeta.instanceId]
        if (testHandler == null) {
            synchronized(testHandlers) {
                testHandler = testHandlers[sdkInstance.instanceMeta.instanceId]
                if (testHandler == null) {
                    // The test handler keeps the context from the first call for this instance id;
                    // contexts passed later are ignored.
                    testHandler = TestHandler(context, sdkInstance)
                }
                testHandlers[sdkInstance.instanceMeta.instanceId] = testHandler!!
            }
        }
        return testHandler!!
    }
}
