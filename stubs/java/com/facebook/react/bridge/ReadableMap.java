// Stand-in for React Native's ReadableMap (host runtime): a JavaScript object handed to a module.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  double getDouble(String name);

  HashMap<String, Object> toHashMap();
}
