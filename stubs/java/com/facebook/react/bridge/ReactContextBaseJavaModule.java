// Stand-in for React Native's ReactContextBaseJavaModule (host runtime): base of the app's modules.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  public final ReactApplicationContext getReactApplicationContext() {
    return reactContext;
  }

  /** Values JavaScript reads as the module's constants. */
  public Map<String, Object> getConstants() {
    return null;
  }
}
