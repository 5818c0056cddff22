// Stand-in for sentry-android-core's BuildInfoProvider (an AAR): the device's Android version.
package io.sentry.android.core;

import android.os.Build;
import io.sentry.ILogger;

public final class BuildInfoProvider {
  public BuildInfoProvider(ILogger logger) {}

  public int getSdkInfoVersion() {
    return Build.VERSION.SDK_INT;
  }
}
