// Stand-in for React Native's ReactApplication (host runtime, minified name w_2).
package com.facebook.react;

public interface w_2 {
  /** The ReactNativeHost. */
  N_2 a();

  /** The ReactHost. */
  z_2 b();
}
