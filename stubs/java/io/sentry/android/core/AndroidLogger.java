// Stand-in for sentry-android-core's AndroidLogger (an AAR): Sentry's own log lines go to Android's
// log.
package io.sentry.android.core;

import android.util.Log;
import io.sentry.ILogger;
import io.sentry.SentryLevel;

public final class AndroidLogger implements ILogger {
  private static final String TAG = "Sentry";

  @Override
  public void log(SentryLevel level, String message, Object... args) {
    Log.println(priority(level), TAG, String.format(message, args));
  }

  @Override
  public void log(SentryLevel level, String message, Throwable throwable) {
    Log.println(priority(level), TAG, message + "\n" + Log.getStackTraceString(throwable));
  }

  @Override
  public void log(SentryLevel level, Throwable throwable, String message, Object... args) {
    log(level, String.format(message, args), throwable);
  }

  @Override
  public boolean isEnabled(SentryLevel level) {
    return true;
  }

  private static int priority(SentryLevel level) {
    switch (level) {
      case INFO: return Log.INFO;
      case WARNING: return Log.WARN;
      case ERROR: return Log.ERROR;
      case FATAL: return Log.ASSERT;
      default: return Log.DEBUG;
    }
  }
}
