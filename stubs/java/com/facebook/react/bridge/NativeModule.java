// Stand-in for React Native's NativeModule (host runtime): a module JavaScript finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
