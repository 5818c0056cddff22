// Stand-in for SoLoader (host runtime): React Native's native library loader. This host runs no
// native code, so init only records that it happened.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
  private static boolean initialized;

  private SoLoader() {}

  /** init(context, mapping) */
  public static void l(Context context, Object mapping) {
    initialized = true;
  }

  public static boolean isInitialized() {
    return initialized;
  }
}
