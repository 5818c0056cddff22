/*
 * Bridges JavaScript calls to an authentication SDK, biometric prompts, analytics and crash
 * reporting. Most exposed methods follow one path: reject a promise with "null_required_params"
 * when a required string argument is null, flatten any ReadableMap of headers into a String map,
 * then start an SDK request with an anonymous callback. That callback casts the failure or
 * response to the expected type and settles the promise through a mapper class. The `account` and
 * `secureCredentialsManager` fields are shared by every SDK-backed method. A small group of local
 * helpers builds PKCE verifier, challenge and state values without touching the SDK.
 */
package com.drabenex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import id.co.solneto.common.analytic.AnalyticImpl;
import id.co.solneto.common.analytic.model.EventTrackingProps;
import id.co.solneto.common.analytic.model.IdentityTrackingProps;
import id.co.solneto.common.crash_report.CrashReportImpl;
import id.zaldarel.authsdk.DrabeNex;
import id.zaldarel.authsdk.authentication.storage.CredentialsManagerException;
import id.zaldarel.authsdk.authentication.storage.SecureCredentialsManager;
import id.zaldarel.authsdk.authentication.storage.SharedPreferencesStorage;
import id.zaldarel.authsdk.exceptions.AuthenticationException;
import id.zaldarel.authsdk.exceptions.BiometricFailedException;
import id.zaldarel.authsdk.provider.AuthenticationApiClient;
import id.zaldarel.authsdk.provider.providers.AuthenticationProvider;
import id.zaldarel.authsdk.provider.providers.BiometricAuthProvider;
import id.zaldarel.authsdk.provider.providers.EmbeddedAuthProvider;
import id.zaldarel.authsdk.provider.providers.WebAuthProvider;
import id.zaldarel.authsdk.response.BasicResponse;
import id.zaldarel.authsdk.response.ClientConfigResponse;
import id.zaldarel.authsdk.response.Credentials;
import id.zaldarel.authsdk.response.IsSimasIdActivatedResponse;
import id.zaldarel.authsdk.response.TimestampResponse;
import id.zaldarel.authsdk.response.ValidateAccessTokenResponse;
import id.zaldarel.authsdk.util.Constants;
import id.zaldarel.authsdk.util.VersionInfoUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * React Native bridge module registered as "DRABENEX". Every SDK call depends on `account` and
 * `secureCredentialsManager`, which only initializeSDK assigns, so initializeSDK must run before
 * any other method that uses them.
 */
public class DrabenexModule extends ReactContextBaseJavaModule {

  /**
   * Rejection code shared by credential-manager failures and by every "No current activity
   * present" rejection, so JS cannot tell these two causes apart by code alone.
   */
  private static final String ERROR_CODE = "invalid_state.credential_manager_exception";

  /**
   * Every Java platform must support the SHA-256 digest and the US-ASCII charset, so the
   * IllegalStateException branches in getSHA256 and getASCIIBytes are reached only on a runtime
   * that lacks them.
   */
  private static final String SHA_256 = "SHA-256";
  private static final String US_ASCII = "US-ASCII";
  private static final int LOCAL_AUTH_REQUEST_CODE = 150;
  /**
   * Rejection code used by rejectNullParams for every missing required argument.
   */
  private static final String NULL_REQUIRED_PARAMS = "null_required_params";

  /**
   * These keys are used only as the argument name in null-parameter rejection messages, for
   * example "username is required"; they are not sent to the SDK.
   */
  private static final String USERNAME_PARAM_KEY = "username";
  private static final String C_UID_PARAM_KEY = "cUid";
  private static final String OTP_PARAM_KEY = "otp";
  private static final String CHANNEL_PARAM_KEY = "channel";
  private static final String SOURCE_PARAM_KEY = "source";
  private static final String ACCESS_TOKEN_PARAM_KEY = "accessToken";
  private static final String REFRESH_TOKEN_PARAM_KEY = "refreshToken";
  private static final String CREDENTIALS_PARAM_KEY = "credentials";

  /**
   * Set once in the constructor and final; the null checks on it below return early before any SDK
   * or activity work.
   */
  private final ReactApplicationContext reactContext;
  private Callback callback;
  /**
   * Built by initializeSDK from the API key and handed to every provider call; it stays null until
   * that call succeeds.
   */
  private id.zaldarel.authsdk.DrabeNex account;
  /**
   * Null until initializeSDK runs; hasValidSDKInstance reports exactly this null check, and
   * clearCredentials, getCredentials, hasValidCredentials and saveCredentials dereference it
   * without a check.
   */
  private SecureCredentialsManager secureCredentialsManager;


  public DrabenexModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * URL-safe alphabet ('-' and '_' instead of '+' and '/'), no '=' padding and no line breaks, so
   * 32 input bytes (256 bits) always become a single 43-character string.
   */
  private String getBase64String(byte[] value) {
    return Base64.encodeToString(value, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
  }

  /**
   * Rejects with code "null_required_params" and a message built from the argument name, e.g.
   * "source is required".
   */
  private void rejectNullParams(final Promise promise, String paramName) {
    promise.reject(NULL_REQUIRED_PARAMS, paramName + " is required");
  }

  /**
   * Needs only the React context, not initializeSDK; the provider's return value is resolved
   * synchronously as-is.
   */
  @ReactMethod
  public void checkBiometricActivationStatus(String source, final Promise promise) {
    if (source == null) {
      rejectNullParams(promise, SOURCE_PARAM_KEY);
      return;
    }

    // When the context is null the method returns without resolving or rejecting, so the JS
    // promise stays pending.
    if (reactContext == null) {
      return;
    }

    promise.resolve(BiometricAuthProvider.checkBiometricActivationStatus(source, this.reactContext));
  }

  /**
   * Resolves true as soon as clearCredentials returns; nothing from the manager is reported back.
   */
  @ReactMethod
  public void clearCredentials(final Promise promise) {
    secureCredentialsManager.clearCredentials();
    promise.resolve(true);
  }

  /**
   * deviceName and title are not read; with a current activity the promise resolves true, without
   * one it rejects with the credential-manager error code.
   */
  @ReactMethod
  public void enableLocalAuthentication(String deviceName, String title, final Promise promise) {
    if (reactContext == null) {
      return;
    }

    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject(ERROR_CODE, "No current activity present");
    } else {
      try {
        promise.resolve(true);
      } catch (CredentialsManagerException e) {
        promise.reject(ERROR_CODE, e.getMessage());
      }
    }
  }

  /**
   * Builds a PKCE "S256" challenge: the verifier's ASCII bytes are hashed with SHA-256 and the
   * 32-byte digest is base64url-encoded. A 43-character verifier from generateRandomValue
   * therefore yields a 43-character challenge.
   */
  String generateCodeChallenge(String codeVerifier) {
    byte[] codeVerifierBytes = getASCIIBytes(codeVerifier);
    byte[] challengeBytes = getSHA256(codeVerifierBytes);
    return getBase64String(challengeBytes);
  }

  /**
   * A new MessageDigest is created per call, so no digest state is shared between calls; update
   * feeds the whole array and digest returns the 32-byte hash.
   */
  byte[] getSHA256(byte[] codeVerifierBytes) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance(SHA_256);
      messageDigest.update(codeVerifierBytes, 0, codeVerifierBytes.length);
      return messageDigest.digest();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("Failed to get SHA-256 signature", e);
    }
  }

  /**
   * Draws 32 bytes from SecureRandom and encodes them to 43 base64url characters; oauthParameters
   * calls it twice, once for the verifier and once for the state.
   */
  String generateRandomValue() {
    SecureRandom sr = new SecureRandom();
    byte[] randomBytes = new byte[32];
    sr.nextBytes(randomBytes);
    return getBase64String(randomBytes);
  }

  /**
   * Named-charset getBytes replaces characters that US-ASCII cannot encode with '?', so non-ASCII
   * input hashes differently from its UTF-8 form; base64url output from generateRandomValue is
   * pure ASCII and passes through unchanged.
   */
  byte[] getASCIIBytes(String data) {
    try {
      return data.getBytes(US_ASCII);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException("Could not convert string to an ASCII byte array", e);
    }
  }

  /**
   * Resolves {version, buildNumber}, where buildNumber is the version code turned into a string by
   * concatenation (e.g. 42 becomes "42"); both failure paths reject with code "Null Context".
   */
  @ReactMethod
  public void getAppVersion(final Promise promise) {
    if (reactContext != null) {
      VersionInfoUtils.HostVersionInfo hostVersionInfo = VersionInfoUtils.getHostVersionName(reactContext);
      if (hostVersionInfo == null) {
        promise.reject("Null Context", new Throwable("Unable to get version name due to null host version info"));
        return;
      } else {
        WritableMap appInfo = Arguments.createMap();
        appInfo.putString("version", hostVersionInfo.getVersionName());
        appInfo.putString("buildNumber", hostVersionInfo.getVersionCode() + "");
        promise.resolve(appInfo);
        return;
      }
    }

    promise.reject("Null Context", new Throwable("Unable to get version name due to null context"));
  }

  /**
   * Requires initializeSDK first because `account` is passed straight to the provider; the client
   * configuration is converted by ClientConfigMapper before resolving.
   */
  @ReactMethod
  public void getConfig(final Promise promise) {

    EmbeddedAuthProvider.getClientConfig(account).start(
      new id.zaldarel.authsdk.callback.Callback() {
        @Override
        public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
          // Failures here are cast to AuthenticationException; its code and description become the
          // rejection code and message.
          rejectWith((AuthenticationException) error);
        }

        @Override
        public void onSuccess(Object response) {
          resolveWith((ClientConfigResponse) response);
        }

        private void rejectWith(AuthenticationException error) {
          promise.reject(error.getCode(), error.getDescription());
        }

        private void resolveWith(ClientConfigResponse clientConfigResponse) {
          ReadableMap clientConfig = ClientConfigMapper.toMap(clientConfigResponse);
          promise.resolve(clientConfig);
        }
      }
    );
  }

  /**
   * Exposes the app's package name to JS as DRABENEX.bundleIdentifier; the map is rebuilt on each
   * call.
   */
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("bundleIdentifier", this.reactContext.getApplicationInfo().packageName);
    return constants;
  }

  /**
   * JS numbers arrive as double, so minTtl is truncated by the int cast, e.g. 59.9 seconds becomes
   * 59.
   */
  @ReactMethod
  public void getCredentials(String scope, double minTtl, ReadableMap headers, final Promise promise) {
    Map<String, String> parameterMap = new HashMap<>();
    // Header values are stringified and null values are dropped; ReadableMap.toHashMap returns
    // numbers as Double, so a header of 7 is sent as "7.0".
    if (headers != null) {
      Map<String, Object> headersMap = headers.toHashMap();
      for (Map.Entry<String, Object> entry : headersMap.entrySet()) {
        if (entry.getValue() != null) {
          parameterMap.put(entry.getKey(), entry.getValue().toString());
        }
      }
    }
    // Failures are cast to CredentialsManagerException and rejected with the fixed ERROR_CODE plus
    // the exception message; on success the credentials are passed through CredentialsMapper.
    secureCredentialsManager.getCredentials(scope, (int)minTtl, parameterMap,
      new id.zaldarel.authsdk.callback.Callback() {
        @Override
        public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
          rejectWith((CredentialsManagerException) error);
        }

        @Override
        public void onSuccess(Object credentials) {
          resolveWith((Credentials) credentials);
        }

        private void rejectWith(CredentialsManagerException error) {
          promise.reject(ERROR_CODE, error.getMessage());
        }

        private void resolveWith(Credentials credentials) {
          ReadableMap map = CredentialsMapper.toMap(credentials);
          promise.resolve(map);
        }
      }
    );
  }

  /**
   * The name JS uses to reach this module, as NativeModules.DRABENEX.
   */
  @Override
  public String getName() {
    return "DRABENEX";
  }

  /**
   * Answered synchronously by the manager; minTtl is cast to long, which drops any fractional
   * part.
   */
  @ReactMethod
  public void hasValidCredentials(double minTtl, final Promise promise) {
    promise.resolve(secureCredentialsManager.hasValidCredentials((long)minTtl));
  }

  /**
   * True only after initializeSDK has assigned the credentials manager, so JS can check this
   * before calling the methods that depend on it.
   */
  @ReactMethod
  public void hasValidSDKInstance(final Promise promise) {
    promise.resolve(null == secureCredentialsManager ? false : true);
  }

  @ReactMethod
  public void hide() {
  }

  /**
   * Like checkBiometricActivationStatus, this needs only the context and resolves true once the
   * provider call returns.
   */
  @ReactMethod
  public void ignoreBiometric(String source, final Promise promise) {
    if (source == null) {
      rejectNullParams(promise, SOURCE_PARAM_KEY);
      return;
    }

    if (reactContext == null) {
      return;
    }

    BiometricAuthProvider.ignoreBiometric(source, this.reactContext);
    promise.resolve(true);
  }

  /**
   * Returns no promise, so JS cannot observe failure; a null apiKey or context silently leaves
   * both fields untouched. The order matters: the API client is built from the new account, and
   * the credentials manager is built from that client plus SharedPreferences-backed storage. A
   * second call replaces both instances.
   */
  @ReactMethod
  public void initializeSDK(String apiKey) {
    if (apiKey == null) {
      return;
    }

    if (reactContext == null) {
      return;
    }

    account = new DrabeNex(reactContext, apiKey);
    AuthenticationApiClient apiClient = new AuthenticationApiClient(account);
    this.secureCredentialsManager = new SecureCredentialsManager(this.reactContext, apiClient, new SharedPreferencesStorage(this.reactContext));
  }

  /**
   * Takes no token argument; on success the timestamp response is mapped by
   * TimestampResponseMapper and resolved.
   */
  @ReactMethod
  public void invalidateCredentials(final Promise promise) {
    if (reactContext == null) {
      return;
    }

    WebAuthProvider.invalidateToken(account).start(this.reactContext,
                                                   new id.zaldarel.authsdk.callback.Callback() {
                                          @Override
                                          public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                                            rejectWith((AuthenticationException) error);
                                          }

                                          @Override
                                          public void onSuccess(Object response) {
                                            resolveWith((TimestampResponse) response);
                                          }

                                          private void rejectWith(AuthenticationException error) {
                                            promise.reject(error.getCode(), error.getDescription());
                                          }

                                          private void resolveWith(TimestampResponse response) {
                                            ReadableMap map = TimestampResponseMapper.toMap(response);

                                            promise.resolve(map);
                                          }
                                        });
  }

  /**
   * Same flow as invalidateCredentials, but the given refresh token is passed to
   * startWithRefreshToken.
   */
  @ReactMethod
  public void invalidateToken(String refreshToken, final Promise promise) {
    if (refreshToken == null) {
      rejectNullParams(promise, REFRESH_TOKEN_PARAM_KEY);
      return;
    }

    if (reactContext == null) {
      return;
    }

    WebAuthProvider.invalidateToken(account).startWithRefreshToken(this.reactContext, refreshToken,
            new id.zaldarel.authsdk.callback.Callback() {
              @Override
              public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                rejectWith((AuthenticationException) error);
              }

              @Override
              public void onSuccess(Object response) {
                resolveWith((TimestampResponse) response);
              }

              private void rejectWith(AuthenticationException error) {
                promise.reject(error.getCode(), error.getDescription());
              }

              private void resolveWith(TimestampResponse response) {
                ReadableMap map = TimestampResponseMapper.toMap(response);

                promise.resolve(map);
              }
            });
  }

  /**
   * The JS timestamp is not sent; the request waits the SDK's default timeout.
   */
  @ReactMethod
  public void isSimasIdActivated(String username, double timestamp, final Promise promise) {
    if (username == null) {
      rejectNullParams(promise, USERNAME_PARAM_KEY);
      return;
    }

    // The request is built first and sent only by start; it uses `account` without a null check.
    AuthenticationProvider.isSimasIdActivated(this.account, username, Constants.DEFAULT_TIMEOUT).start(
      new id.zaldarel.authsdk.callback.Callback() {
        @Override
        public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
          rejectWith((AuthenticationException) error);
        }

        @Override
        public void onSuccess(Object response) {
          resolveWith((IsSimasIdActivatedResponse) response);
        }

        private void rejectWith(AuthenticationException error) {
          promise.reject(error.getCode(), error.getDescription());
        }

        private void resolveWith(IsSimasIdActivatedResponse response) {
          ReadableMap map = IsSimasIdActivatedMapper.toMap(response);
          promise.resolve(map);
        }
      }
    );
  }

  /**
   * Needs a foreground activity because the provider opens its login UI from it; scope is
   * forwarded as given, including null.
   */
  @ReactMethod
  public void login(String scope, final Promise promise) {
    if (reactContext == null) {
      return;
    }

    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject(ERROR_CODE, "No current activity present");
    } else {
      // Builder order: scheme and scope are set on the login request before start, whose first
      // argument is null here; the credentials it returns are converted by CredentialsMapper.
      WebAuthProvider.login(this.account)
              .withScheme("http")
              .withScope(scope)
              .start(null,
                      currentActivity,
                      new id.zaldarel.authsdk.callback.Callback() {
                        @Override
                        public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                          rejectWith((AuthenticationException) error);
                        }

                        @Override
                        public void onSuccess(Object credentials) {
                          resolveWith((Credentials) credentials);
                        }

                        private void rejectWith(AuthenticationException error) {
                          promise.reject(error.getCode(), error.getDescription());
                        }

                        private void resolveWith(Credentials credentials) {
                          ReadableMap map = CredentialsMapper.toMap(credentials);

                          promise.resolve(map);
                        }
                      });
    }
  }

  /**
   * Unlike login, the scope is fixed to "openid profile email", and username is not null-checked
   * before being passed to start.
   */
  @ReactMethod
  public void loginWithPin(String username, final Promise promise) {
    if (reactContext == null) {
      return;
    }

    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject(ERROR_CODE, "No current activity present");
    } else {
      WebAuthProvider.loginWithPin(this.account)
              .withScheme("http")
              .withScope("openid profile email")
              .start(currentActivity,
                      username,
                      new id.zaldarel.authsdk.callback.Callback() {
                        @Override
                        public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                          rejectWith((AuthenticationException) error);
                        }

                        @Override
                        public void onSuccess(Object credentials) {
                          resolveWith((Credentials) credentials);
                        }

                        private void rejectWith(AuthenticationException error) {
                          promise.reject(error.getCode(), error.getDescription());
                        }

                        private void resolveWith(Credentials credentials) {
                          ReadableMap map = CredentialsMapper.toMap(credentials);
                          promise.resolve(map);
                        }
                      });
    }
  }

  /**
   * The SDK's success value is a Void, so the promise resolves true instead of forwarding it.
   */
  @ReactMethod
  public void logout(String username, final Promise promise) {
    if (username == null) {
      rejectNullParams(promise, USERNAME_PARAM_KEY);
      return;
    }

    if (reactContext == null) {
      return;
    }
    WebAuthProvider.logout(account).start(this.reactContext, username, new id.zaldarel.authsdk.callback.Callback() {
              @Override
              public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                rejectWith((AuthenticationException) error);
              }

              @Override
              public void onSuccess(Object response) {
                resolveWith((Void) response);
              }

              private void rejectWith(AuthenticationException error) {
                promise.reject(error.getCode(), error.getDescription());
              }

              private void resolveWith(Void response) {
                promise.resolve(true);
              }
            });
  }

  /**
   * Returns its result through a one-shot Callback rather than a promise. JS sends code_challenge
   * with the authorization request and must keep verifier for the token exchange; state is an
   * independent random value for matching the redirect.
   */
  @ReactMethod
  public void oauthParameters(Callback callback) {
    String oauthCodeVerifier = generateRandomValue();

    WritableMap result = Arguments.createMap();
    result.putString("verifier", oauthCodeVerifier);
    result.putString("code_challenge", generateCodeChallenge(oauthCodeVerifier));
    result.putString("code_challenge_method", "S256");
    result.putString("state", generateRandomValue());

    callback.invoke(result);
  }

  /**
   * Header flattening and the activity check follow the same pattern as register; username,
   * headers and activity are passed to start in that order.
   */
  @ReactMethod
  public void openLandingPage(String username, ReadableMap headers, final Promise promise) {
    if (username == null) {
      rejectNullParams(promise, USERNAME_PARAM_KEY);
      return;
    }

    if (reactContext == null) {
      return;
    }

    // Null header values are skipped and the others stringified, as in getCredentials.
    Map<String, String> parameterMap = new HashMap<>();
    if (headers != null) {
      Map<String, Object> headersMap = headers.toHashMap();
      for (Map.Entry<String, Object> entry : headersMap.entrySet()) {
        if (entry.getValue() != null) {
          parameterMap.put(entry.getKey(), entry.getValue().toString());
        }
      }
    }

    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject(ERROR_CODE, "No current activity present");
    } else {
      WebAuthProvider.openLandingPage(account)
              .withScheme("http")
              .withScope("openid profile email")
              .start(username,
                parameterMap,
                currentActivity,
                new id.zaldarel.authsdk.callback.Callback() {
                  @Override
                  public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                    rejectWith((AuthenticationException) error);
                  }

                  @Override
                  public void onSuccess(Object credentials) {
                    resolveWith((Credentials) credentials);
                  }

                  private void rejectWith(AuthenticationException error) {
                    promise.reject(error.getCode(), error.getDescription());
                  }

                  private void resolveWith(Credentials credentials) {
                    ReadableMap map = CredentialsMapper.toMap(credentials);
                    promise.resolve(map);
                  }
                });
    }
  }

  /**
   * Builds a refresh request from the given refresh token with `account`; success yields new
   * credentials mapped by CredentialsMapper.
   */
  @ReactMethod
  public void refreshAccessToken(String refreshToken, final Promise promise) {
    if (refreshToken == null) {
      rejectNullParams(promise, ACCESS_TOKEN_PARAM_KEY);
      return;
    }

    EmbeddedAuthProvider.refreshAccessToken(account, refreshToken)
            .start(
              new id.zaldarel.authsdk.callback.Callback() {
                @Override
                public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                  rejectWith((AuthenticationException) error);
                }

                @Override
                public void onSuccess(Object credentials) {
                  resolveWith((Credentials) credentials);
                }

                private void rejectWith(AuthenticationException error) {
                  promise.reject(error.getCode(), error.getDescription());
                }

                private void resolveWith(Credentials credentials) {
                  ReadableMap map = CredentialsMapper.toMap(credentials);
                  promise.resolve(map);
                }
              });
  }

  /**
   * The username goes into the register builder, while the flattened headers go to start together
   * with the current activity.
   */
  @ReactMethod
  public void register(String username, ReadableMap headers, final Promise promise) {
    if (username == null) {
      rejectNullParams(promise, USERNAME_PARAM_KEY);
      return;
    }

    if (reactContext == null) {
      return;
    }

    Map<String, String> parameterMap = new HashMap<>();
    if (headers != null) {
      Map<String, Object> headersMap = headers.toHashMap();
      for (Map.Entry<String, Object> entry : headersMap.entrySet()) {
        if (entry.getValue() != null) {
          parameterMap.put(entry.getKey(), entry.getValue().toString());
        }
      }
    }

    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject(ERROR_CODE, "No current activity present");
    } else {
      WebAuthProvider.register(account, username)
              .withScheme("http")
              .withScope("openid profile email")
              .start(parameterMap,
                currentActivity,
                new id.zaldarel.authsdk.callback.Callback() {
                  @Override
                  public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                    rejectWith((AuthenticationException) error);
                  }

                  @Override
                  public void onSuccess(Object credentials) {
                    resolveWith((Credentials) credentials);
                  }

                  private void rejectWith(AuthenticationException error) {
                    promise.reject(error.getCode(), error.getDescription());
                  }

                  private void resolveWith(Credentials credentials) {
                    ReadableMap map = CredentialsMapper.toMap(credentials);
                    promise.resolve(map);
                  }
                });
    }
  }

  /**
   * The timestamp argument is not forwarded; Constants.DEFAULT_TIMEOUT is passed instead, and the
   * callback is handed straight to registerUserId rather than to a start call.
   */
  @ReactMethod
  public void registerUserId(String accessToken, String cUid, double timestamp, final Promise promise) {
    if (accessToken == null) {
      rejectNullParams(promise, ACCESS_TOKEN_PARAM_KEY);
      return;
    }

    if (cUid == null) {
      rejectNullParams(promise, C_UID_PARAM_KEY);
      return;
    }

    AuthenticationProvider.registerUserId(this.account, accessToken, cUid, Constants.DEFAULT_TIMEOUT, new id.zaldarel.authsdk.callback.Callback() {
      @Override
      public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
        rejectWith((AuthenticationException) error);
      }

      @Override
      public void onSuccess(Object response) {
        resolveWith((BasicResponse) response);
      }

      private void rejectWith(AuthenticationException error) {
        promise.reject(error.getCode(), error.getDescription());
      }

      private void resolveWith(BasicResponse response) {
        ReadableMap responseMap = BasicResponseMapper.toMap(response);

        promise.resolve(responseMap);
      }
    });
  }

  /**
   * username is checked before channel, so when both are null the rejection names username.
   */
  @ReactMethod
  public void requestOtp(String channel, String username, ReadableMap headers, final Promise promise) {
    if (username == null) {
      rejectNullParams(promise, USERNAME_PARAM_KEY);
      return;
    }

    if (channel == null) {
      rejectNullParams(promise, CHANNEL_PARAM_KEY);
      return;
    }

    Map<String, String> parameterMap = new HashMap<>();

    if (headers != null) {
      Map<String, Object> headersMap = headers.toHashMap();
      for (Map.Entry<String, Object> entry : headersMap.entrySet()) {
        if (entry.getValue() != null) {
          parameterMap.put(entry.getKey(), entry.getValue().toString());
        }
      }
    }

    // Channel, username and flattened headers are passed to start in that order; the basic
    // response is converted by BasicResponseMapper.
    EmbeddedAuthProvider.requestOtp(account).start(channel, username, parameterMap, new id.zaldarel.authsdk.callback.Callback() {
      @Override
      public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
        rejectWith((AuthenticationException) error);
      }

      @Override
      public void onSuccess(Object response) {
        resolveWith((BasicResponse) response);
      }

      private void rejectWith(AuthenticationException error) {
        promise.reject(error.getCode(), error.getDescription());
      }

      private void resolveWith(BasicResponse response) {
        ReadableMap responseMap = BasicResponseMapper.toMap(response);

        promise.resolve(responseMap);
      }
    });
  }

  /**
   * CredentialsMapper.fromMap builds the SDK credentials from the JS map; a
   * CredentialsManagerException while saving rejects with ERROR_CODE, and success resolves true.
   */
  @ReactMethod
  public void saveCredentials(ReadableMap credentials, final Promise promise) {
    if (credentials == null) {
      rejectNullParams(promise, CREDENTIALS_PARAM_KEY);
      return;
    }

    try {
      this.secureCredentialsManager.saveCredentials(CredentialsMapper.fromMap(credentials));
      promise.resolve(true);
    } catch (CredentialsManagerException e) {
      promise.reject(ERROR_CODE, e.getMessage());
    }
  }

  /**
   * Fire-and-forget with no promise: a null title drops the event, and a null message is sent as
   * an empty string.
   */
  @ReactMethod
  public void sendErrorEvent(String title, String errorMessage) {
    if (title == null) {
      return;
    }

    if (errorMessage == null) {
      errorMessage = "";
    }

    CrashReportImpl crashReportImpl = CrashReportImpl.INSTANCE;
    crashReportImpl.sendEvent(title, errorMessage);
  }

  /**
   * Every non-null attribute is converted to a String before tracking, so numbers become text such
   * as "3.0"; attributes itself is dereferenced without a null check.
   */
  @ReactMethod
  public void sendEvent(String eventName, ReadableMap attributes) {
    if (eventName == null) {
      return;
    }

    Map<String, String> attMap = new HashMap<>();
    Map<String, Object> attributesMap = attributes.toHashMap();
    for (Map.Entry<String, Object> entry : attributesMap.entrySet()) {
      if (entry.getValue() != null) {
        attMap.put(entry.getKey(), entry.getValue().toString());
      }
    }
    AnalyticImpl analyticImpl = AnalyticImpl.INSTANCE;
    analyticImpl.trackEvent(new EventTrackingProps(eventName, attMap));
  }

  /**
   * Unlike sendEvent, attribute values keep their original object types. The user id is set on the
   * analytics instance before identify is called with the attributes.
   */
  @ReactMethod
  public void setUserInfo(String userId, ReadableMap attributes) {
    Map<String, Object> attMap = new HashMap<>();
    Map<String, Object> attributesMap = attributes.toHashMap();
    for (Map.Entry<String, Object> entry : attributesMap.entrySet()) {
      if (entry.getValue() != null) {
        attMap.put(entry.getKey(), entry.getValue());
      }
    }

    AnalyticImpl analyticImpl = AnalyticImpl.INSTANCE;
    analyticImpl.setUserInfo(userId);
    analyticImpl.identify(new IdentityTrackingProps(attMap));
  }

  /**
   * The activity is looked up on the calling thread and captured by the Runnable, which runs on
   * the main looper.
   */
  @ReactMethod
  public void validateBiometric(String source, final Promise promise) {
    if (source == null) {
      rejectNullParams(promise, SOURCE_PARAM_KEY);
      return;
    }

    if (reactContext == null) {
      return;
    }

    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject(ERROR_CODE, "No current activity present");
    } else {
      // The biometric prompt has to be started on the UI thread
      new Handler(Looper.getMainLooper()).post(
        new Runnable() {
          @Override
          public void run() {
            // A Void success resolves the promise with null; any failure is cast to
            // BiometricFailedException and rejected with the fixed code "biometric_failed".
            BiometricAuthProvider.validateBiometric(source, currentActivity, new id.zaldarel.authsdk.callback.Callback() {
              @Override
              public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                rejectWith((BiometricFailedException) error);
              }

              @Override
              public void onSuccess(Object response) {
                resolveWith((Void) response);
              }

              private void rejectWith(BiometricFailedException error) {
                promise.reject("biometric_failed", error.getMessage());
              }

              private void resolveWith(Void response) {
                promise.resolve(response);
              }
            });
          }
        }
      );
    }
  }

  /**
   * Arguments are checked in order (username, otp, cUid), so the rejection names the first null
   * one; the scope is fixed to "openid profile email".
   */
  @ReactMethod
  public void validateOtp(String username, String otp, String cUid, final Promise promise) {
    if (username == null) {
      rejectNullParams(promise, USERNAME_PARAM_KEY);
      return;
    }

    if (otp == null) {
      rejectNullParams(promise, OTP_PARAM_KEY);
      return;
    }

    if (cUid == null) {
      rejectNullParams(promise, C_UID_PARAM_KEY);
      return;
    }

    EmbeddedAuthProvider.validateOtp(account)
            .start(username,
              otp,
              "openid profile email",
              cUid,
              new id.zaldarel.authsdk.callback.Callback() {
                @Override
                public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
                  rejectWith((AuthenticationException) error);
                }

                @Override
                public void onSuccess(Object credentials) {
                  resolveWith((Credentials) credentials);
                }

                private void rejectWith(AuthenticationException error) {
                  promise.reject(error.getCode(), error.getDescription());
                }

                private void resolveWith(Credentials credentials) {
                  ReadableMap map = CredentialsMapper.toMap(credentials);
                  promise.resolve(map);
                }
              });
  }

  /**
   * Any successful validation resolves true; the response is not inspected, so an invalid token
   * reaches JS only as a rejection carrying the SDK's code and description.
   */
  @ReactMethod
  public void validateToken(String accessToken, final Promise promise) {
    if (accessToken == null) {
      rejectNullParams(promise, ACCESS_TOKEN_PARAM_KEY);
      return;
    }

    AuthenticationProvider.validateAccessToken(account, accessToken, new id.zaldarel.authsdk.callback.Callback() {
      @Override
      public void onFailure(id.zaldarel.authsdk.exceptions.Exception error) {
        rejectWith((AuthenticationException) error);
      }

      @Override
      public void onSuccess(Object response) {
        resolveWith((ValidateAccessTokenResponse) response);
      }

      private void rejectWith(AuthenticationException error) {
        promise.reject(error.getCode(), error.getDescription());
      }

      private void resolveWith(ValidateAccessTokenResponse response) {
        promise.resolve(true);
      }
    });
  }
}
