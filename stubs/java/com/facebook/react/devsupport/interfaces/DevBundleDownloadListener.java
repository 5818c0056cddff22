// Stand-in for React Native's DevBundleDownloadListener (host runtime): a type the dev-support
// factory passes on.
package com.facebook.react.devsupport.interfaces;

public interface DevBundleDownloadListener {}
