/*
 * Entry point for the reporting flow. init builds the shared static helpers once, using
 * double-checked locking on an AtomicBoolean, and starts the scan manager. report refreshes the
 * BSSID loader and then signs and posts on a new thread. runReport signs the JWT through
 * NativeSigner, falls back to error info when signing fails, and builds the JSON with the app and
 * event IDs taken from the JWT. It then passes the JSON to ReportSender, which invokes the
 * callback.
 */
package com.component.secure;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SecureClient {

    /**
     * Requires init first, because bssidLoader is null before that. The report runs on a new
     * thread, so the callback fires on that thread.
     */
    public void report(String jwt, ResultCallback onResultCallback) {
        bssidLoader.refresh();

        Runnable runnable = () -> runReport(jwt, onResultCallback);
        new Thread(runnable).start();
    }

    /**
     * identifier is "h" for a signed payload and "he" when signing failed, in which case the payload
     * carries error info instead.
     */
    private static void runReport(String jwt, ResultCallback onResultCallback) {
        // Switched to "he" in the catch when signing fails.
        String identifier = "h";
        String payload;

        try {
            if (nativeSigner == null) {
                // A null signer means init has not run; the message "-1" ends up in the error
                // info.
                throw new Throwable(String.valueOf(-1));
            }

            payload = nativeSigner.protect(jwt);
        } catch (Throwable e) {
            payload = ReportUtils.buildErrorInfo(e);
            identifier = "he";
        }

        String appVersion = ReportUtils.getAppVersion(appContext);
        EventToken eventToken = JwtParser.parseEventToken(jwt);
        // Called with the event ID before the report JSON is built.
        deviceContextManager.withLock(eventToken.getEventID());

        JSONObject json = null;
        String appID = eventToken.getAppID();
        String guardianID = eventToken.getEventID();

        try {
            JSONObject jsonObj = ReportUtils.buildPayload(identifier, payload, appID, appVersion);
            // put returns the same object; a null json here makes ReportSender report error code
            // "A".
            json = (jsonObj != null) ? jsonObj.put("guardian_event_id", guardianID) : null;
        } catch (JSONException e) {
            // json stays null
        }

        HashMap headers = new HashMap();
        headers.put("x-request-id", UUID.randomUUID().toString());
        ReportSender.sendReport(new Payload(json), onResultCallback, eventToken);
    }

    public static void init(Context context) {
        if (!initialized.get()) {
            synchronized (SecureClient.class) {
                if (!initialized.get()) {
                    // The application context is stored, so the statics do not hold the context
                    // the caller passed in.
                    Context applicationContext = context.getApplicationContext();
                    appContext = applicationContext;
                    nativeSigner = new NativeSigner(applicationContext);
                    encryptor = new TokenEncryptor(applicationContext);
                    deviceContextManager = new DeviceContextManager(appContext);
                    bssidLoader = new BssidLoader(appContext);
                    new ScreenActionMonitor(appContext);
                    new ContextHolder(appContext);

                    ScanConfigManager scanManager = new ScanConfigManager(
                            appContext, encryptor, deviceContextManager
                    );
                    scanManager.start();
                    // Set last, so a constructor that throws leaves the flag false and a later
                    // init call tries again.
                    initialized.set(true);
                }
            }
        }
    }

    private static DeviceContextManager deviceContextManager;

    private static BssidLoader bssidLoader;

    private static TokenEncryptor encryptor;

    private static Context appContext;

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static NativeSigner nativeSigner;
}
