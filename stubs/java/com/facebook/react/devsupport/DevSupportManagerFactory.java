// Stand-in for React Native's DevSupportManagerFactory (host runtime): the two create methods
// the app's DefaultDevSupportManagerFactory implements.
package com.facebook.react.devsupport;

import android.content.Context;
import devtools.BundleDownloadListener;
import devtools.DebuggerOverlayManager;
import devtools.DevSupportManager;
import devtools.ErrorScreenHandler;
import devtools.LoadingViewManager;
import java.util.Map;
import surface.SurfaceDelegateFactory;

public interface DevSupportManagerFactory {
  DevSupportManager create(Context applicationContext, ReactInstanceDevHelper reactInstanceManagerHelper,
      String packagerPathForJSBundleName, boolean enableOnCreate,
      ErrorScreenHandler errorScreenHandler, BundleDownloadListener bundleDownloadListener,
      int minNumShakes, Map<String, String> customPackagerCommandHandlers,
      SurfaceDelegateFactory surfaceDelegateFactory, LoadingViewManager loadingViewManager,
      DebuggerOverlayManager debuggerOverlayManager, boolean useDevSupport);

  DevSupportManager create(Context applicationContext, ReactInstanceDevHelper reactInstanceManagerHelper,
      String packagerPathForJSBundleName, boolean enableOnCreate,
      ErrorScreenHandler errorScreenHandler, BundleDownloadListener bundleDownloadListener,
      int minNumShakes, Map<String, String> customPackagerCommandHandlers,
      SurfaceDelegateFactory surfaceDelegateFactory, LoadingViewManager loadingViewManager,
      DebuggerOverlayManager debuggerOverlayManager);
}
