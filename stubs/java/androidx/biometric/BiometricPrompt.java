// Stand-in for androidx.biometric's BiometricPrompt (an AAR): shows the platform's biometric prompt
// and reports its outcome to the callback on the given executor.
package androidx.biometric;

import android.os.CancellationSignal;
import androidx.fragment.app.FragmentActivity;
import java.util.concurrent.Executor;

public class BiometricPrompt {
  public static final int ERROR_NEGATIVE_BUTTON = 13;

  private final FragmentActivity activity;
  private final Executor executor;
  private final AuthenticationCallback callback;

  public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
    this.activity = activity;
    this.executor = executor;
    this.callback = callback;
  }

  public void authenticate(PromptInfo info) {
    authenticate(info, null);
  }

  public void authenticate(PromptInfo info, CryptoObject crypto) {
    android.hardware.biometrics.BiometricPrompt.Builder builder =
        new android.hardware.biometrics.BiometricPrompt.Builder(activity)
            .setTitle(info.title)
            .setSubtitle(info.subtitle)
            .setDescription(info.description);
    if (info.negativeButtonText != null) {
      builder.setNegativeButton(info.negativeButtonText, executor,
          (dialog, which) -> callback.onAuthenticationError(ERROR_NEGATIVE_BUTTON, info.negativeButtonText));
    }
    if (info.allowedAuthenticators != 0) builder.setAllowedAuthenticators(info.allowedAuthenticators);
    builder.build().authenticate(new CancellationSignal(), executor,
        new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
          @Override public void onAuthenticationError(int code, CharSequence message) {
            callback.onAuthenticationError(code, message);
          }

          @Override public void onAuthenticationFailed() {
            callback.onAuthenticationFailed();
          }

          @Override public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
            callback.onAuthenticationSucceeded(new AuthenticationResult());
          }
        });
  }

  public abstract static class AuthenticationCallback {
    public void onAuthenticationError(int errorCode, CharSequence errString) {}

    public void onAuthenticationFailed() {}

    public void onAuthenticationSucceeded(AuthenticationResult result) {}
  }

  public static class AuthenticationResult {}

  public static class CryptoObject {}

  public static class PromptInfo {
    final CharSequence title;
    final CharSequence subtitle;
    final CharSequence description;
    final CharSequence negativeButtonText;
    final int allowedAuthenticators;

    PromptInfo(Builder b) {
      title = b.title;
      subtitle = b.subtitle;
      description = b.description;
      negativeButtonText = b.negativeButtonText;
      allowedAuthenticators = b.allowedAuthenticators;
    }

    public static class Builder {
      private CharSequence title;
      private CharSequence subtitle;
      private CharSequence description;
      private CharSequence negativeButtonText;
      private int allowedAuthenticators;

      public Builder setTitle(CharSequence title) { this.title = title; return this; }
      public Builder setSubtitle(CharSequence subtitle) { this.subtitle = subtitle; return this; }
      public Builder setDescription(CharSequence description) { this.description = description; return this; }
      public Builder setNegativeButtonText(CharSequence text) { this.negativeButtonText = text; return this; }
      public Builder setAllowedAuthenticators(int authenticators) { this.allowedAuthenticators = authenticators; return this; }

      public PromptInfo build() {
        return new PromptInfo(this);
      }
    }
  }
}
