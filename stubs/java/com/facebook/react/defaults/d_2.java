// Stand-in for React Native's DefaultReactNativeHost (host runtime, minified name d_2).
package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.N_2;

public abstract class d_2 extends N_2 {
  protected d_2(Application application) {
    super(application);
  }

  /** Whether the new architecture is on. */
  public boolean l() {
    return false;
  }

  /** Whether Hermes runs the bundle. */
  public Boolean k() {
    return true;
  }

  public String getJSBundleFile() {
    return null;
  }
}
