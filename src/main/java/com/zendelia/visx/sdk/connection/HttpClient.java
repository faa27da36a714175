package com.zendelia.visx.sdk.connection;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    /**
     * The default read timeout is 15 s. HttpConnection raises it to 25 s before each request.
     */
    public int readTimeout = 15 * 1000;

    public Map<String, String> requestHeaders;

    /**
     * Performs an HTTP GET request.
     *
     * @param url    URL to query.
     * @return a Response object containing a status code, response body, and content type.
     * @throws IOException if the connection fails
     */
    public Response performGet(String url) throws IOException {
        Log.i("--->", "HttpClient perform GET with: " + url);
        URL adMarkupUrl = new URL(url);
        // The cast requires an https URL. A plain http URL throws ClassCastException, which
        // HttpConnection reports as event 1.
        HttpsURLConnection connection = (HttpsURLConnection) adMarkupUrl.openConnection();

        // A null header map means no extra headers are sent.
        if (this.requestHeaders != null) {
            for (String key: this.requestHeaders.keySet()) {
               connection.addRequestProperty(key, this.requestHeaders.get(key));
            }
        }
        connection.setRequestMethod("GET");
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(10000);
        try {
            int responseCode = connection.getResponseCode();
            String contentType = connection.getContentType();
            BufferedReader readerData;
            // Non-200 responses are read from the error stream, so their bodies still reach the
            // caller. A response without a body, such as 204, has no error stream and reads as "".
            if (responseCode != HttpURLConnection.HTTP_OK) {
                InputStream errorStream = connection.getErrorStream();
                readerData = new BufferedReader(new InputStreamReader(new BufferedInputStream(
                        errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]))));
                Log.i("--->","HttpClient ResponseCode NON-200: " + responseCode);
            } else {
                readerData = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                Log.i("--->","HttpClient ResponseCode 200 OK");
            }

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = readerData.readLine()) != null) {
                // Every line, including the last, gets "\n" appended. Original line endings are
                // therefore not preserved.
                sb.append(line).append("\n");
            }
            return new Response(responseCode, sb.toString(), contentType);
        } finally {
            // Runs on both return and exception, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Represents data returned from server.
     */
    public class Response {
        public int statusCode;
        public String body;
        public String contentType;

        public Response(int statusCode, String body, String contentType) {
            this.statusCode = statusCode;
            this.body = body;
            this.contentType = contentType;
        }
    }
}
