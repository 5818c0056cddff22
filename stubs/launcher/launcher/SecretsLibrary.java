// Part of the start command's host (see AppLauncher): the native "secrets" library behind
// com.elbetra.Secrets (a Robolectric shadow). Its class initialisation loads nothing, and it holds
// none of the values the real library hides: each getter the app calls answers the setting
// "secrets.NAME" (a system property, e.g. secrets.MOENGAGE_KEY_PROD), or "" when it is unset.
package launcher;

import com.elbetra.Secrets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Secrets.class, isInAndroidSdk = false)
public class SecretsLibrary {
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected String getSECRET_KEY_DECODER(String packageName) {
    return System.getProperty("secrets.SECRET_KEY_DECODER", "");
  }

  @Implementation
  protected String getMOENGAGE_KEY_PROD(String packageName) {
    return System.getProperty("secrets.MOENGAGE_KEY_PROD", "");
  }
}
