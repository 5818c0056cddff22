// Stand-in for the device-security SDK's server (com.component.secure): the report intake that
// ReportSender posts to and the scan config that the scan-config handler fetches, over HTTPS with a
// certificate for 127.0.0.1 that it makes (with the JDK's keytool) when it starts. The
// settings "secure.baseUrl" and "secure.scanConfigUrl" (system
// properties) point the SDK at it.
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONObject;

public class SecureServer extends LocalServer {
  public static final String SCAN_CONFIG_PATH = "/scan-config";
  private static final Set<String> IDENTIFIERS = Set.of("h", "he");
  private static final char[] PASSWORD = "secure-standin".toCharArray();
  private KeyStore keys;

  /** The settings that point the SDK at this server; this JVM's HTTPS connections trust its certificate. */
  public void point() throws Exception {
    System.setProperty("secure.baseUrl", baseUrl());
    System.setProperty("secure.scanConfigUrl", baseUrl() + SCAN_CONFIG_PATH);
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(keys);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, trust.getTrustManagers(), null);
    // This replaces the JVM-wide default, so every default HttpsURLConnection opened afterwards
    // trusts only this server's certificate, not the usual root authorities; it needs start first,
    // because baseUrl reads the running server and keys is set in create.
    HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
  }

  @Override
  protected HttpServer create(InetSocketAddress address) throws IOException {
    try {
      Path store = Files.createTempDirectory("secure-standin").resolve("keys.p12");
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
          "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
          "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
          "-keystore", store.toString(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
      String output = new String(keytool.getInputStream().readAllBytes());
      if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
      keys = KeyStore.getInstance("PKCS12");
      try (var in = Files.newInputStream(store)) {
        keys.load(in, PASSWORD);
      }
      Files.delete(store);
      Files.delete(store.getParent());
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keys, PASSWORD);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagers.getKeyManagers(), null, null);
      HttpsServer server = HttpsServer.create(address, 0);
      server.setHttpsConfigurator(new HttpsConfigurator(context));
      return server;
    } catch (GeneralSecurityException | InterruptedException e) {
      throw new IOException(e);
    }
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
