// Stand-in for React Native's DevLoadingViewManager (host runtime): a type the dev-support
// factory passes on.
package devtools;

public interface LoadingViewManager {}
