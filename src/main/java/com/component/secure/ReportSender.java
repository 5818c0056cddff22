/*
 * Posts a report Payload as JSON and reports the outcome through an optional ResultCallback. A
 * null JSON, an IOException or a non-200 status each produce an error message. Status 200 passes
 * the event ID to onSuccess.
 */
package com.component.secure;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportSender {

    /**
     * eventToken must be non-null, since the success path and both error paths read its IDs.
     */
    public static void sendReport(Payload payload, ResultCallback resultCallback, EventToken eventToken) {
        HttpURLConnection urlConnection = null;

        try {
            JSONObject jsonObject = payload.getJson();
            // A null JSON means the payload could not be built; nothing is sent and the error
            // carries code "A".
            if (jsonObject == null) {
                JSONObject jsonError = new JSONObject();
                String errorMessage;

                try {
                    // Error JSON keys: "a" is the event ID, "b" the app ID, "c" the error text.
                    jsonError.put("a", eventToken.getEventID());
                    jsonError.put("b", eventToken.getAppID());
                    jsonError.put("c", "A");
                    errorMessage = jsonError.toString();
                } catch (JSONException e) {
                    // Hand-built fallback used when put fails, so the callback still gets a
                    // JSON-shaped message.
                    errorMessage = "{\"c\":\"" + e.getMessage() + "\"}";
                }
                if (resultCallback != null) {
                    resultCallback.onError(errorMessage);
                }
                return;
            }

            // The base URL comes from the system property secure.baseUrl when it is set, otherwise
            // from the built-in default.
            urlConnection =
                    (HttpURLConnection) new URL(System.getProperty("secure.baseUrl", "https://api.id.sdk-backend.example") + "/guardian/v1/public/ha")
                            .openConnection();

            // Two minutes, in milliseconds, for both connecting and reading.
            urlConnection.setConnectTimeout(120000);
            urlConnection.setReadTimeout(120000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.connect();

            OutputStream os = urlConnection.getOutputStream();
            byte[] input = jsonObject.toString().getBytes("UTF-8");
            os.write(input);
            os.close();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String success = eventToken.getEventID();
                if (resultCallback != null) {
                    resultCallback.onSuccess(success);
                }
            } else {
                // For example "500-Internal Server Error".
                String errorMessage =
                        urlConnection.getResponseCode() + "-" + urlConnection.getResponseMessage();
                if (resultCallback != null) {
                    resultCallback.onError(errorMessage);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; runtime exceptions propagate to the caller.
            String errorMessage = e.getMessage();
            JSONObject jsonError = new JSONObject();
            String finalErrorMessage;
            try {
                jsonError.put("a", eventToken.getEventID());
                jsonError.put("b", eventToken.getAppID());
                jsonError.put("c", errorMessage);
                finalErrorMessage = jsonError.toString();
            } catch (JSONException ex) {
                finalErrorMessage = "{\"c\":\"" + ex.getMessage() + "\"}";
            }
            if (resultCallback != null) {
                resultCallback.onError(finalErrorMessage);
            }
        }

        // Reached after the success, non-200 and IOException paths; the early return for a null
        // JSON has no connection to close.
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }
}
