// Stand-in for React Native's OkHttpClientProvider (host runtime, minified name h_2).
package com.facebook.react.modules.network;

public final class h_2 {
  private static OkHttpClientFactory factory;

  private h_2() {}

  /** setOkHttpClientFactory */
  public static void g(OkHttpClientFactory f) {
    factory = f;
  }
}
