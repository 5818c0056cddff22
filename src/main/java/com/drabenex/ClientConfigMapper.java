/*
 * Copies a ClientConfigResponse into a JavaScript map under the same field names. The OTP expiry,
 * attempt limit, length and request interval go in as ints, the regenerate flag as a boolean and
 * the timestamp as a string.
 */
package com.drabenex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import id.zaldarel.authsdk.response.ClientConfigResponse;

/**
 * The client's OTP and token settings as a JavaScript map.
 */
public final class ClientConfigMapper {
  private ClientConfigMapper() {}

  public static ReadableMap toMap(ClientConfigResponse config) {
    WritableMap map = Arguments.createMap();
    map.putInt("otpExpiry", config.getOtpExpiry());
    map.putInt("otpMaxInvalidAttempts", config.getOtpMaxInvalidAttempts());
    map.putInt("otpLength", config.getOtpLength());
    map.putInt("otpRequestInterval", config.getOtpRequestInterval());
    map.putBoolean("regenerateOtp", config.getRegenerateOtp());
    map.putString("timestamp", config.getTimestamp());
    // The token lifespans are put with putDouble and the other counts with putInt. On the
    // JavaScript side both kinds arrive as plain numbers.
    map.putDouble("accessTokenLifespan", config.getAccessTokenLifespan());
    map.putDouble("refreshTokenMaxLifespan", config.getRefreshTokenMaxLifespan());
    map.putInt("refreshTokenMaxReuse", config.getRefreshTokenMaxReuse());
    return map;
  }
}
