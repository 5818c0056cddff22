// Stand-in for androidx.biometric's BiometricManager (an AAR): asks the platform's BiometricManager
// whether the given authenticators can be used, as the library does on API 30+.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
  private final android.hardware.biometrics.BiometricManager platform;

  private BiometricManager(Context context) {
    platform = context.getSystemService(android.hardware.biometrics.BiometricManager.class);
  }

  public static BiometricManager from(Context context) {
    return new BiometricManager(context);
  }

  public int canAuthenticate(int authenticators) {
    return platform.canAuthenticate(authenticators);
  }
}
