// Stand-in for React Native's DefaultReactActivityDelegate (host runtime).
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * Drops fabricEnabled, which React Native's delegate keeps and answers from isFabricEnabled().
 */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
