// Stand-in for React Native's DevBundleDownloadListener (host runtime): a type the dev-support
// factory passes on.
package devtools;

public interface BundleDownloadListener {}
