/*
 * Copies an IsSimasIdActivatedResponse into a JavaScript map: the valid flag as a boolean, and the
 * timestamp, icon and client name as strings under those names.
 */
package com.drabenex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import id.zaldarel.authsdk.response.IsSimasIdActivatedResponse;

/**
 * Whether a user's account is activated for this client, as a JavaScript map.
 */
public final class IsSimasIdActivatedMapper {
  private IsSimasIdActivatedMapper() {}

  public static ReadableMap toMap(IsSimasIdActivatedResponse response) {
    WritableMap map = Arguments.createMap();
    map.putBoolean("valid", response.getValid());
    map.putString("timestamp", response.getTimestamp());
    map.putString("icon", response.getIcon());
    map.putString("clientName", response.getClientName());
    return map;
  }
}
