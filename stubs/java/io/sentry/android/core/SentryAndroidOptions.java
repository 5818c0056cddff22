// Stand-in for sentry-android-core's SentryAndroidOptions (an AAR): Sentry's options as the
// Android SDK holds them.
package io.sentry.android.core;

import io.sentry.SentryOptions;

public class SentryAndroidOptions extends SentryOptions {}
