// Stand-in for CodePush (host runtime, minified name a_2): hands React Native the bundle path; no
// update is ever downloaded here, so it is the bundle shipped in the assets.
package com.microsoft.codepush.react;

public final class a_2 {
  private a_2() {}

  /** getJSBundleFile */
  public static String j() {
    return "assets://index.android.bundle";
  }
}
