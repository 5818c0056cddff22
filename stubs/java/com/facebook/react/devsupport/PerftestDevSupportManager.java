// Stand-in for React Native's PerftestDevSupportManager (host runtime): the lean dev-support
// manager for profiling builds.
package com.facebook.react.devsupport;

import android.content.Context;
import com.facebook.react.devsupport.interfaces.DevSupportManager;

public final class PerftestDevSupportManager implements DevSupportManager {
  public PerftestDevSupportManager(Context applicationContext) {}
}
