// Stand-in for React Native's SurfaceDelegateFactory (host runtime): a type the dev-support
// factory passes on.
package com.facebook.react.common;

public interface SurfaceDelegateFactory {}
