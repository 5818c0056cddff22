package trigger.handler

import android.content.Context
import sdk.SdkInstance

/** One in-memory and one stored repository of trigger paths per SDK instance. */
internal object RepositoryProvider {
    private val repositories = mutableMapOf<String, TriggerRepository>()
    private val pathRepositories = mutableMapOf<String, PathRepository>()

    fun getRepository(sdkInstance: SdkInstance): TriggerRepository = synchronized(repositories) {
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) { TriggerRepository(sdkInstance) }
    }

    fun getPathRepository(context: Context, sdkInstance: SdkInstance): PathRepository = synchronized(pathRepositories) {
        pathRepositories.getOrPut(sdkInstance.instanceMeta.instanceId) { PathRepository(context.applicationContext, sdkInstance) }
    }
}
