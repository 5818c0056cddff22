// Stand-in for React Native's ReactBuildConfig (host runtime): this is a release build.
package com.facebook.react.common.build;

public final class ReactBuildConfig {
  public static final boolean DEBUG = false;

  private ReactBuildConfig() {}
}
