// The start command's host (stands in for the device and the JavaScript side): boots the app under
// Robolectric, then reads JavaScript-side calls from standard input, one a line, e.g.
//   DRABENEX.getAppVersion
//   DRABENEX.sendEvent "login" {"a":"b"}
// and prints what each call resolved, rejected, called back or returned.
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public final class AppLauncher {
  private AppLauncher() {}

  public static void main(String[] args) throws Exception {
    System.setProperty("drabenex.local.url", new standin.AuthServer().start(Integer.getInteger("drabenex.auth.port", 18081)));
    System.setProperty("moengage.baseUrl", new standin.MoEngageServer().start(18082));
    System.setProperty("liveness.baseUrl", new standin.LivenessServer().start(18084));
    Result result = new JUnitCore().run(AppSession.class);
    result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
