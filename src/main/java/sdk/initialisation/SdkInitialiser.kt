/*
 * Creates and starts an SDK instance from the builder held by a MoEngage object. The caller's
 * thread checks the workspace id, builds the workspace config, makes an SdkInstance and offers it
 * to SdkInstanceManager. When the instance is accepted, one INITIALISATION task is queued on its
 * task manager. In order, that task checks modules, sets up storage, loads modules, stores the
 * encryption key, applies any initial state and loads the saved config. It then caches platform
 * info, syncs remote config unless disabled, starts each manager and notifies listeners. A
 * completion callback loads remote config afterwards. The private helpers catch and log their own
 * failures, so one failing step does not stop the later ones.
 */
package sdk.initialisation

import addon.AddonManager
import android.content.Context
import com.moengage.core.MoEngage
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.push.PushManager
import app.config.LogConfig
import core.FeatureHandler
import core.InitConfigHandler
import core.SdkInstanceManager
import core.WorkspaceConfigFactory
import debugger.DebuggerConfig
import entities.InitialSdkState
import entities.IntegrationPartner
import errors.ErrorTracker
import exceptions.SecurityModuleException
import extension.ExtensionManager
import global.PlatformInfoCache
import global.SdkInfoProvider
import global.ThreadHandler
import lifecycle.ActivityTracker
import model.InstanceMeta
import modules.ModuleManager
import plugin.PluginManager
import remoteconfig.ConfigReader
import remoteconfig.SdkConfigProvider
import sdk.SdkInstance
import security.SecurityModule
import setup.StorageSetup
import state.ConfigState
import state.ModuleType
import tasks.SdkTask
import text.StringUtils
import utils.ClassChecker
import utils.InAppUtils
import utils.InstanceUtils
import utils.isDebugBuild

internal class SdkInitialiser {
    private val tag = "Core_InitialisationHandler"
    /**
     * Per-object monitor. It serialises initialiseSdk calls on this SdkInitialiser only, so two
     * separate SdkInitialiser objects do not block each other.
     */
    private val lock = Any()

    /**
     * Returns the accepted instance, or null when SdkInstanceManager rejects it. Throws
     * IllegalStateException for an empty app id before any instance exists. Queued work runs
     * through the task manager, so its side effects need not be finished when this returns.
     */
    fun initialiseSdk(
        moEngage: MoEngage,
        isDebug: Boolean,
        initialSdkState: InitialSdkState? = null,
    ) : SdkInstance? {
        synchronized(lock) {
            val builder = moEngage.builder
            val context = builder.application
            val applicationContext = context.applicationContext
            val sdkInfo = InAppUtils.getSdkInfo(applicationContext)
            // Sdk info is published before the app id check, so it is set even when that check
            // throws below.
            SdkInfoProvider.setSdkInfo(sdkInfo)
            if (StringUtils.isEmpty(builder.appId)) {
                throw IllegalStateException("Workspace-Id is empty, MoEngage SDK cannot be initialised.")
            }

            // The region gives one EU flag. The same flag goes into both the workspace config and
            // InstanceMeta, so the two always agree.
            val isEuDataCenter = InAppUtils.isEuDataCenter(builder.initConfig.deviceConfig().region())
            val workspaceConfig = WorkspaceConfigFactory.create(builder.appId, isEuDataCenter)
            // Done before SdkInstance is built from builder.initConfig, so the instance gets an
            // init config that already carries the workspace config.
            builder.initConfig.setWorkspaceConfig(workspaceConfig)

            val sdkInstance = SdkInstance(InstanceMeta(builder.appId, isDebug, isEuDataCenter), builder.initConfig, SdkConfigProvider.create())
            // On rejection nothing is queued, ActivityTracker is not set up, and the method logs
            // and returns null.
            if (SdkInstanceManager.canAddInstance(sdkInstance)) {
                sdkInstance.taskManager().addTask(
                    SdkTask("INITIALISATION", true) {
                        sdkInstance.logger.d(3) {
                            "$tag initialiseSdk() : initialisation started"
                        }
                        // Module checks run first, before storage or any module is touched.
                        checkRequiredModules(sdkInstance)
                        StorageSetup(applicationContext.applicationContext, sdkInstance).run()
                        com.moengage.core.internal.logger.ModuleInitialiser.initialise(applicationContext, sdkInstance, ModuleType.SDK_DEBUGGER)
                        ModuleLoader().load(applicationContext, sdkInstance)
                        // Runs after StorageSetup because it writes the encryption key through
                        // FeatureHandler.storage.
                        setUniqueIdFromConfig(applicationContext, sdkInstance)
                        if (initialSdkState != null) {
                            InitConfigHandler(sdkInstance).updateSdkState(applicationContext, initialSdkState)
                        }
                        // The status is marked initialised before the saved config is loaded.
                        // onSdkInitialised sets the same flag again at the end.
                        FeatureHandler.getSdkStatusHandler(sdkInstance).getStatus().isInitialised = true
                        loadConfigurationFromDisk(applicationContext, sdkInstance)
                        updatePlatformInfoCache(applicationContext, sdkInstance)
                        // The disabled check reads instance state after loadConfigurationFromDisk
                        // has applied the saved remote config, so a disabled flag loaded from disk
                        // skips the sync.
                        if (!InstanceUtils.isSdkDisabled(sdkInstance)) {
                            syncRemoteConfigIfRequired(applicationContext, sdkInstance)
                        }
                        // The managers start in this fixed order, after config is loaded, and
                        // before listeners are notified.
                        ModuleManager.initialiseModule(applicationContext, sdkInstance)
                        ExtensionManager.initialiseModule(applicationContext, sdkInstance)
                        PushManager.initialiseModule(applicationContext, sdkInstance)
                        PluginManager.initialiseModule(applicationContext, sdkInstance)
                        AddonManager.initialiseModule(applicationContext, sdkInstance)
                        onSdkInitialised(applicationContext, sdkInstance)
                    }
                )
                // Runs as the task manager's completion step and loads remote config unless the
                // instance is disabled. It passes builder.application rather than the application
                // context used inside the task.
                sdkInstance.taskManager().addCompletion {
                    if (!InstanceUtils.isSdkDisabled(sdkInstance)) {
                        FeatureHandler.getRemoteConfigHandler(sdkInstance).loadConfig(builder.application)
                    }
                }

                // Called once for every accepted instance, not only the first.
                ActivityTracker.setup(builder.application)

                // The debug logging is wrapped so that a failure while serialising InitConfig is
                // only logged and never stops the instance from being returned.
                try {
                    sdkInstance.logger.d(3) {
                        "$tag initialiseSdk() : SDK version : ${InAppUtils.getSdkVersion()}"
                    }
                    sdkInstance.logger.d(3) {
                        "$tag initialiseSdk() : InitConfig: ${
                            com.moengage.core.internal.logger.LoggerUtils.encodeToJsonString(InitConfig.serializer(), sdkInstance.initConfig())
                        }"
                    }
                    sdkInstance.logger.d(3) {
                        "$tag initialiseSdk(): Is SDK initialised on main thread: ${InAppUtils.isMainThread()}"
                    }
                } catch (throwable: Throwable) {
                    sdkInstance.logger.d(1, throwable) {
                        "$tag initialiseSdk() : "
                    }
                }

                return sdkInstance

            } else {
                Logger.e {
                    "$tag initialiseSdk() : Max instance count reached, rejecting instance. App-id: ${sdkInstance.sdkConfig().appId()}"
                }
                return null
            }
        }
    }

    /**
     * Each track call pairs an exception with a predicate. Every predicate has the form "!enabled
     * || enabled && requirement", which is true when the feature is off or its requirement holds.
     * For example, encryption off gives true whatever the keys are. Encryption on with an empty
     * release key gives false.
     */
    fun checkRequiredModules(sdkInstance: SdkInstance) {
        val initConfig = sdkInstance.initConfig()
        // Both the debug and the release keys must be non-empty whenever API encryption is on,
        // whatever the build type.
        ErrorTracker.track(IllegalStateException("Encryption Key can't be empty when the API Encryption is enabled")) {
            !initConfig.securityConfig().networkDataSecurityConfig().isEncryptionEnabled || initConfig.securityConfig()
                .networkDataSecurityConfig().isEncryptionEnabled &&
                    !StringUtils.isEmpty(
                        initConfig.securityConfig().networkDataSecurityConfig().encryptionEncodedDebugKey
                    ) &&
                    !StringUtils.isEmpty(
                        initConfig.securityConfig().networkDataSecurityConfig().encryptionEncodedReleaseKey
                    )
        }

        ErrorTracker.track(SecurityModuleException("API Encryption enabled but Security Module Missing")) {
            !initConfig.securityConfig().networkDataSecurityConfig().isEncryptionEnabled ||
                    initConfig.securityConfig().networkDataSecurityConfig().isEncryptionEnabled &&
                    SecurityModule.isAvailable()
        }

        ErrorTracker.track(SecurityModuleException("JWT Authorization enabled but Security Module Missing")) {
            !initConfig.securityConfig().jwtConfig().isJwtEnabled ||
                    initConfig.securityConfig().jwtConfig().isJwtEnabled &&
                    SecurityModule.isAvailable()
        }

        ErrorTracker.track(SecurityModuleException("Storage Encryption enabled but Security Module Missing")) {
            !initConfig.storageConfig().storageEncryptionConfig.isEncryptionEnabled ||
                    initConfig.storageConfig().storageEncryptionConfig.isEncryptionEnabled &&
                    SecurityModule.isAvailable()
        }

        // A class is looked up only when that partner is chosen. With SEGMENT chosen, the
        // mParticle predicate is true without any lookup.
        ErrorTracker.track(SecurityModuleException("mParticle Partner Integration enabled but mParticle Kit Module Missing")) {
            initConfig.integrationPartner() != IntegrationPartner.M_PARTICLE ||
                    initConfig.integrationPartner() == IntegrationPartner.M_PARTICLE &&
                    ClassChecker().areClassesAvailable(arrayOf("com.moengage.mparticle.kits.MoEngageKit"))
        }

        ErrorTracker.track(SecurityModuleException("Segment Partner Integration enabled but Segment Module Missing")) {
            initConfig.integrationPartner() != IntegrationPartner.SEGMENT ||
                    initConfig.integrationPartner() == IntegrationPartner.SEGMENT &&
                    ClassChecker().areClassesAvailable(
                        arrayOf("com.segment.analytics.kotlin.destinations.moengage.MoEngageDestination")
                    )
        }
    }
    /**
     * Builds the remote config from disk, merges in the stored debugger settings, and applies the
     * result to the instance.
     */
    private fun loadConfigurationFromDisk(
        context: Context,
        sdkInstance: SdkInstance,
    ) {
        try {
            sdkInstance.logger.d {
                "$tag loadConfigurationFromDisk(): "
            }
            var remoteConfig = ConfigReader().read(context, sdkInstance)
            val configState =
                FeatureHandler.storage(context, sdkInstance).getState()
            // When the stored debugger state is active, the stored log level and enabled flag
            // replace the debugger config read from disk. Otherwise the opposite happens: the
            // debugger values read from disk are written back to storage with -1L as the third
            // field.
            if (com.moengage.core.internal.logger.LoggerUtils.isDebuggerStateActive(configState, isDebugBuild())) {
                sdkInstance.logger.d {
                    "$tag loadConfigurationFromDisk(): debugger enabled"
                }
                val debuggerConfig = DebuggerConfig(configState.logLevel, configState.isDebuggerEnabled())
                remoteConfig = remoteConfig.copy(mDebuggerConfig = debuggerConfig)
            } else {
                sdkInstance.logger.d {
                    "$tag loadConfigurationFromDisk(): debugger disabled"
                }
                FeatureHandler.storage(context, sdkInstance).saveState(
                    ConfigState(
                        remoteConfig.mDebuggerConfig.logLevel,
                        remoteConfig.mDebuggerConfig.isEnabled,
                        -1L
                    )
                )
            }

            // Set only after the debugger merge, so sdkState reflects the merged config.
            sdkInstance.setRemoteConfig(remoteConfig)

            // The remote config module is initialised only when the config just applied enables
            // it.
            if (sdkInstance.sdkState().remoteConfig().isEnabled()) {
                com.moengage.core.internal.logger.ModuleInitialiser.initialise(context, sdkInstance, ModuleType.REMOTE_CONFIG)
            }

            // When storage reports a config update is needed, the log config is replaced with
            // LogConfig(5, true).
            if (FeatureHandler.storage(context, sdkInstance).isConfigUpdateRequired()) {
                sdkInstance.initConfig().setLogConfig(
                    LogConfig(
                        5,
                        true
                    )
                )
            }
        } catch (throwable: Throwable) {
            // Any failure in this method is logged only. If reading fails, for example,
            // setRemoteConfig is never reached and the instance keeps its earlier remote config.
            sdkInstance.logger.d(1, throwable) {
                "$tag loadConfigurationFromDisk(): "
            }
        }
    }

    private fun onSdkInitialised(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.d {
                "$tag onSdkInitialised(): will notify listeners"
            }

            FeatureHandler.getSdkStatusHandler(sdkInstance).getStatus().isInitialised = true
            // Local storage is flushed before listeners are notified.
            FeatureHandler.getLocalStorage(context, sdkInstance).flush()
            // Notification is posted to the main handler and runs later. Its own try is needed
            // because the outer catch cannot see exceptions thrown inside the posted block.
            ThreadHandler.mainHandler().post {
                try {
                    Logger.e {
                        "$tag onSdkInitialised() : Notifying initialisation listeners"
                    }
                    PlatformInfoCache.notifyListeners(sdkInstance.sdkConfig().appId())
                } catch (throwable: Throwable) {
                    sdkInstance.logger.d(1, throwable) {
                        "$tag onSdkInitialised() : "
                    }
                }
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.d(1, throwable) {
                "$tag onSdkInitialised() : "
            }
        }
    }

    /**
     * Writes the encryption key into storage only when network data encryption is on; otherwise it
     * returns without touching storage.
     */
    private fun setUniqueIdFromConfig(
        context: Context,
        sdkInstance: SdkInstance,
    ) {
        val securityConfig = sdkInstance.initConfig().securityConfig().networkDataSecurityConfig()

        if (!securityConfig.isEncryptionEnabled) {
            return
        }

        // Stores the debug or the release key, depending on the instance
        val encryptionKey = if (sdkInstance.sdkConfig().isDebugBuild()) securityConfig.encryptionEncodedDebugKey else securityConfig.encryptionEncodedReleaseKey
        FeatureHandler.storage(context, sdkInstance).setEncryptionKey(encryptionKey)
    }

    /**
     * Asks the remote config handler to sync, passing the sync interval from the instance's
     * current state, which is the config loaded from disk just before.
     */
    private fun syncRemoteConfigIfRequired(
        context: Context,
        sdkInstance: SdkInstance,
    ) {
        try {
            sdkInstance.logger.d {
                "$tag syncRemoteConfigIfRequired(): will try to sync config if required"
            }

            FeatureHandler.getRemoteConfigHandler(sdkInstance).syncRemoteConfig(context, sdkInstance.sdkState().syncInterval())
        } catch (throwable: Throwable) {
            sdkInstance.logger.d(1, throwable) {
                "$tag syncRemoteConfigIfRequired(): "
            }
        }
    }

    /**
     * PlatformInfoCache is global, so each instance that initialises overwrites the platform info
     * set by earlier ones.
     */
    private fun updatePlatformInfoCache(context: Context, sdkInstance: SdkInstance) {
        try {
            PlatformInfoCache
                .setPlatformInfo(InAppUtils.getPlatformInfo(context))
            sdkInstance.logger.d {
                "$tag updatePlatformInfoCache(): Platform Info Cache Updated, Value: ${PlatformInfoCache.getPlatformInfo()}"
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.d(1, throwable) {
                "$tag updatePlatformInfoCache() : "
            }
        }
    }
}
