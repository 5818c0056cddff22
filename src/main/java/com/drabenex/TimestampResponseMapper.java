/*
 * Wraps a TimestampResponse's timestamp string in a one-entry React Native map under the key
 * timestamp, to be passed back to JavaScript.
 */
package com.drabenex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import id.zaldarel.authsdk.response.TimestampResponse;

/**
 * A server's timestamp as a JavaScript map.
 */
public final class TimestampResponseMapper {
  private TimestampResponseMapper() {}

  public static ReadableMap toMap(TimestampResponse response) {
    WritableMap map = Arguments.createMap();
    map.putString("timestamp", response.getTimestamp());
    return map;
  }
}
