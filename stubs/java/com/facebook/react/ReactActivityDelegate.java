// Stand-in for React Native's ReactActivityDelegate (host runtime): ties an activity to the
// application's React instance.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  protected ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  public void onCreate(Bundle savedInstanceState) {
    getReactInstanceManager();
  }

  public void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }

  /**
   * Empty here; React Native's delegate calls onHostPause(activity) on the instance manager.
   */
  public void onPause() {}

  public void onDestroy() {
    getReactInstanceManager().onHostDestroy(activity);
  }
}
