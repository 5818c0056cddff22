// Stand-in for React Native's ReactInstanceDevHelper (host runtime): the helper handed to the
// dev-support managers.
package com.facebook.react.devsupport;

public interface ReactInstanceDevHelper {}
