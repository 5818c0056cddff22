// Stand-in for React Native's DevSupportManager interface (host runtime): what the dev-support
// factory returns.
package com.facebook.react.devsupport.interfaces;

public interface DevSupportManager {}
