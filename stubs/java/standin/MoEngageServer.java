// Stand-in for MoEngage's API server: the workspace's SDK config (/v3/sdkconfig/android/{appId}),
// the live in-app campaigns (/v3/campaigns/inapp/live) and the inbox messages (/v1/inbox/messages)
// of the app named by the MOE-APPKEY header, computed from the app id and the time of the request.
// The campaigns it holds per app id (addCampaign) may carry a "target" ({"device_types": [...],
// "uids": [...]}); an answer holds the ones whose target matches the request's device type and user
// uid, without the target.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MoEngageServer extends LocalServer {
  private static final long HOUR_MS = 3_600_000L;
  private static final String[] TAGS = {"promotional", "transactional", "general"};
  private final Map<String, List<JSONObject>> campaigns = new ConcurrentHashMap<>();

  public void addCampaign(String appId, JSONObject campaign) {
    campaigns.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>()).add(campaign);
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
      return Response.json(200, new JSONObject().put("data", data));
    }
    if (request.path.equals("/v3/campaigns/inapp/live")) {
      String deviceType = body.getString("device_type");
      String uid = body.getJSONObject("identifiers").optString("uid", null);
      JSONArray answer = new JSONArray();
      for (JSONObject campaign : campaigns.getOrDefault(appId, List.of())) {
        JSONObject target = campaign.optJSONObject("target");
        if (target != null && (!allows(target.optJSONArray("device_types"), deviceType)
            || !allows(target.optJSONArray("uids"), uid))) continue;
        JSONObject copy = new JSONObject(campaign.toString());
        copy.remove("target");
        answer.put(copy);
      }
      return Response.json(200, new JSONObject().put("campaigns", answer).put("sync_interval", 900)
          .put("min_delay_btw_inapps", 0));
    }
    return null;
  }

  /** The inbox routes; null when the request is none of them. */
  private static Response inbox(Request request) throws Exception {
    if (!request.method.equals("GET") || !request.path.equals("/v1/inbox/messages")) return null;
    String appId = request.header("MOE-APPKEY");
    if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("MOE-APPKEY missing");
    long now = System.currentTimeMillis();
    String prefix = Integer.toHexString(appId.hashCode());
    JSONArray messages = new JSONArray();
    for (int i = 1; i <= TAGS.length; i++) {
      messages.put(new JSONObject()
          .put("campaign_id", prefix + "_inbox_" + i)
          .put("title", "Message " + i + " for " + appId)
          .put("message", "Inbox message " + i + " of " + appId)
          .put("summary", "Summary " + i)
          .put("tag", TAGS[i - 1])
          .put("sent_time", now - i * HOUR_MS)
          .put("expiry", now + 30 * 24 * HOUR_MS)
          .put("payload", new JSONObject().put("gcm_campaign_id", prefix + "_inbox_" + i)));
    }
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
