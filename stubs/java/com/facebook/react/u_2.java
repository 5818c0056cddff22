// Stand-in for React Native's ReactActivityDelegate (host runtime, minified name u_2): ties an
// activity to the application's React instance.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class u_2 {
  private final Activity activity;
  private final String mainComponentName;

  public u_2(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  protected ReactInstanceManager getReactInstanceManager() {
    return ((w_2) activity.getApplication()).a().getReactInstanceManager();
  }

  public void onCreate(Bundle savedInstanceState) {
    getReactInstanceManager();
  }

  public void onResume() {
    getReactInstanceManager().onHostResume(activity);
  }

  public void onPause() {}

  public void onDestroy() {
    getReactInstanceManager().onHostDestroy(activity);
  }
}
