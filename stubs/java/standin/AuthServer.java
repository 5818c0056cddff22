// Stand-in for the sign-in service the auth SDK (id.zaldarel.authsdk) and the common SDK
// (id.co.solneto.common) talk to: server time, the app's encrypted SDK settings, client config,
// OTP sign-in, the browser sign-in pages (landing, authorize, logout) with their PII tokens and
// authorization codes, tokens and their signing keys, user checks and the crash-report intake.
// Every answer is computed from the request: signatures are checked with the SDK's own scheme, an
// OTP against the one it sent, a code against the state, redirect URI and PKCE challenge it was
// given, tokens against the ones it issued.
package standin;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import java.nio.charset.StandardCharsets;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.LinkedHashMap;

public class AuthServer extends LocalServer {
  /** The app whose settings this server encrypts (its package name is part of the key). */
  public static final String APP_ID = "com.elbetra";
  static final int ACCESS_TOKEN_LIFESPAN = 300;
  static final int REFRESH_TOKEN_LIFESPAN = 1800;
  static final int OTP_LENGTH = 6;

  private final SecureRandom random = new SecureRandom();
  private final KeyPair signingKeys = rsaKeyPair();
  private final String keyId = UUID.randomUUID().toString();
  private final Algorithm tokenKey =
      Algorithm.RSA256((RSAPublicKey) signingKeys.getPublic(), (RSAPrivateKey) signingKeys.getPrivate());
  private final Map<String, String> otps = new HashMap<>();
  private final Map<String, Session> accessTokens = new HashMap<>();
  private final Map<String, Session> refreshTokens = new HashMap<>();
  private final Map<String, String> clientUserIds = new HashMap<>();
  /** PII token -> the phone number it was issued for. */
  private final Map<String, String> piiTokens = new HashMap<>();
  private final Map<String, Grant> codes = new HashMap<>();
  /** Crash reports received (Sentry envelopes), in order. */
  public final List<String> crashReports = Collections.synchronizedList(new ArrayList<>());

  private static final class Session {
    final String clientId;
    final String username;
    final String scope;
    final long expiresAt;

    Session(String clientId, String username, String scope, long expiresAt) {
      this.clientId = clientId;
      this.username = username;
      this.scope = scope;
      this.expiresAt = expiresAt;
    }
  }

  /** What an authorization code was issued for. */
  private static final class Grant {
    final String clientId;
    final String redirectUri;
    final String codeChallenge;
    final String username;
    final String scope;

    Grant(Map<String, String> form) {
      clientId = form.get("client_id");
      redirectUri = form.get("redirect_uri");
      codeChallenge = form.get("code_challenge");
      username = form.get("username");
      scope = form.getOrDefault("scope", "openid");
    }
  }

  /** The mobile client id the server pairs with a client id (part of the signing secret). */
  public static String mobileClientId(String clientId) {
    return "mobile-" + clientId;
  }

  /** The plain SDK settings of a client: the local environment, reached at baseUrl. */
  public static Json settings(String clientId, String baseUrl) {
    String hostPort = baseUrl.replaceFirst("^https?://", "");
    return new Json()
        .put("environment", "local")
        .put("mobile_client_id", mobileClientId(clientId))
        .put("external_config", new Json()
            .put("analytic_token", "amplitude-" + clientId)
            .put("crash_monitoring_token", "http://" + sha256Hex(clientId).substring(0, 32) + "@" + hostPort + "/1")
            .put("is_api_event_analytic_enabled", true))
        .put("sqekyc", new Json().put("liveness_api_key", "").put("liveness_license_key", ""))
        .put("config_expiry_time", 3600);
  }

  /** Settings encrypted as the SDK reads them: AES-GCM, key and IV from SHA-256 of the ids. */
  public static String encryptSettings(String clientId, String appId, String plain) throws Exception {
    String hash = sha256Hex(clientId + "$" + appId + "$" + new StringBuilder(clientId).reverse());
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE,
        new SecretKeySpec(hash.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
        new GCMParameterSpec(128, hash.substring(32, 64).getBytes(StandardCharsets.UTF_8)));
    return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
  }

  /** Writes a client's settings file for the app: {@code config CLIENT_ID BASE_URL}. */
  public static void main(String[] args) throws Exception {
    if (args.length == 3 && args[0].equals("config")) {
      System.out.println(encryptSettings(args[1], APP_ID, settings(args[1], args[2]).toString()));
    } else {
      System.err.println("usage: AuthServer config CLIENT_ID BASE_URL");
    }
  }

  @Override
  protected Response handle(Request request) throws Exception {
    String path = request.path;
    if (path.equals("/time")) {
      return Response.json(200, new Json().put("epoch", System.currentTimeMillis() / 1000));
    }
    if (path.equals("/v1/mobile-config")) return mobileConfig(request);
    if (path.equals("/v1/oidc/config")) return clientConfig(request);
    if (path.equals("/v1/auth/embedded/passwordless/start")) return requestOtp(request);
    if (path.equals("/v2/oidc/token")) return otpToken(request);
    if (path.equals("/v1/oidc/token")) return token(request);
    if (path.equals("/v1/oidc/logout")) return logout(request);
    if (path.equals("/v1/oidc/userinfo")) return userInfo(request);
    if (path.equals("/v1/user/info")) return userActivated(request);
    if (path.equals("/v1/user/client/cuid")) return registerUserId(request);
    if (path.matches("/api/[^/]+/envelope/?")) return crashReport(request);
    if (path.equals("/v1/common-kyc/pii")) return piiToken(request);
    if (path.equals("/")) return landingPage(request);
    if (path.equals("/v2/oidc/authorize")) return request.method.equals("POST") ? signIn(request) : authorizePage(request);
    if (path.equals("/v2/oidc/logout")) return logoutPage(request);
    if (path.equals("/v1/simas-id/protocol/openid-connect/certs")) return certs();
    return null;
  }

  // --- SDK settings ---

  private Response mobileConfig(Request request) throws Exception {
    Map<String, Object> signed = new TreeMap<>(request.query);
    String clientId = request.query.get("client_id");
    if (clientId == null || !signatureMatches(clientId, signed, request.header("x-signature"))) {
      return error(401, "invalid_signature", "The request signature does not match");
    }
    String base = "http://" + request.header("Host");
    return Response.json(200, new Json()
        .put("cipher", encryptSettings(clientId, APP_ID, settings(clientId, base).toString()))
        .put("timestamp", timestamp()));
  }

  // --- client config and OTP sign-in ---

  private Response clientConfig(Request request) {
    String clientId = basicClientId(request.header("Authorization"));
    if (clientId == null || clientId.isEmpty()) return error(401, "invalid_client", "Client authentication failed");
    return Response.json(200, new Json()
        .put("otp_expiry", 120)
        .put("otp_max_invalid_attempts", 3)
        .put("otp_length", OTP_LENGTH)
        .put("otp_request_interval", 60)
        .put("regenerate_otp", true)
        .put("timestamp", timestamp())
        .put("access_token_lifespan", ACCESS_TOKEN_LIFESPAN)
        .put("refresh_token_max_lifespan", REFRESH_TOKEN_LIFESPAN)
        .put("refresh_token_max_reuse", 0));
  }

  private Response requestOtp(Request request) throws Exception {
    Map<String, Object> body = jsonMap(request.body);
    String clientId = (String) body.get("client_id");
    String username = (String) body.get("username");
    if (clientId == null || username == null || body.get("channel") == null) {
      return error(400, "invalid_request", "client_id, username and channel are required");
    }
    if (!signatureMatches(clientId, new TreeMap<>(body), request.header("x-signature"))) {
      return error(401, "invalid_signature", "The request signature does not match");
    }
    StringBuilder otp = new StringBuilder();
    for (int i = 0; i < OTP_LENGTH; i++) otp.append(random.nextInt(10));
    synchronized (otps) {
      otps.put(clientId + "|" + username, otp.toString());
    }
    System.out.println("auth-server: OTP " + otp + " sent to " + username + " by " + body.get("channel"));
    return Response.json(200, new Json()
        .put("message", "OTP sent to " + username + " by " + body.get("channel"))
        .put("timestamp", timestamp()));
  }

  /** The OTP last sent to a user of a client, as the user would read it. */
  public String sentOtp(String clientId, String username) {
    synchronized (otps) {
      return otps.get(clientId + "|" + username);
    }
  }

  private Response otpToken(Request request) throws Exception {
    Map<String, String> form = request.form();
    String clientId = form.get("client_id");
    String username = form.get("username");
    if (clientId == null || username == null) return error(400, "invalid_request", "client_id and username are required");
    if (!signatureMatches(clientId, new TreeMap<>(form), request.header("x-signature"))) {
      return error(401, "invalid_signature", "The request signature does not match");
    }
    if (!OTP_GRANT.equals(form.get("grant_type"))) return error(400, "unsupported_grant_type", "Unsupported grant type");
    synchronized (otps) {
      String sent = otps.get(clientId + "|" + username);
      if (sent == null || !sent.equals(form.get("otp"))) {
        return error(400, "invalid_grant", "The OTP is invalid or expired");
      }
      otps.remove(clientId + "|" + username);
    }
    if (form.get("c_uid") != null) clientUserIds.put(clientId + "|" + username, form.get("c_uid"));
    return Response.json(200, issueTokens(clientId, username, form.getOrDefault("scope", "openid")));
  }

  static final String OTP_GRANT = "http://auth-provider.example/oauth/grant-type/passwordless/otp";

  // --- tokens ---

  private Response token(Request request) {
    Map<String, String> form = request.form();
    if ("refresh_token".equals(form.get("grant_type"))) {
      Session session;
      synchronized (refreshTokens) {
        session = refreshTokens.get(form.get("refresh_token"));
      }
      if (session == null || session.expiresAt < System.currentTimeMillis()
          || !session.clientId.equals(form.get("client_id"))) {
        return error(400, "invalid_grant", "The refresh token is invalid or expired");
      }
      return Response.json(200, issueTokens(session.clientId, session.username, form.getOrDefault("scope", session.scope))
          .put("refresh_token", form.get("refresh_token")));
    }
    if ("authorization_code".equals(form.get("grant_type"))) {
      Grant grant;
      synchronized (codes) {
        grant = codes.remove(String.valueOf(form.get("code")));
      }
      if (grant == null || !grant.clientId.equals(form.get("client_id"))
          || !grant.redirectUri.equals(form.get("redirect_uri"))
          || !grant.codeChallenge.equals(s256(String.valueOf(form.get("code_verifier"))))) {
        return error(400, "invalid_grant", "The authorization code is invalid, or was not issued for this verifier and redirect URI");
      }
      return Response.json(200, issueTokens(grant.clientId, grant.username, grant.scope));
    }
    return error(400, "unsupported_grant_type", "Unsupported grant type");
  }

  private Json issueTokens(String clientId, String username, String scope) {
    long now = System.currentTimeMillis();
    String accessToken = jwt(clientId, username, scope, now, ACCESS_TOKEN_LIFESPAN, "Bearer");
    String idToken = jwt(clientId, username, scope, now, ACCESS_TOKEN_LIFESPAN, "ID");
    String refreshToken = UUID.randomUUID().toString();
    synchronized (refreshTokens) {
      accessTokens.put(accessToken, new Session(clientId, username, scope, now + ACCESS_TOKEN_LIFESPAN * 1000L));
      refreshTokens.put(refreshToken, new Session(clientId, username, scope, now + REFRESH_TOKEN_LIFESPAN * 1000L));
    }
    return new Json()
        .put("id_token", idToken)
        .put("access_token", accessToken)
        .put("token_type", "Bearer")
        .put("refresh_token", refreshToken)
        .put("expires_in", ACCESS_TOKEN_LIFESPAN)
        .put("refresh_expires_in", REFRESH_TOKEN_LIFESPAN)
        .put("scope", scope);
  }

  private String jwt(String clientId, String username, String scope, long now, int lifespan, String type) {
    return JWT.create()
        .withKeyId(keyId)
        .withSubject(subject(username))
        .withClaim("preferred_username", username)
        .withClaim("azp", clientId)
        .withClaim("scope", scope)
        .withClaim("typ", type)
        .withJWTId(UUID.randomUUID().toString())
        .withIssuedAt(new java.util.Date(now))
        .withExpiresAt(new java.util.Date(now + lifespan * 1000L))
        .sign(tokenKey);
  }

  private Response logout(Request request) {
    Map<String, Object> body = jsonMap(request.body);
    Session session;
    synchronized (refreshTokens) {
      session = refreshTokens.get(String.valueOf(body.get("refresh_token")));
      if (session != null && session.clientId.equals(body.get("client_id"))) {
        refreshTokens.remove(String.valueOf(body.get("refresh_token")));
      } else {
        session = null;
      }
    }
    if (session == null) return error(400, "invalid_grant", "The refresh token is invalid or expired");
    return Response.json(200, new Json().put("timestamp", timestamp()));
  }

  private Response userInfo(Request request) {
    Session session = bearerSession(request);
    if (session == null) return error(401, "invalid_token", "The access token is invalid or expired");
    return Response.json(200, new Json()
        .put("sub", subject(session.username))
        .put("email_verified", false)
        .put("preferred_username", session.username)
        .put("given_name", session.username)
        .put("family_name", "")
        .put("timestamp", timestamp()));
  }

  // --- user checks ---

  private Response userActivated(Request request) {
    String clientId = request.query.get("client_id");
    String username = request.query.get("username");
    if (clientId == null || username == null) return error(400, "invalid_request", "client_id and username are required");
    if (!signatureMatches(clientId, new TreeMap<>(request.query), request.header("x-signature"))) {
      return error(401, "invalid_signature", "The request signature does not match");
    }
    boolean activated;
    synchronized (refreshTokens) {
      activated = refreshTokens.values().stream().anyMatch(s -> s.username.equals(username))
          || clientUserIds.keySet().stream().anyMatch(k -> k.endsWith("|" + username));
    }
    return Response.json(200, new Json()
        .put("valid", activated)
        .put("timestamp", timestamp())
        .put("icon", "http://" + request.header("Host") + "/icons/" + clientId + ".png")
        .put("client_name", clientId));
  }

  private Response registerUserId(Request request) {
    Session session = bearerSession(request);
    if (session == null) return error(401, "invalid_token", "The access token is invalid or expired");
    Map<String, Object> body = jsonMap(request.body);
    Object cUid = body.get("c_uid");
    if (cUid == null) return error(400, "invalid_request", "c_uid is required");
    clientUserIds.put(session.clientId + "|" + session.username, cUid.toString());
    return Response.json(200, new Json()
        .put("message", "c_uid " + cUid + " registered for " + session.username)
        .put("timestamp", timestamp()));
  }

  /** The client user id registered for a user of a client. */
  public String clientUserId(String clientId, String username) {
    return clientUserIds.get(clientId + "|" + username);
  }

  // --- browser sign-in ---

  private Response piiToken(Request request) throws Exception {
    Map<String, Object> body = jsonMap(request.body);
    String clientId = (String) body.get("client_id");
    String phone = (String) body.get("phone_number");
    if (clientId == null || phone == null) return error(400, "invalid_request", "client_id and phone_number are required");
    // The SDK signs the fields it sends that are not blank.
    Map<String, Object> signed = new TreeMap<>();
    body.forEach((k, v) -> {
      if (v != null && !v.toString().isBlank()) signed.put(k, v);
    });
    if (!signatureMatches(clientId, signed, request.header("x-signature"))) {
      return error(401, "invalid_signature", "The request signature does not match");
    }
    String token = UUID.randomUUID().toString();
    synchronized (piiTokens) {
      piiTokens.put(token, phone);
    }
    return Response.json(200, new Json().put("pii_token", token).put("timestamp", timestamp()));
  }

  /** The landing page: what it was opened with, and a button on to the registration page. */
  private Response landingPage(Request request) {
    Map<String, String> hidden = new LinkedHashMap<>(request.query);
    return page(200, "Selamat datang", "GET", "/v2/oidc/authorize", hidden, null, "Daftar");
  }

  /** The sign-in (or registration) page of an authorize request: asks for the phone number. */
  private Response authorizePage(Request request) {
    Map<String, String> query = new LinkedHashMap<>(request.query);
    if (query.get("client_id") == null || query.get("redirect_uri") == null) {
      return page(400, "client_id and redirect_uri are required", null, null, Map.of(), null, null);
    }
    String problem = query.get("state") == null ? "state is required"
        : !"S256".equals(query.get("code_challenge_method")) || query.get("code_challenge") == null
            ? "a PKCE code_challenge with method S256 is required" : null;
    String username = query.remove("username");
    String pii = query.get("pii_token");
    if (problem == null && pii != null) {
      synchronized (piiTokens) {
        if (!piiTokens.containsKey(pii)) problem = "the PII token is unknown";
        else if (username == null || username.isEmpty()) username = piiTokens.get(pii);
      }
    }
    if (problem != null) return redirect(query.get("redirect_uri"), Map.of("error", "invalid_request", "error_description", problem, "state", query.get("state") == null ? "" : query.get("state")));
    return page(200, "register".equals(query.get("flow")) ? "Daftar" : "Masuk", "POST", "/v2/oidc/authorize", query, username == null ? "" : username, "Lanjut");
  }

  /** The page's form sent: a code bound to the client, redirect URI, challenge and user, back to the app. */
  private Response signIn(Request request) {
    Map<String, String> form = request.form();
    if (form.getOrDefault("username", "").isBlank()) {
      form.remove("username");
      return page(400, "Masukkan nomor ponsel", "POST", "/v2/oidc/authorize", form, "", "Lanjut");
    }
    if (form.get("client_id") == null || form.get("redirect_uri") == null || form.get("code_challenge") == null) {
      return page(400, "client_id, redirect_uri and code_challenge are required", null, null, Map.of(), null, null);
    }
    String code = UUID.randomUUID().toString();
    synchronized (codes) {
      codes.put(code, new Grant(form));
    }
    return redirect(form.get("redirect_uri"), Map.of("code", code, "state", form.getOrDefault("state", ""), "username", form.get("username")));
  }

  /** Ends the user's sessions with the client and goes back to the return URL. */
  private Response logoutPage(Request request) {
    String clientId = request.query.get("client_id");
    String returnTo = request.query.get("returnTo");
    String username = request.query.get("username");
    if (clientId == null || returnTo == null) return page(400, "client_id and returnTo are required", null, null, Map.of(), null, null);
    synchronized (refreshTokens) {
      refreshTokens.values().removeIf(s -> s.clientId.equals(clientId) && s.username.equals(username));
      accessTokens.values().removeIf(s -> s.clientId.equals(clientId) && s.username.equals(username));
    }
    return redirect(returnTo, Map.of());
  }

  /** The keys that sign the tokens, as a JSON Web Key Set. */
  private Response certs() {
    RSAPublicKey key = (RSAPublicKey) signingKeys.getPublic();
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    return Response.json(200, new Json().put("keys", List.of(new Json()
        .put("kty", "RSA").put("use", "sig").put("alg", "RS256").put("kid", keyId)
        .put("n", b64.encodeToString(unsigned(key.getModulus())))
        .put("e", b64.encodeToString(unsigned(key.getPublicExponent()))).values)));
  }

  /** An HTML page; with a form (method, action), its hidden fields and, if not null, a phone field. */
  private static Response page(int status, String title, String method, String action, Map<String, String> hidden, String username, String button) {
    StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(escape(title)).append("</title></head><body>\n");
    html.append("<h1>").append(escape(title)).append("</h1>\n");
    if (action != null) {
      html.append("<form method=\"").append(method).append("\" action=\"").append(escape(action)).append("\">\n");
      hidden.forEach((k, v) -> html.append("<input type=\"hidden\" name=\"").append(escape(k)).append("\" value=\"").append(escape(v)).append("\">\n"));
      if (username != null) html.append("<input type=\"tel\" name=\"username\" value=\"").append(escape(username)).append("\">\n");
      html.append("<button type=\"submit\">").append(escape(button)).append("</button>\n</form>\n");
    }
    return new Response(status, "text/html; charset=utf-8", html.append("</body></html>\n").toString());
  }

  private static Response redirect(String target, Map<String, String> query) {
    StringBuilder url = new StringBuilder(target);
    query.forEach((k, v) -> url.append(url.indexOf("?") < 0 ? '?' : '&').append(k).append('=')
        .append(java.net.URLEncoder.encode(v, StandardCharsets.UTF_8)));
    Response response = new Response(302, "text/plain", "");
    response.headers.put("Location", url.toString());
    return response;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static byte[] unsigned(BigInteger n) {
    byte[] bytes = n.toByteArray();
    return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
  }

  static String s256(String verifier) {
    try {
      return Base64.getUrlEncoder().withoutPadding()
          .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static KeyPair rsaKeyPair() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // --- crash reports ---

  private Response crashReport(Request request) throws java.io.IOException {
    // Unlike Sentry's envelope endpoint, which rejects a request without a valid public key and
    // answers with the envelope's event id, this accepts any envelope and answers with a freshly
    // made random id.
    String envelope = "gzip".equalsIgnoreCase(request.header("Content-Encoding"))
        ? new String(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(request.bytes)).readAllBytes(), StandardCharsets.UTF_8)
        : request.body;
    crashReports.add(envelope);
    System.out.println("auth-server: crash report received (" + envelope.length() + " bytes)");
    return Response.json(200, new Json().put("id", UUID.randomUUID().toString().replace("-", "")));
  }

  // --- helpers ---

  /**
   * The SDK's request signature: the last part of an HS256 JWT of the sorted payload, keyed by
   * "mobileClientId#clientId#minute" (UTC epoch seconds of the minute); this minute or the last.
   */
  static boolean signatureMatches(String clientId, Map<String, Object> payload, String signature) {
    if (signature == null) return false;
    long minute = System.currentTimeMillis() / 60_000 * 60;
    for (long m : new long[] {minute, minute - 60}) {
      JWTCreator.Builder jwt = JWT.create();
      for (Map.Entry<String, Object> claim : payload.entrySet()) {
        Object value = claim.getValue();
        if (value instanceof Map) {
          jwt.withClaim(claim.getKey(), new TreeMap<String, Object>(castMap(value)));
        } else {
          jwt.withClaim(claim.getKey(), String.valueOf(value));
        }
      }
      String token = jwt.sign(Algorithm.HMAC256(mobileClientId(clientId) + "#" + clientId + "#" + m));
      if (token.substring(token.lastIndexOf('.') + 1).equals(signature)) return true;
    }
    return false;
  }

  /** A JSON object body as a map; nested objects become maps. */
  static Map<String, Object> jsonMap(String body) {
    Map<String, Object> map = GSON.fromJson(body.isEmpty() ? "{}" : body, new TypeToken<Map<String, Object>>() {}.getType());
    return map == null ? new HashMap<>() : map;
  }

  private static final Gson GSON = new Gson();

  /** A JSON object being built. */
  public static final class Json {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Json put(String key, Object value) {
      values.put(key, value instanceof Json ? ((Json) value).values : value);
      return this;
    }

    @Override
    public String toString() {
      return GSON.toJson(values);
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> castMap(Object value) {
    return (Map<String, Object>) value;
  }

  private Session bearerSession(Request request) {
    String authorization = request.header("Authorization");
    if (authorization == null || !authorization.startsWith("Bearer ")) return null;
    synchronized (refreshTokens) {
      Session session = accessTokens.get(authorization.substring("Bearer ".length()));
      return session == null || session.expiresAt < System.currentTimeMillis() ? null : session;
    }
  }

  private static String basicClientId(String authorization) {
    if (authorization == null || !authorization.startsWith("Basic ")) return null;
    String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
    int colon = decoded.indexOf(':');
    return colon < 0 ? null : decoded.substring(0, colon);
  }

  private static String subject(String username) {
    return "user-" + sha256Hex(username).substring(0, 16);
  }

  private static String timestamp() {
    return java.time.Instant.now().toString();
  }

  private static Response error(int status, String code, String description) {
    return Response.json(status, new Json().put("error", code).put("error_description", description));
  }

  static String sha256Hex(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
