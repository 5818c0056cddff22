// Stand-in for the liveness SDK's native engine (the LivenessJNI library of the face SDK): no native
// library loads here, so isLoaded() says false, and this class supplies the engine's methods in
// Java. Frames are judged from their pixels (light, a face standing out from the background, its
// size, place and stillness) and walk the engine's stages; auth, verify and file uploads go to the
// liveness server named by the setting "liveness.baseUrl" (system property), and answer
// NO_RESPONSE without it.
package face.liveness;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivenessJNI {
    /** Consecutive frames without a face after which the engine gives up (ERROR_FACEMISSING). */
    static final int MISSING_LIMIT = 45;
    /** Good frames each calibrate and capture stage takes. */
    static final int CALIBRATE_FRAMES = 3;
    static final int CAPTURE_FRAMES = 5;

    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private static volatile String[] credentials = new String[5];
    private static volatile String market;
    private static volatile String environment;
    private static volatile String detectMode = "NORMAL";
    private static volatile JSONObject auth;
    private static volatile String livenessId;
    private static volatile String lastError = "";
    private static volatile String sessionLog;

    /** No native library is part of this build. */
    static boolean isLoaded() {
        return false;
    }

    /** The engine's methods are available: this class supplies them. */
    static boolean g() {
        return true;
    }

    // ---- setup and per-frame detection ----

    static long Oo0Oo(AssetManager assetManager) {
        if (assetManager == null) {
            return 0;
        }
        long handle = handles.incrementAndGet();
        sessions.put(handle, new Session());
        return handle;
    }

    static void OoO(long handle) {
        sessions.remove(handle);
    }

    /** Judges one RGBA frame and answers the stage JSON the detector parses. */
    static String oO0ooO(long handle, byte[] rgba, int width, int height, int step) {
        Session s = sessions.get(handle);
        if (s == null || rgba == null || rgba.length < width * height * 4) {
            return null;
        }
        return s.judge(rgba, width, height);
    }

    static String getEllipseConfig(long handle) {
        Session s = sessions.get(handle);
        boolean near = s != null && (s.stage.startsWith("NEAR") || s.stage.equals("FINAL"));
        return near ? "{\"ellipseXMin\":0.2,\"ellipseXMax\":0.8,\"ellipseYMax\":0.85}"
                : "{\"ellipseXMin\":0.275,\"ellipseXMax\":0.725,\"ellipseYMax\":0.8}";
    }

    static String getSessionLog() {
        return sessionLog;
    }

    // ---- auth, verify and uploads (liveness server) ----

    static void OoOo0OoO(String key, String secret, String version, String packageName, String deviceId) {
        credentials = new String[]{key, secret, version, packageName, deviceId};
    }

    static void oOoOoOo00(String region, String env, boolean flag) {
        market = region;
        environment = env;
    }

    /** Auth: the device description with the SDK's credentials and market. */
    static String O0OO0oOo(String deviceInfo) {
        JSONObject body = new JSONObject();
        put(body, "device", deviceInfo);
        put(body, "accessKey", credentials[0]);
        put(body, "sdkVersion", credentials[2]);
        put(body, "packageName", credentials[3]);
        put(body, "deviceId", credentials[4]);
        put(body, "market", market);
        put(body, "env", environment);
        put(body, "detectMode", detectMode);
        String answer = post("/auth", body);
        JSONObject json = parse(answer);
        auth = json != null && json.optBoolean("success") ? json : null;
        livenessId = null;
        return answer;
    }

    /** Verify: the best, near, eye-closed and face pictures with the action pictures and risk info. */
    static String O0o0Oo(byte[] best, byte[] near, byte[] eye, byte[] face, String actions, String device, byte[] riskInfo, String warnList) {
        JSONObject body = new JSONObject();
        put(body, "bestImage", encode(best));
        put(body, "nearImage", encode(near));
        put(body, "eyeClosedImage", encode(eye));
        put(body, "faceImage", encode(face));
        put(body, "actionImages", actions);
        put(body, "device", device);
        put(body, "riskInfo", riskInfo == null ? null : new String(riskInfo, StandardCharsets.UTF_8));
        put(body, "warnList", warnList);
        put(body, "authTransactionId", auth == null ? null : auth.optString("transactionId"));
        put(body, "deviceId", credentials[4]);
        String answer = post("/verify", body);
        JSONObject json = parse(answer);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        livenessId = json != null && json.optBoolean("success") && data != null ? data.optString("livenessId", null) : null;
        return answer;
    }

    /** The action pictures as one file; answers {success, result: "{fileId}"}. */
    static String oOo0oOOOO(String leftEyes, String rightEyes, String mouths, boolean finished, String deviceId, String userId, String device) {
        JSONObject body = new JSONObject();
        put(body, "leftEyeList", leftEyes);
        put(body, "rightEyeList", rightEyes);
        put(body, "mouthList", mouths);
        put(body, "finished", finished);
        put(body, "deviceId", deviceId);
        put(body, "livenessId", userId);
        put(body, "device", device);
        JSONObject stored = parse(upload("action_pictures.json", body.toString().getBytes(StandardCharsets.UTF_8)));
        JSONObject answer = new JSONObject();
        put(answer, "success", stored != null && stored.has("fileId"));
        put(answer, "result", stored == null ? null : stored.toString());
        return answer.toString();
    }

    /** The session video as a file; answers its file id. */
    static String O0o0Oo0(byte[] video, String failedReason) {
        JSONObject stored = parse(upload("video_" + (failedReason == null ? "" : failedReason) + ".mp4", video));
        return stored == null ? null : stored.optString("fileId", null);
    }

    static void Ooooo0(byte[] full, byte[] risk, byte[] crop) {
        JSONObject body = new JSONObject();
        put(body, "fullImage", encode(full));
        put(body, "riskImage", encode(risk));
        put(body, "faceImage", encode(crop));
        upload("auto_check.json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** File upload parameters, packed for the server (Base64 of their JSON list). */
    static String Oo0o0(String name, String suffix, String deviceId, String event, long size, long time) {
        JSONArray params = new JSONArray();
        params.put(name).put(suffix).put(deviceId).put(event).put(size).put(time);
        return Base64.encodeToString(params.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** HMAC-SHA256 (hex) of the payload, keyed by the device id and the SDK's secret. */
    static String oOo0oO(String deviceId, String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String key = deviceId + ":" + (credentials[1] == null ? "" : credentials[1]);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            lastError = String.valueOf(e);
            return null;
        }
    }

    /** Licence decoding is the native library's own; no licence decodes here. */
    static String O0OO0oOo0(String license) {
        lastError = "license cannot be decoded without the native library";
        return null;
    }

    static String getCachedAuthJson() {
        JSONObject a = auth;
        JSONObject data = a == null ? null : a.optJSONObject("data");
        JSONObject dv = data == null ? null : data.optJSONObject("dv");
        return dv == null ? null : dv.toString();
    }

    static boolean isSkipped() {
        JSONObject a = auth;
        JSONObject data = a == null ? null : a.optJSONObject("data");
        return data != null && data.optBoolean("skipRiskInfo");
    }

    static String O00000() {
        return livenessId;
    }

    // ---- settings ----

    static void OoOOO(String mode) {
        detectMode = mode;
    }

    static String OoOOOo() {
        return detectMode;
    }

    static void Ooooo(boolean verbose) {
    }

    static boolean OOOOOOooO() {
        return auth != null;
    }

    static boolean OOOooO1() {
        return auth != null;
    }

    static boolean OOoooOO() {
        return auth != null;
    }

    static boolean OOOOOOOooO() {
        return false;
    }

    static boolean OOooooOOo0oOo() {
        return false;
    }

    static boolean OOOooOo() {
        return false;
    }

    static boolean O0o0o0() {
        return false;
    }

    static boolean OOOooO() {
        return false;
    }

    static boolean OOOooOo0() {
        return false;
    }

    static boolean occOpened() {
        return false;
    }

    static String OOooooOOo0o() {
        return null;
    }

    static String oOo0oO0000() {
        JSONObject configs = new JSONObject();
        put(configs, "engine", "java");
        put(configs, "detectMode", detectMode);
        put(configs, "calibrateFrames", CALIBRATE_FRAMES);
        put(configs, "captureFrames", CAPTURE_FRAMES);
        put(configs, "missingLimit", MISSING_LIMIT);
        return configs.toString();
    }

    static String OoOOOoO00() {
        return null;
    }

    static String O0o00() {
        return null;
    }

    static String O0oO() {
        return lastError;
    }

    static String OoOoOooo() {
        return "{\"sessions\":" + sessions.size() + "}";
    }

    static String OOooO() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    static int OOooooOOo0() {
        return 400;
    }

    static int OOooooO() {
        return 600;
    }

    static int oOOO() {
        return 0;
    }

    static int OoOOOoO() {
        return 0;
    }

    static int q1() {
        return 2;
    }

    static int q2() {
        return 2;
    }

    static int t() {
        return 2;
    }

    static int a() {
        return 0;
    }

    static int b() {
        return 0;
    }

    static int c() {
        return 0;
    }

    static int d() {
        return 0;
    }

    static int e() {
        return 0;
    }

    static int f() {
        return 0;
    }

    static float[] OOooooO0() {
        return null;
    }

    // ---- helpers ----

    private static String post(String path, JSONObject body) {
        return send(path, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String upload(String name, byte[] content) {
        try {
            return send("/upload?name=" + URLEncoder.encode(name, "UTF-8"), "application/octet-stream", content);
        } catch (Exception e) {
            return null;
        }
    }

    /** The server's answer, or NO_RESPONSE when it can't be reached. */
    private static String send(String path, String type, byte[] body) {
        String baseUrl = System.getProperty("liveness.baseUrl");
        try {
            if (baseUrl == null || baseUrl.isEmpty()) {
                throw new IllegalStateException("liveness.baseUrl is not set");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setRequestProperty("Content-Type", type);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body == null ? new byte[0] : body);
                }
                int status = connection.getResponseCode();
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    if (in != null) {
                        in.transferTo(text);
                    }
                    return text.toString("UTF-8");
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            lastError = String.valueOf(e);
            JSONObject answer = new JSONObject();
            put(answer, "success", false);
            put(answer, "code", "NO_RESPONSE");
            put(answer, "message", String.valueOf(e.getMessage()));
            return answer.toString();
        }
    }

    private static JSONObject parse(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }

    /** One detection run: its stage and what the last frames showed. */
    private static final class Session {
        String stage = "DISTANT_FACE_CALIBRATE";
        int good;
        int missing;
        int frames;
        float lastX = -1;
        float lastY = -1;
        final JSONObject codes = new JSONObject();

        synchronized String judge(byte[] rgba, int width, int height) {
            frames++;
            int step = Math.max(1, Math.min(width, height) / 80);
            long sum = 0;
            long borderSum = 0;
            int count = 0;
            int borderCount = 0;
            for (int y = 0; y < height; y += step) {
                for (int x = 0; x < width; x += step) {
                    int l = luma(rgba, (y * width + x) * 4);
                    sum += l;
                    count++;
                    if (x < width / 10 || x >= width * 9 / 10 || y < height / 10 || y >= height * 9 / 10) {
                        borderSum += l;
                        borderCount++;
                    }
                }
            }
            int mean = (int) (sum / Math.max(1, count));
            int border = (int) (borderSum / Math.max(1, borderCount));
            int left = width, top = height, right = -1, bottom = -1, faceCount = 0, inner = 0;
            for (int y = height / 10; y < height * 9 / 10; y += step) {
                for (int x = width / 10; x < width * 9 / 10; x += step) {
                    inner++;
                    if (Math.abs(luma(rgba, (y * width + x) * 4) - border) > 40) {
                        faceCount++;
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            JSONObject face = null;
            String code;
            if (mean < 50) {
                code = "WARN_WEAKLIGHT";
            } else if (mean > 215) {
                code = "WARN_TOOLIGHT";
            } else if (faceCount * 50 < inner) {
                missing++;
                code = missing >= MISSING_LIMIT ? "ERROR_FACEMISSING" : "FACEMISSING";
                if (stage.startsWith("NEAR")) {
                    stage = "DISTANT_FACE_CALIBRATE";
                }
                good = 0;
            } else {
                missing = 0;
                float size = (float) (right - left) / width;
                float cx = (left + right) / 2f / width;
                float cy = (top + bottom) / 2f / height;
                boolean still = lastX < 0 || Math.abs(cx - lastX) + Math.abs(cy - lastY) < 0.05f;
                lastX = cx;
                lastY = cy;
                float score = Math.min(1f, faceCount * (float) step * step / ((right - left + step) * (float) (bottom - top + step)));
                face = faceJson(left, top, right + step, bottom + step, width, height, score);
                if (size < 0.2f) {
                    code = "FACESMALL";
                } else if (size > 0.8f) {
                    code = "FACELARGE";
                } else if (cx < 0.35f) {
                    code = "WARN_FACE_BIAS_LEFT";
                } else if (cx > 0.65f) {
                    code = "WARN_FACE_BIAS_RIGHT";
                } else if (cy < 0.35f) {
                    code = "WARN_FACE_BIAS_UP";
                } else if (cy > 0.65f) {
                    code = "WARN_FACE_BIAS_BOTTOM";
                } else if (!still) {
                    code = "FACENOTSTILL";
                } else {
                    code = advance();
                }
                if (!code.equals("OK") && !code.equals("FACECAPTURE")) {
                    good = 0;
                    if (stage.endsWith("CAPTURE")) {
                        stage = stage.replace("CAPTURE", "CALIBRATE");
                    }
                }
            }
            put(codes, code, codes.optInt(code) + 1);
            JSONObject log = new JSONObject();
            put(log, "stage", stage);
            put(log, "code", code);
            put(log, "luma", mean);
            JSONObject answer = new JSONObject();
            put(answer, "code", code);
            put(answer, "curStage", stage);
            put(answer, "faceInfo", face == null ? "" : face.toString());
            put(answer, "isFrontal", face != null && code.equals("FACECAPTURE"));
            put(answer, "log", log.toString());
            JSONObject summary = new JSONObject();
            put(summary, "frames", frames);
            put(summary, "stage", stage);
            put(summary, "codes", codes);
            sessionLog = summary.toString();
            return answer.toString();
        }

        /** A good frame moves the stage on; answers the frame's code. */
        private String advance() {
            good++;
            switch (stage) {
                case "DISTANT_FACE_CALIBRATE":
                case "NEAR_FACE_CALIBRATE":
                    if (good >= CALIBRATE_FRAMES) {
                        stage = stage.replace("CALIBRATE", "CAPTURE");
                        good = 0;
                    }
                    return "OK";
                case "DISTANT_FACE_CAPTURE":
                    if (good >= CAPTURE_FRAMES) {
                        stage = "NEAR_FACE_CALIBRATE";
                        good = 0;
                    }
                    return "FACECAPTURE";
                case "NEAR_FACE_CAPTURE":
                    if (good >= CAPTURE_FRAMES) {
                        stage = "FINAL";
                        good = 0;
                    }
                    return "FACECAPTURE";
                default:
                    return "OK";
            }
        }

        private static JSONObject faceJson(int left, int top, int right, int bottom, int width, int height, float score) {
            float l = (float) left / width, t = (float) top / height, r = (float) right / width, b = (float) bottom / height;
            float w = r - l, h = b - t;
            JSONObject face = new JSONObject();
            put(face, "faceRect", rect(left, top, right, bottom));
            put(face, "leftEyeRect", rect(l + w * 0.15f, t + h * 0.25f, l + w * 0.45f, t + h * 0.45f));
            put(face, "rightEyeRect", rect(l + w * 0.55f, t + h * 0.25f, l + w * 0.85f, t + h * 0.45f));
            put(face, "mouthRect", rect(l + w * 0.3f, t + h * 0.65f, l + w * 0.7f, t + h * 0.85f));
            put(face, "score", score);
            return face;
        }

        private static JSONObject rect(float left, float top, float right, float bottom) {
            JSONObject rect = new JSONObject();
            put(rect, "left", left);
            put(rect, "top", top);
            put(rect, "right", right);
            put(rect, "bottom", bottom);
            return rect;
        }

        private static int luma(byte[] rgba, int i) {
            return ((rgba[i] & 0xFF) * 299 + (rgba[i + 1] & 0xFF) * 587 + (rgba[i + 2] & 0xFF) * 114) / 1000;
        }
    }
}
