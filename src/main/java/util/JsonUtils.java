/*
 * Gson and org.json helpers that turn failures into defaults instead of exceptions. fromJson falls
 * back to an object parsed from "{}", isJson answers false, and putSafely leaves out values that
 * org.json rejects.
 */
package util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the SDK.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * Never null: empty or unreadable text gives an object with default values.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson returns null for text such as "null"; that case and a parse exception both fall
            // through to the empty-object result.
            T value = isNotEmpty(json) ? GSON.fromJson(json, type) : null;
            if (value != null) {
                return value;
            }
        } catch (RuntimeException ignored) {
        }
        return GSON.fromJson("{}", type);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isJson(String text) {
        if (!isNotEmpty(text)) {
            return false;
        }
        try {
            // Only an object counts here, so array text such as "[1]" throws and gives false.
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The value under the key as text, or null when it is missing.
     */
    public static String getString(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null alike, so both give null; any other
        // value becomes text, for example 5 gives "5".
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static void putValue(JSONObject json, String key, Object value) {
        putSafely(json, key, value);
    }

    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            // JSONObject.put throws for values such as NaN, and such a value is silently left out;
            // a null value removes the key.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static JSONObject toJson(Map map) {
        return new JSONObject(map);
    }
}
