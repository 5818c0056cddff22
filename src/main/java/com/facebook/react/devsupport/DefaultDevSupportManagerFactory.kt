/*
 * Chooses which DevSupportManager React Native receives: a bridge manager, a perftest manager or a
 * release manager. The overload without useDevSupport finds BridgeDevSupportManager by reflection
 * when enableOnCreate is set and falls back to PerftestDevSupportManager on any exception. The
 * overload with useDevSupport constructs the bridge manager directly, or else picks a manager from
 * ReactBuildConfig.DEBUG.
 */
package com.facebook.react.devsupport

import android.content.Context
import com.facebook.react.common.SurfaceDelegateFactory
import com.facebook.react.common.build.ReactBuildConfig
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener
import com.facebook.react.devsupport.interfaces.DevLoadingViewManager
import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.devsupport.interfaces.PausedInDebuggerOverlayManager
import com.facebook.react.devsupport.interfaces.RedBoxHandler

class DefaultDevSupportManagerFactory : DevSupportManagerFactory {

  override fun create(
      applicationContext: Context,
      reactInstanceManagerHelper: ReactInstanceDevHelper,
      packagerPathForJSBundleName: String?,
      enableOnCreate: Boolean,
      errorScreenHandler: RedBoxHandler?,
      bundleDownloadListener: DevBundleDownloadListener?,
      minNumShakes: Int,
      customPackagerCommandHandlers: MutableMap<String?, String?>?,
      surfaceDelegateFactory: SurfaceDelegateFactory?,
      loadingViewManager: DevLoadingViewManager?,
      debuggerOverlayManager: PausedInDebuggerOverlayManager?
  ): DevSupportManager {
    // When enableOnCreate is false no reflection is attempted and the release manager is returned.
    if (!enableOnCreate) {
        return ReleaseDevSupportManager();
    }

    return try {
        // Resolves to com.facebook.react.devsupport.BridgeDevSupportManager; the lookup is by
        // string, so the name must match the class exactly.
        val clazz = Class.forName("com.facebook.react.devsupport.$BRIDGE_DEV_SUPPORT_MANAGER_CLASS")
        // getConstructor finds only a public constructor with exactly these parameter types;
        // Boolean and Int use javaPrimitiveType to match boolean and int, and the map parameter is
        // matched as java.util.Map.
        val constructor = clazz.getConstructor(
            Context::class.java,
            ReactInstanceDevHelper::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            RedBoxHandler::class.java,
            DevBundleDownloadListener::class.java,
            Int::class.javaPrimitiveType,
            Map::class.java,
            SurfaceDelegateFactory::class.java,
            DevLoadingViewManager::class.java,
            PausedInDebuggerOverlayManager::class.java
        )
        // Arguments follow the order of the parameter types above; a constructor that throws
        // surfaces as InvocationTargetException, which the catch below handles.
        constructor.newInstance(
            applicationContext,
            reactInstanceManagerHelper,
            packagerPathForJSBundleName,
            true,
            errorScreenHandler,
            bundleDownloadListener,
            minNumShakes,
            customPackagerCommandHandlers,
            surfaceDelegateFactory,
            loadingViewManager,
            debuggerOverlayManager,
        ) as DevSupportManager
    } catch (e: Exception) {
        // Any failure, whether a missing class, a missing constructor, a throwing constructor or a
        // failed cast, returns PerftestDevSupportManager instead of propagating.
        PerftestDevSupportManager(applicationContext)
    }
  }

  /**
   * Builds BridgeDevSupportManager directly instead of by reflection and forwards enableOnCreate
   * unchanged; nothing here catches its exceptions.
   */
  override fun create(
      applicationContext: Context,
      reactInstanceManagerHelper: ReactInstanceDevHelper,
      packagerPathForJSBundleName: String?,
      enableOnCreate: Boolean,
      errorScreenHandler: RedBoxHandler?,
      bundleDownloadListener: DevBundleDownloadListener?,
      minNumShakes: Int,
      customPackagerCommandHandlers: MutableMap<String?, String?>?,
      surfaceDelegateFactory: SurfaceDelegateFactory?,
      loadingViewManager: DevLoadingViewManager?,
      debuggerOverlayManager: PausedInDebuggerOverlayManager?,
      useDevSupport: Boolean,
  ): DevSupportManager {
    // Without useDevSupport, the build's debug flag alone chooses the perftest or the release manager.
    return if (useDevSupport) {
        BridgeDevSupportManager(
            applicationContext,
            reactInstanceManagerHelper,
            packagerPathForJSBundleName,
            enableOnCreate,
            errorScreenHandler,
            bundleDownloadListener,
            minNumShakes,
            customPackagerCommandHandlers,
            surfaceDelegateFactory,
            loadingViewManager,
            debuggerOverlayManager,
        )
    } else {
        // This flag is read from ReactBuildConfig and does not depend on any argument.
        if (ReactBuildConfig.DEBUG) {
            PerftestDevSupportManager(applicationContext)
        } else {
            ReleaseDevSupportManager()
        }
    }
  }

  private companion object {
    /**
     * Holds the simple class name only; the package prefix is added where the class is looked up.
     */
    private const val BRIDGE_DEV_SUPPORT_MANAGER_CLASS = "BridgeDevSupportManager"
  }
}
