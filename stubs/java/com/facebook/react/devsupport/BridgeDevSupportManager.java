// Stand-in for React Native's BridgeDevSupportManager (host runtime): the full dev-support
// manager, built with the factory's arguments.
package com.facebook.react.devsupport;

import android.content.Context;
import com.facebook.react.common.SurfaceDelegateFactory;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.devsupport.interfaces.DevLoadingViewManager;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.devsupport.interfaces.PausedInDebuggerOverlayManager;
import com.facebook.react.devsupport.interfaces.RedBoxHandler;
import java.util.Map;

/**
 * Keeps none of its constructor's arguments and adds no behaviour, unlike React Native's manager,
 * which uses them to show red boxes, reload bundles and talk to the packager.
 */
public final class BridgeDevSupportManager implements DevSupportManager {
  public BridgeDevSupportManager(Context applicationContext, ReactInstanceDevHelper reactInstanceManagerHelper,
      String packagerPathForJSBundleName, boolean enableOnCreate,
      RedBoxHandler errorScreenHandler, DevBundleDownloadListener bundleDownloadListener,
      int minNumShakes, Map<String, String> customPackagerCommandHandlers,
      SurfaceDelegateFactory surfaceDelegateFactory, DevLoadingViewManager loadingViewManager,
      PausedInDebuggerOverlayManager debuggerOverlayManager) {}
}
