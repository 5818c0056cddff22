// Stand-in for React Native's DefaultNewArchitectureEntryPoint (host runtime, minified name a_2).
package com.facebook.react.defaults;

public final class a_2 {
  private a_2() {}

  /** Whether Fabric is enabled: the new architecture is off in this host. */
  public static boolean a() {
    return false;
  }
}
