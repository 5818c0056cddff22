// Stand-in for CodePush (host runtime): hands React Native the bundle path; no update is ever
// downloaded here, so it is the bundle shipped in the assets.
package com.microsoft.codepush.react;

public final class CodePush {
  private CodePush() {}

  public static String getJSBundleFile() {
    return "assets://index.android.bundle";
  }
}
