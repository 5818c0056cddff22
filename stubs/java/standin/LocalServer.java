// Base of the local stand-in servers (sign-in, MoEngage, device security, ...): a small HTTP server
// on this machine (JDK com.sun.net.httpserver) whose routes compute each answer from the request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LocalServer {
  /** One request as a route sees it. */
  public static final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final HttpExchange exchange;
    public final String body;
    public final byte[] bytes;

    Request(HttpExchange exchange) throws IOException {
      this.exchange = exchange;
      method = exchange.getRequestMethod();
      path = exchange.getRequestURI().getPath();
      query = LocalServer.form(exchange.getRequestURI().getRawQuery());
      try (InputStream in = exchange.getRequestBody()) {
        bytes = in.readAllBytes();
        body = new String(bytes, StandardCharsets.UTF_8);
      }
    }

    public String header(String name) {
      return exchange.getRequestHeaders().getFirst(name);
    }

    /** The body read as an application/x-www-form-urlencoded form. */
    public Map<String, String> form() {
      return LocalServer.form(body);
    }
  }

  /** A route's answer. */
  public static final class Response {
    public final int status;
    public final String contentType;
    /** What is sent: the body's UTF-8 bytes, or the bytes given (an image). */
    public final byte[] bytes;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, String body) {
      this.status = status;
      this.contentType = contentType;
      this.bytes = body.getBytes(StandardCharsets.UTF_8);
    }

    public Response(int status, String contentType, byte[] bytes) {
      this.status = status;
      this.contentType = contentType;
      this.bytes = bytes;
    }

    public static Response json(int status, Object json) {
      return new Response(status, "application/json", String.valueOf(json));
    }
  }

  private HttpServer server;

  /** Answers one request; null means 404. */
  protected abstract Response handle(Request request) throws Exception;

  /** Starts on 127.0.0.1 at the port (0: any free one); gives the base URL. */
  public synchronized String start(int port) throws IOException {
    if (server == null) {
      server = create(new InetSocketAddress("127.0.0.1", port));
      server.createContext("/", this::serve);
      server.start();
    }
    return baseUrl();
  }

  /** The HTTP server bound to the address; an HTTPS one for a server that answers over TLS. */
  protected HttpServer create(InetSocketAddress address) throws IOException {
    return HttpServer.create(address, 0);
  }

  public synchronized String baseUrl() {
    return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
  }

  public synchronized void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  private void serve(HttpExchange exchange) throws IOException {
    Response response;
    try {
      response = handle(new Request(exchange));
      if (response == null) response = Response.json(404, "{\"error\":\"not_found\"}");
    } catch (Exception e) {
      response = Response.json(400, "{\"error\":\"bad_request\",\"error_description\":"
          + org.json.JSONObject.quote(String.valueOf(e.getMessage())) + "}");
    }
    byte[] bytes = response.bytes;
    response.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
    exchange.getResponseHeaders().set("Content-Type", response.contentType);
    exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static Map<String, String> form(String raw) {
    Map<String, String> out = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) return out;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return out;
  }
}
