// Stand-in for the face-liveness SDK's server: the engine's auth and verify calls and the file
// uploads (session log, risk info, action pictures, video). The start command runs it on port
// 18084; the setting "liveness.baseUrl" (system property) points the SDK at it.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class LivenessServer extends LocalServer {
  private static final Set<String> MARKETS = Set.of("Indonesia", "Singapore");
  private final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private final Map<String, String> files = new ConcurrentHashMap<>();

  /** The files uploaded so far, by file id (name and size). */
  public Map<String, String> files() {
    return files;
  }

  @Override
  protected Response handle(Request request) throws Exception {
    if (!"POST".equals(request.method)) return null;
    switch (request.path) {
      case "/auth": return auth(new JSONObject(request.body));
      case "/verify": return verify(new JSONObject(request.body));
      case "/upload": return upload(request);
      default: return null;
    }
  }

  /** A session for an app (package, SDK version and device) in a market this server serves. */
  private Response auth(JSONObject body) throws Exception {
    String tx = hash("auth", body.toString(), String.valueOf(System.nanoTime()));
    String missing = firstMissing(body, "packageName", "sdkVersion", "deviceId", "market");
    if (missing != null) return answer(false, "PARAMETER_ERROR", missing + " is required", tx, null);
    if (!MARKETS.contains(body.getString("market"))) {
      return answer(false, "MARKET_NOT_SUPPORTED", "market " + body.getString("market") + " is not served", tx, null);
    }
    sessions.add(tx);
    JSONObject data = new JSONObject().put("dv", new JSONObject().put("a", false)).put("skipRiskInfo", false);
    return answer(true, "SUCCESS", "OK", tx, data);
  }

  /** The liveness result of an auth session's best and near pictures. */
  private Response verify(JSONObject body) throws Exception {
    String tx = hash("verify", body.optString("bestImage"), String.valueOf(System.nanoTime()));
    if (!sessions.contains(body.optString("authTransactionId"))) {
      return answer(false, "AUTH_REQUIRED", "no auth session for this verification", tx, null);
    }
    String missing = firstMissing(body, "bestImage", "nearImage");
    if (missing != null) return answer(false, "NO_BEST_IMAGE", missing + " is required", tx, null);
    String best = body.getString("bestImage");
    String near = body.getString("nearImage");
    // Any non-empty pictures pass here, since nothing judges a face: the liveness id is a SHA-256
    // of best, near and device id, so the same three always give the same livenessId.
    String livenessId = "LIV" + hash(best, near, body.optString("deviceId")).substring(0, 20);
    JSONObject data = new JSONObject()
        .put("livenessId", livenessId)
        .put("faceImageSent", !body.optString("faceImage").isEmpty())
        .put("pictureBytes", best.length() + near.length());
    return answer(true, "SUCCESS", "OK", tx, data);
  }

  private Response upload(Request request) throws Exception {
    String name = request.query.getOrDefault("name", "");
    if (name.isEmpty() || request.body.isEmpty()) {
      return Response.json(400, new JSONObject().put("success", false).put("message", "name and content are required"));
    }
    String fileId = hash(name, request.body, String.valueOf(System.nanoTime())).substring(0, 24);
    // Only the name and the UTF-8 byte count are kept, not the content, so no uploaded file can be
    // read back from this server.
    files.put(fileId, name + " (" + request.body.getBytes(StandardCharsets.UTF_8).length + " bytes)");
    return Response.json(200, new JSONObject().put("success", true).put("fileId", fileId).put("name", name));
  }

  private static String firstMissing(JSONObject body, String... keys) {
    for (String key : keys) {
      if (body.optString(key).isEmpty()) return key;
    }
    return null;
  }

  private static Response answer(boolean success, String code, String message, String tx, JSONObject data)
      throws Exception {
    JSONObject json = new JSONObject().put("success", success).put("code", code).put("message", message)
        .put("transactionId", tx);
    if (data != null) json.put("data", data);
    return Response.json(200, json);
  }

  private static String hash(String... parts) throws Exception {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    for (String part : parts) digest.update((part + "\n").getBytes(StandardCharsets.UTF_8));
    StringBuilder hex = new StringBuilder();
    for (byte b : digest.digest()) hex.append(String.format("%02x", b));
    return hex.toString();
  }
}
