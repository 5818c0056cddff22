// Stand-in for React Native's BridgeDevSupportManager (host runtime): the full dev-support
// manager, built with the factory's arguments.
package com.facebook.react.devsupport;

import android.content.Context;
import devtools.BundleDownloadListener;
import devtools.DebuggerOverlayManager;
import devtools.DevSupportManager;
import devtools.ErrorScreenHandler;
import devtools.LoadingViewManager;
import java.util.Map;
import surface.SurfaceDelegateFactory;

public final class BridgeDevSupportManager implements DevSupportManager {
  public BridgeDevSupportManager(Context applicationContext, ReactInstanceDevHelper reactInstanceManagerHelper,
      String packagerPathForJSBundleName, boolean enableOnCreate,
      ErrorScreenHandler errorScreenHandler, BundleDownloadListener bundleDownloadListener,
      int minNumShakes, Map<String, String> customPackagerCommandHandlers,
      SurfaceDelegateFactory surfaceDelegateFactory, LoadingViewManager loadingViewManager,
      DebuggerOverlayManager debuggerOverlayManager) {}
}
