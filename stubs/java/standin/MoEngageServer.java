// Stand-in for MoEngage's API server: the workspace's SDK config (/v3/sdkconfig/android/{appId}),
// the live in-app campaigns (/v3/campaigns/inapp/live) and the inbox messages (/v1/inbox/messages)
// of the app named by the MOE-APPKEY header. It answers with what it is given per app id: the
// campaigns (addCampaign) may carry a "target" ({"device_types": [...], "uids": [...]}), and a
// campaigns answer holds the ones whose target matches the request's device type and user uid,
// without the target; the inbox answer holds the app's messages (addInboxMessage), none for an app
// given none. It prints each SDK config and campaigns answer.
package standin;

import java.util.List;
import java.util.StringJoiner;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MoEngageServer extends LocalServer {
  private final Map<String, List<JSONObject>> campaigns = new ConcurrentHashMap<>();
  private final Map<String, List<JSONObject>> inboxMessages = new ConcurrentHashMap<>();

  public void addCampaign(String appId, JSONObject campaign) {
    campaigns.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>()).add(campaign);
  }

  public void addInboxMessage(String appId, JSONObject message) {
    inboxMessages.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>()).add(message);
  }

  @Override
  protected Response handle(Request request) throws Exception {
    Response inbox = inbox(request);
    if (inbox != null) return inbox;
    if (!request.method.equals("POST")) return null;
    String appId = request.header("MOE-APPKEY");
    if (appId == null || appId.isEmpty()) return Response.json(401, "{\"error\":\"missing MOE-APPKEY\"}");
    JSONObject body = new JSONObject(request.body);
    if (request.path.equals("/v3/sdkconfig/android/" + appId)) {
      JSONObject data = new JSONObject().put("app_id", appId).put("app_state", "ENABLED")
          .put("sync_interval", 3_600_000L);
      System.out.println("moengage-server: SDK config of " + appId);
      return Response.json(200, new JSONObject().put("data", data));
    }
    if (request.path.equals("/v3/campaigns/inapp/live")) {
      String deviceType = body.getString("device_type");
      String uid = body.getJSONObject("identifiers").optString("uid", null);
      JSONArray answer = new JSONArray();
      StringJoiner names = new StringJoiner(", ", "[", "]");
      for (JSONObject campaign : campaigns.getOrDefault(appId, List.of())) {
        JSONObject target = campaign.optJSONObject("target");
        if (target != null && (!allows(target.optJSONArray("device_types"), deviceType)
            || !allows(target.optJSONArray("uids"), uid))) continue;
        JSONObject copy = new JSONObject(campaign.toString());
        copy.remove("target");
        answer.put(copy);
        names.add(copy.optString("campaign_id"));
      }
      System.out.println("moengage-server: live campaigns of " + appId + " for device type " + deviceType
          + ", uid " + uid + ": " + names);
      return Response.json(200, new JSONObject().put("campaigns", answer).put("sync_interval", 900)
          .put("min_delay_btw_inapps", 0));
    }
    return null;
  }

  /** The inbox routes; null when the request is none of them. */
  private Response inbox(Request request) throws Exception {
    if (!request.method.equals("GET") || !request.path.equals("/v1/inbox/messages")) return null;
    String appId = request.header("MOE-APPKEY");
    if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("MOE-APPKEY missing");
    JSONArray messages = new JSONArray(inboxMessages.getOrDefault(appId, List.of()));
    return Response.json(200, new JSONObject().put("messages", messages));
  }

  /** No list allows any value; a list allows the values it holds. */
  private static boolean allows(JSONArray values, String value) throws Exception {
    if (values == null) return true;
    for (int i = 0; i < values.length(); i++) {
      if (values.getString(i).equals(value)) return true;
    }
    return false;
  }
}
