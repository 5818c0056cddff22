// Stand-in for React Native's DefaultNewArchitectureEntryPoint (host runtime).
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {}

  /** The new architecture is off in this host. */
  public static boolean getFabricEnabled() {
    return false;
  }
}
