package com.facebook.react.devsupport

import android.content.Context
import buildinfo.BuildFlags
import devtools.BundleDownloadListener
import devtools.DebuggerOverlayManager
import devtools.DevSupportManager
import devtools.ErrorScreenHandler
import devtools.LoadingViewManager
import surface.SurfaceDelegateFactory

class i_2 : G_2 {

  override fun b(
      applicationContext: Context,
      reactInstanceManagerHelper: a0_2,
      packagerPathForJSBundleName: String?,
      enableOnCreate: Boolean,
      errorScreenHandler: ErrorScreenHandler?,
      bundleDownloadListener: BundleDownloadListener?,
      minNumShakes: Int,
      customPackagerCommandHandlers: MutableMap<String?, String?>?,
      surfaceDelegateFactory: SurfaceDelegateFactory?,
      loadingViewManager: LoadingViewManager?,
      debuggerOverlayManager: DebuggerOverlayManager?
  ): DevSupportManager {
    // When enableOnCreate is false no reflection is attempted and h0_2 is returned directly.
    if (!enableOnCreate) {
        return h0_2();
    }

    return try {
        // The class is looked up by name at runtime, so it need not be referenced at compile time;
        // if it is absent, the catch below handles it.
        val clazz = Class.forName("com.facebook.react.devsupport.$BRIDGE_DEV_SUPPORT_MANAGER_CLASS")
        // These types must match the constructor's parameters exactly and in order; Boolean and
        // Int use primitive types, so boxed classes here would make getConstructor throw.
        val constructor = clazz.getConstructor(
            Context::class.java,
            a0_2::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            ErrorScreenHandler::class.java,
            BundleDownloadListener::class.java,
            Int::class.javaPrimitiveType,
            Map::class.java,
            SurfaceDelegateFactory::class.java,
            LoadingViewManager::class.java,
            DebuggerOverlayManager::class.java
        )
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
        // failed cast, returns Z_2 instead of propagating.
        Z_2(applicationContext)
    }
  }

  override fun a(
      applicationContext: Context,
      reactInstanceManagerHelper: a0_2,
      packagerPathForJSBundleName: String?,
      enableOnCreate: Boolean,
      errorScreenHandler: ErrorScreenHandler?,
      bundleDownloadListener: BundleDownloadListener?,
      minNumShakes: Int,
      customPackagerCommandHandlers: MutableMap<String?, String?>?,
      surfaceDelegateFactory: SurfaceDelegateFactory?,
      loadingViewManager: LoadingViewManager?,
      debuggerOverlayManager: DebuggerOverlayManager?,
      useDevSupport: Boolean,
  ): DevSupportManager {
    // Without useDevSupport, the build's debug flag alone chooses between Z_2 and h0_2.
    return if (useDevSupport) {
        a_2(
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
        if (BuildFlags.isDebug) {
            Z_2(applicationContext)
        } else {
            h0_2()
        }
    }
  }

  private companion object {
    private const val BRIDGE_DEV_SUPPORT_MANAGER_CLASS = "a_2"
  }
}
