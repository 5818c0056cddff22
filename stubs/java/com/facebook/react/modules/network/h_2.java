// Stand-in for React Native's OkHttpClientProvider (host runtime, minified name h_2).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public final class h_2 {
  private static OkHttpClientFactory factory;
  private static OkHttpClient client;

  private h_2() {}

  /** setOkHttpClientFactory */
  public static void g(OkHttpClientFactory f) {
    factory = f;
  }

  /** The client the networking module uses, from the app's factory when it set one. */
  public static synchronized OkHttpClient getOkHttpClient() {
    if (client == null) client = factory != null ? factory.createNewNetworkModuleClient() : new OkHttpClient();
    return client;
  }
}
