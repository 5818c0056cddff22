// Stand-in for React Native's ReactBuildConfig (host runtime): this is a release build.
package buildinfo;

public final class BuildFlags {
  public static final boolean isDebug = false;

  private BuildFlags() {}
}
