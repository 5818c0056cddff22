// Stand-in for React Native's ReactApplicationContext (host runtime): the app context the host
// gives each module, with the activity in front.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
  private Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
