// Stand-in for the device-security SDK's server (com.component.secure): the report intake that
// ReportSender posts to and the scan config that the scan-config handler fetches. The
// settings "secure.baseUrl" and "secure.scanConfigUrl" (system
// properties) point the SDK at it.
package standin;

import java.util.Set;
import org.json.JSONObject;

public class SecureServer extends LocalServer {
  public static final String SCAN_CONFIG_PATH = "/scan-config";
  private static final Set<String> IDENTIFIERS = Set.of("h", "he");

  /** The settings that point the SDK at this server. */
  public void point() {
    System.setProperty("secure.baseUrl", baseUrl());
    System.setProperty("secure.scanConfigUrl", baseUrl() + SCAN_CONFIG_PATH);
  }

  @Override
  protected Response handle(Request request) throws Exception {
    if (!"POST".equals(request.method)) return null;
    switch (request.path) {
      case "/guardian/v1/public/ha": return report(new JSONObject(request.body));
      case SCAN_CONFIG_PATH: return scanConfig(request, new JSONObject(request.body));
      default: return null;
    }
  }

  /** Takes a report with its event id, app and signed (or error) payload; refuses a malformed one. */
  private Response report(JSONObject body) throws Exception {
    String missing = firstMissing(body, "guardian_event_id", "app_id", "identifier", "payload", "platform");
    if (missing == null && !IDENTIFIERS.contains(body.getString("identifier"))) missing = "identifier";
    if (missing != null) {
      return Response.json(400, new JSONObject().put("error", "malformed_report").put("field", missing));
    }
    return Response.json(200, new JSONObject()
        .put("guardian_event_id", body.getString("guardian_event_id"))
        .put("signed", "h".equals(body.getString("identifier")))
        .put("payload_length", body.getString("payload").length()));
  }

  /** The scan config of the requested type for the requesting device and SDK. */
  private Response scanConfig(Request request, JSONObject body) throws Exception {
    String missing = firstMissing(body, "type", "device_context_id", "platform", "sdk_version");
    if (missing == null && request.header("X-Ray") == null) missing = "X-Ray";
    if (missing != null) {
      return Response.json(400, new JSONObject().put("error", "malformed_request").put("field", missing));
    }
    return Response.json(200, new JSONObject()
        .put("type", body.getString("type"))
        .put("device_context_id", body.getString("device_context_id"))
        .put("app_id", body.optString("app_id"))
        .put("platform", body.getString("platform"))
        .put("sdk_version", body.getString("sdk_version"))
        .put("signatures", new org.json.JSONArray()));
  }

  private static String firstMissing(JSONObject body, String... keys) throws Exception {
    for (String key : keys) {
      if (!body.has(key) || body.isNull(key)) return key;
    }
    return null;
  }
}
