/*
 * Sends one HTTPS request built from fields that the static package-level setters fill in, and
 * returns the outcome as a Response instead of throwing. execute opens the connection, installs
 * TlsSocketFactory when useSsl is set, applies the timeout and copies every header. It writes the
 * UTF-8 body only for method code 2 and reads the body only on status 200. Any exception becomes
 * status -100 with the exception's message, including a URL that does not yield an
 * HttpsURLConnection and so fails the cast.
 */
package com.component.secure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequester {

    /**
     * Method code, turned into a verb by HttpMethods.methodName; code 2 is the only one that
     * enables output and sends the body.
     */
    private int method;
    private String url;
    /**
     * Each key and value is cast to String, so a non-String entry or a null map fails inside the
     * try and yields status -100.
     */
    private HashMap headers;
    private boolean useSsl;
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private int timeout;
    private String body;

    HttpRequester() {}

    static void setMethod(HttpRequester httpRequester, int method) {
        httpRequester.method = method;
    }

    static void setUrl(HttpRequester httpRequester, String url) {
        httpRequester.url = url;
    }

    static void setHeaders(HttpRequester httpRequester, HashMap headers) {
        httpRequester.headers = headers;
    }

    static void setUseSsl(HttpRequester httpRequester, boolean useSsl) {
        httpRequester.useSsl = useSsl;
    }

    static void setTimeout(HttpRequester httpRequester, int timeout) {
        httpRequester.timeout = timeout;
    }

    static void setBody(HttpRequester httpRequester, String body) {
        httpRequester.body = body;
    }

    public final Response execute() {
        HttpsURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        Response response = new Response();

        try {
            urlConnection = (HttpsURLConnection) new URL(this.url)
                    .openConnection();

            if (this.useSsl) {
                urlConnection.setSSLSocketFactory(new TlsSocketFactory());
            }
            // HttpURLConnection treats a timeout of 0 as no limit.
            urlConnection.setConnectTimeout(this.timeout);
            urlConnection.setReadTimeout(this.timeout);
            urlConnection.setRequestMethod(HttpMethods.methodName(this.method));
            urlConnection.setDoOutput(this.method == 2);

            for (Object object : this.headers.keySet()) {
                String field = (String) object;
                urlConnection.setRequestProperty(field, (String) this.headers.get(field));
            }

            // Headers and the request method must be set before connect, because they cannot
            // change once the connection is open.
            urlConnection.connect();

            // method 2 sends the body
            if (this.method == 2) {
                OutputStream outputStream = urlConnection.getOutputStream();
                // A null body throws here, and the catch turns that into status -100.
                outputStream.write(this.body.getBytes("UTF-8"));
                outputStream.close();
            }

            response.status = urlConnection.getResponseCode();

            // Only 200 counts as success, so other 2xx codes such as 201 take the else branch and
            // return the status message instead of the body.
            if (response.status == HttpsURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(
                        new InputStreamReader(
                                urlConnection.getInputStream()
                        )
                );

                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    // readLine drops line breaks, so a two-line body "a\nb" comes back as "ab".
                    sb.append(line);
                }
                response.value = sb.toString();
            } else {
                response.value = urlConnection.getResponseMessage();
            }
        } catch (Exception e) {
            response.status = -100;
            response.value = e.getMessage();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // A failure while closing overwrites a result that was already successful with
                    // -100.
                    response.status = -100;
                    response.value = e.getMessage();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }
}
