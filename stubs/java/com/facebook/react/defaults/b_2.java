// Stand-in for React Native's DefaultReactActivityDelegate (host runtime, minified name b_2).
package com.facebook.react.defaults;

import com.facebook.react.r_2;
import com.facebook.react.u_2;

public class b_2 extends u_2 {
  public b_2(r_2 activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
