// Stand-in for AndroidX WorkManager's ExistingWorkPolicy (androidx.work, an AAR not served here).
package androidx.work;

public enum ExistingWorkPolicy {
  /** A new request with the name of a pending one cancels and replaces it. */
  REPLACE
}
