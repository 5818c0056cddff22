// Stand-in for React Native's Arguments (host runtime): makes the maps a module answers with.
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
