// Stand-in for React Native's ReactNativeHost (host runtime, minified name N_2): owns the package
// list and the React instance built from it.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class N_2 {
  private final Application application;
  private ReactInstanceManager instanceManager;

  protected N_2(Application application) {
    this.application = application;
  }

  public Application getApplication() {
    return application;
  }

  public abstract List<?> getPackages();

  public abstract String getJSMainModuleName();

  /** Whether developer support is on. */
  public abstract boolean f();

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (instanceManager == null) {
      instanceManager = new ReactInstanceManager(application, getPackages());
    }
    return instanceManager;
  }
}
