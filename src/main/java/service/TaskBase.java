package service;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A background upload of the SDK. Uploads go to the liveness server named by the setting
 * "liveness.baseUrl" (system property); without it nothing is sent.
 */
public abstract class TaskBase {

    /**
     * Told whether the upload went through.
     */
    public interface Callback {
        void onFinished(boolean uploaded);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs the task on the calling thread.
     */
    public void execute() {
        boolean uploaded;
        try {
            uploaded = run();
        } catch (Exception e) {
            uploaded = false;
        }
        if (callback != null) {
            callback.onFinished(uploaded);
        }
    }

    protected abstract boolean run() throws Exception;

    /**
     * Sends a file to the server's /upload; true when it took it (2xx).
     */
    protected boolean upload(String fileName, String params, String signature, byte[] body) throws Exception {
        String baseUrl = System.getProperty("liveness.baseUrl");
        if (baseUrl == null || baseUrl.isEmpty()) {
            return false;
        }
        URL url = new URL(baseUrl + "/upload?name=" + URLEncoder.encode(fileName, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            if (params != null) {
                connection.setRequestProperty("X-File-Params", params);
            }
            if (signature != null) {
                connection.setRequestProperty("X-Signature", signature);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return status / 100 == 2;
        } finally {
            connection.disconnect();
        }
    }
}
