// Stand-in for React Native's ReleaseDevSupportManager (host runtime): dev support switched off.
package com.facebook.react.devsupport;

import com.facebook.react.devsupport.interfaces.DevSupportManager;

public final class ReleaseDevSupportManager implements DevSupportManager {}
