// Stand-in for React Native's OkHttpClientProvider (host runtime).
package com.facebook.react.modules.network;

public final class OkHttpClientProvider {
  private static OkHttpClientFactory factory;

  private OkHttpClientProvider() {}

  public static void setOkHttpClientFactory(OkHttpClientFactory f) {
    factory = f;
  }
}
