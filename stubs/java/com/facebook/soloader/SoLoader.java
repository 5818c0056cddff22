// Stand-in for SoLoader (host runtime): React Native's native library loader. This host runs no
// native code, so init has nothing to load.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
  private SoLoader() {}

  /** There is no native library to map. */
  public static void init(Context context, Object mapping) {}
}
