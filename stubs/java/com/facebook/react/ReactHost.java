// Stand-in for React Native's ReactHost (host runtime): the host's entry to the React instance of
// a ReactNativeHost.
package com.facebook.react;

import android.content.Context;

public class ReactHost {
  private final ReactNativeHost host;

  public ReactHost(Context context, ReactNativeHost host) {
    this.host = host;
  }

  public ReactInstanceManager getReactInstanceManager() {
    return host.getReactInstanceManager();
  }
}
