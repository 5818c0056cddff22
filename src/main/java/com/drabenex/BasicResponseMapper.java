/*
 * Turns a BasicResponse into a React Native map that holds its message and timestamp as strings,
 * to be handed back to JavaScript. The class holds no state and cannot be instantiated.
 */
package com.drabenex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import id.zaldarel.authsdk.response.BasicResponse;

/**
 * A server's message and timestamp as a JavaScript map.
 */
public final class BasicResponseMapper {
  private BasicResponseMapper() {}

  public static ReadableMap toMap(BasicResponse response) {
    WritableMap map = Arguments.createMap();
    map.putString("message", response.getMessage());
    map.putString("timestamp", response.getTimestamp());
    return map;
  }
}
