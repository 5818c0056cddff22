// Stand-in for DataVisor's device-token client (com.datavisor.vangogh.face.DVTokenClient, a vendor
// AAR that is not on Maven Central): keeps the domain and app credentials it is given and makes
// the device token from them, telling the listener.
package com.datavisor.vangogh.face;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class DVTokenClient {
    /** Told the token, or the reason there is none. */
    public interface InitResultListener {
        default void onResult(String token, String error) {
        }
    }

    private static DVTokenClient instance;
    private final Context context;
    private String domain;

    private DVTokenClient(Context context) {
        this.context = context;
    }

    public static synchronized DVTokenClient getInstance(Context context) {
        if (instance == null) {
            instance = new DVTokenClient(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    public void setDVCustomDomain(String domain) {
        this.domain = domain;
    }

    public void initToken(String appKey, String appSecret, Map<String, String> extras, InitResultListener listener) {
        if (appKey == null || appKey.isEmpty() || domain == null || domain.isEmpty()) {
            listener.onResult(null, "app key and domain are required");
            return;
        }
        String seed = domain + "|" + appKey + "|" + appSecret + "|" + (context == null ? "" : context.getPackageName());
        String token = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
        listener.onResult(token, null);
    }
}
