// Stand-in for React Native's DevLoadingViewManager (host runtime): a type the dev-support
// factory passes on.
package com.facebook.react.devsupport.interfaces;

public interface DevLoadingViewManager {}
