// Stand-in for React Native's JavaOnlyMap (host runtime): the map behind ReadableMap/WritableMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  /** A JavaScript object as the bridge hands it over: nested objects become maps. */
  public static JavaOnlyMap fromJson(JSONObject json) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (String key : json.keySet()) {
      Object value = json.opt(key);
      // JSON arrays stay as JSONArray values, where the bridge would hand a module a
      // ReadableArray.
      if (value instanceof JSONObject) value = fromJson((JSONObject) value);
      else if (value == JSONObject.NULL) value = null;
      else if (value instanceof Number) value = ((Number) value).doubleValue();
      map.values.put(key, value);
    }
    return map;
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> out = new HashMap<>();
    for (Map.Entry<String, Object> e : values.entrySet()) {
      Object v = e.getValue();
      out.put(e.getKey(), v instanceof ReadableMap ? ((ReadableMap) v).toHashMap() : v);
    }
    return out;
  }

  @Override public void putString(String key, String value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, value); }
  @Override public void putDouble(String key, double value) { values.put(key, value); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putNull(String key) { values.put(key, null); }

  @Override
  public String toString() {
    return new JSONObject(toHashMap()).toString();
  }
}
