// Stand-in for MoEngage's server, inbox part: gives the inbox messages of the app named by the
// MOE-APPKEY header, computed from the app id and the time of the request.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoEngageInboxServer extends LocalServer {
  private static final long HOUR_MS = 3_600_000L;
  private static final String[] TAGS = {"promotional", "transactional", "general"};

  @Override
  protected Response handle(Request request) throws Exception {
    return inbox(request);
  }

  /** The inbox routes; null when the request is none of them. */
  public static Response inbox(Request request) throws Exception {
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
}
