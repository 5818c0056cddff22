/*
 * Converts Credentials to and from the map that JavaScript passes over the bridge, using the key
 * names held in the constants. toMap writes the nullable lifetimes through putNumber, so a missing
 * lifetime arrives as null. fromMap reads keys through string and number, so absent or null
 * entries fall back to defaults. It takes each expiry time from the map or, if that is missing,
 * computes it from the matching lifetime.
 */
package com.drabenex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import id.zaldarel.authsdk.response.Credentials;

/**
 * Credentials to and from the JavaScript map: token strings, lifetimes in seconds and expiry times
 * in epoch milliseconds.
 */
public final class CredentialsMapper {
  private static final String ID_TOKEN = "idToken";
  private static final String ACCESS_TOKEN = "accessToken";
  private static final String TOKEN_TYPE = "tokenType";
  private static final String REFRESH_TOKEN = "refreshToken";
  private static final String EXPIRES_IN = "expiresIn";
  private static final String EXPIRES_AT = "expiresAt";
  private static final String SCOPE = "scope";
  private static final String REFRESH_TOKEN_EXPIRES_IN = "refreshTokenExpiresIn";
  private static final String REFRESH_TOKEN_EXPIRES_AT = "refreshTokenExpiresAt";

  private CredentialsMapper() {}

  public static ReadableMap toMap(Credentials credentials) {
    WritableMap map = Arguments.createMap();
    map.putString(ID_TOKEN, credentials.getIdToken());
    map.putString(ACCESS_TOKEN, credentials.getAccessToken());
    map.putString(TOKEN_TYPE, credentials.getType());
    map.putString(REFRESH_TOKEN, credentials.getRefreshToken());
    putNumber(map, EXPIRES_IN, credentials.getExpiresIn());
    map.putDouble(EXPIRES_AT, credentials.getExpiresAt());
    map.putString(SCOPE, credentials.getScope());
    putNumber(map, REFRESH_TOKEN_EXPIRES_IN, credentials.getRefreshTokenExpiresIn());
    map.putDouble(REFRESH_TOKEN_EXPIRES_AT, credentials.getRefreshTokenExpiresAt());
    return map;
  }

  public static Credentials fromMap(ReadableMap map) {
    // The lifetimes are read first because each one is also the fallback for its expiry time
    // below.
    Double expiresIn = number(map, EXPIRES_IN);
    Double refreshTokenExpiresIn = number(map, REFRESH_TOKEN_EXPIRES_IN);
    return new Credentials(
      string(map, ID_TOKEN, ""),
      string(map, ACCESS_TOKEN, ""),
      string(map, TOKEN_TYPE, ""),
      string(map, REFRESH_TOKEN, null),
      expiresIn,
      expiry(map, EXPIRES_AT, expiresIn),
      string(map, SCOPE, null),
      refreshTokenExpiresIn,
      expiry(map, REFRESH_TOKEN_EXPIRES_AT, refreshTokenExpiresIn));
  }

  /**
   * putDouble takes a primitive, and unboxing a null Double would throw NullPointerException, so a
   * missing value is written as an explicit null.
   */
  private static void putNumber(WritableMap map, String key, Double value) {
    if (value == null) {
      map.putNull(key);
    } else {
      map.putDouble(key, value);
    }
  }

  /**
   * A missing key and a null value both give the fallback: an empty string for the ID token,
   * access token and token type, and null for the refresh token and scope.
   */
  private static String string(ReadableMap map, String key, String fallback) {
    return map.hasKey(key) && map.getString(key) != null ? map.getString(key) : fallback;
  }

  /**
   * Null is checked through toHashMap because getDouble returns a primitive and cannot report
   * null. A missing or null entry gives null.
   */
  private static Double number(ReadableMap map, String key) {
    return map.hasKey(key) && map.toHashMap().get(key) != null ? map.getDouble(key) : null;
  }

  /** The given expiry time, else the lifetime counted from now. */
  private static long expiry(ReadableMap map, String key, Double lifetimeSeconds) {
    Double at = number(map, key);
    if (at != null) {
      return at.longValue();
    }
    // For example, expiresIn 3600 with no expiresAt gives the current epoch milliseconds plus
    // 3,600,000. With neither value the expiry is 0.
    return lifetimeSeconds == null ? 0 : System.currentTimeMillis() + (long) (lifetimeSeconds * 1000);
  }
}
