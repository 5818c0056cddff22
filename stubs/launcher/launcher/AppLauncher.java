// The start command's host (stands in for the device and the JavaScript side): boots the app under
// Robolectric, then reads JavaScript-side calls from standard input, one a line, e.g.
//   DRABENEX.getAppVersion
//   DRABENEX.sendEvent "login" {"a":"b"}
// and prints what each call resolved, rejected, called back or returned. The MoEngage workspace id
// is the setting secrets.MOENGAGE_KEY_PROD (ELBETRA_LOCAL unless given), which the secrets library
// stand-in answers; the MoEngage server holds the campaigns and inbox messages of the file named by
// moengage.data or MOENGAGE_DATA ({"campaigns": [...], "inbox": {"messages": [...]}}) for that id.
package launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public final class AppLauncher {
  private AppLauncher() {}

  public static void main(String[] args) throws Exception {
    System.setProperty("drabenex.local.url", new standin.AuthServer().start(Integer.getInteger("drabenex.auth.port", 18081)));
    String workspaceId = System.getProperty("secrets.MOENGAGE_KEY_PROD", "ELBETRA_LOCAL");
    System.setProperty("secrets.MOENGAGE_KEY_PROD", workspaceId);
    standin.MoEngageServer moEngage = new standin.MoEngageServer();
    loadMoEngageData(moEngage, workspaceId);
    System.setProperty("moengage.baseUrl", moEngage.start(18082));
    System.setProperty("liveness.baseUrl", new standin.LivenessServer().start(18084));
    Result result = new JUnitCore().run(AppSession.class);
    result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Gives the server the campaigns and inbox messages of the data file, if one is set. */
  private static void loadMoEngageData(standin.MoEngageServer server, String appId) throws Exception {
    String file = System.getProperty("moengage.data", System.getenv("MOENGAGE_DATA"));
    if (file == null || file.isEmpty()) return;
    JSONObject data = new JSONObject(Files.readString(Path.of(file)));
    JSONArray campaigns = data.has("campaigns") ? data.getJSONArray("campaigns") : new JSONArray();
    JSONArray messages = data.has("inbox") ? data.getJSONObject("inbox").getJSONArray("messages") : new JSONArray();
    for (int i = 0; i < campaigns.length(); i++) {
      server.addCampaign(appId, campaigns.getJSONObject(i));
    }
    for (int i = 0; i < messages.length(); i++) {
      server.addInboxMessage(appId, messages.getJSONObject(i));
    }
    System.out.println("moengage data: " + campaigns.length() + " campaigns, " + messages.length()
        + " inbox messages for " + appId + " from " + file);
  }
}
