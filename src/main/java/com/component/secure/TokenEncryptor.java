/*
 * Encrypts a JWT through a native method and wraps the result in a Base64 JSON envelope. On any
 * Throwable the result is replaced by {"c": message} and the marker "m2" is used instead of "m1".
 * Version, elapsed nanoseconds and fixed fields are then added before encoding.
 */
package com.component.secure;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class TokenEncryptor {

    private final Context context;

    TokenEncryptor(Context context) {
        this.context = context;
    }

    public final String encrypt(String jwtToken) throws JSONException {
        long startTime = System.nanoTime();

        String res;
        String iRef;
        try {
            SecureBootstrap.loadSync(this.context);
            res = this.a(jwtToken, "");
            iRef = "m1";
        } catch (Throwable ex) {
            JSONObject errObj = new JSONObject();
            errObj.put("c", ex.getMessage());
            res = errObj.toString();
            iRef = "m2";
        }

        // The elapsed time includes the library load as well as the native call.
        long kVal = System.nanoTime() - startTime;
        // The native result must be a JSON object text, or a JSONException propagates to the
        // caller.
        JSONObject obj = new JSONObject(res);
        obj.put("i", iRef);
        obj.put("v", "w.4.25.1.133");
        obj.put("k", kVal);
        obj.put("kv", "");
        obj.put("oi", "ORjuQMdvRh");
        // getBytes below uses the platform default charset.
        String jsonStr = obj.toString();

        // NO_WRAP: the output has no line breaks.
        return Base64.encodeToString(jsonStr.getBytes(), Base64.NO_WRAP);
    }

    protected final synchronized native String a(String jwt, String mode);
}
