// Stand-in for React Native's ReactHost (host runtime, minified name z_2): the host's entry to the
// React instance of a ReactNativeHost.
package com.facebook.react;

import android.content.Context;

public class z_2 {
  private final N_2 host;

  public z_2(Context context, N_2 host) {
    this.host = host;
  }

  public ReactInstanceManager getReactInstanceManager() {
    return host.getReactInstanceManager();
  }
}
