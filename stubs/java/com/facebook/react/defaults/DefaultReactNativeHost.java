// Stand-in for React Native's DefaultReactNativeHost (host runtime).
package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {
  protected DefaultReactNativeHost(Application application) {
    super(application);
  }

  /** Whether the new architecture is on. */
  public boolean isNewArchEnabled() {
    return false;
  }

  /** Whether Hermes runs the bundle. */
  public Boolean isHermesEnabled() {
    return true;
  }

  public String getJSBundleFile() {
    return null;
  }
}
