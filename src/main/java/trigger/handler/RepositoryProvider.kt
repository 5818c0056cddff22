package trigger.handler

import android.content.Context
import sdk.SdkInstance

/**
 * One in-memory and one stored repository of trigger paths per SDK instance (an app id initialised
 * again gets new ones, which load the stored paths again).
 */
internal object RepositoryProvider {
    private val repositories = mutableMapOf<SdkInstance, TriggerRepository>()
    private val pathRepositories = mutableMapOf<SdkInstance, PathRepository>()

    fun getRepository(sdkInstance: SdkInstance): TriggerRepository = synchronized(repositories) {
        repositories.getOrPut(sdkInstance) { TriggerRepository(sdkInstance) }
    }

    fun getPathRepository(context: Context, sdkInstance: SdkInstance): PathRepository = synchronized(pathRepositories) {
        pathRepositories.getOrPut(sdkInstance) { PathRepository(context.applicationContext, sdkInstance) }
    }
}
