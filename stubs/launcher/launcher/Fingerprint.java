// Stand-in for the phone's fingerprint sensor and the user's finger on it, over Robolectric's
// shadows of the platform biometrics (what android.hardware.biometrics.BiometricManager answers,
// and the BiometricPrompt being shown). Whether a fingerprint is enrolled is the shadow's state;
// while a prompt is shown, the host calls act(): with none enrolled the prompt fails as the
// platform's does (no biometrics), else the user touches the sensor with the enrolled finger, or
// with another one, which is not recognised, and then cancels the prompt.
package launcher;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

public final class Fingerprint {
  private final BiometricManager manager;
  private volatile boolean enrolledFinger = true;

  public Fingerprint(Context context) {
    manager = context.getSystemService(BiometricManager.class);
  }

  /** Whether a fingerprint is enrolled (the platform then answers that biometrics can be used). */
  public void setEnrolled(boolean enrolled) {
    Shadow.<ShadowBiometricManager>extract(manager).setCanAuthenticate(enrolled);
  }

  /** Which finger the user touches the sensor with: the enrolled one, or another. */
  public void setEnrolledFinger(boolean enrolledFinger) {
    this.enrolledFinger = enrolledFinger;
  }

  /** Answers the prompt being shown, if one is; on the main thread, as the host waits. */
  public void act() {
    if (ShadowBiometricPrompt.getCurrentPrompt() == null) return;
    if (manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != BiometricManager.BIOMETRIC_SUCCESS) {
      ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "No fingerprints enrolled.");
      System.out.println("fingerprint: prompt shown, no fingerprint enrolled");
    } else if (enrolledFinger) {
      ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
      System.out.println("fingerprint: enrolled finger recognised");
    } else {
      ShadowBiometricPrompt.failCurrentSessionOnce();
      ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Authentication canceled by user");
      System.out.println("fingerprint: finger not recognised, prompt canceled by the user");
    }
  }
}
