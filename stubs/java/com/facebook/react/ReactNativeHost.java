// Stand-in for React Native's ReactNativeHost (host runtime): owns the package list and the React instance built from it.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager instanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public Application getApplication() {
    return application;
  }

  public abstract List<?> getPackages();

  public abstract String getJSMainModuleName();

  public abstract boolean getUseDeveloperSupport();

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (instanceManager == null) {
      instanceManager = new ReactInstanceManager(application, getPackages());
    }
    return instanceManager;
  }
}
