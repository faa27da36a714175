/*
 * Performs one GET request for url on the calling thread and reports to a Handler with the message
 * codes BaseNetworkManager reads: 0 on start, then 2 with the response or 1 with the exception. It
 * then drops itself from ConnectionManager's active connections and asks the shared manager to
 * process its queue.
 */
package com.zendelia.visx.sdk.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

/**
 * Performs a network request and posts the result to a Handler, by default one on the main thread.
 */

public class HttpConnection implements Runnable {
    public final Handler handler;
    /**
     * Set before run: a null, malformed or non-https URL throws inside the try and is reported as
     * message 1.
     */
    public String url;

    public HttpConnection() {
        this(new Handler(Looper.getMainLooper()));
    }

    public HttpConnection(Handler messageTarget) {
        handler = messageTarget;
    }

    @Override
    public void run() {
        handler.sendMessage(Message.obtain(handler, 0));

        HttpClient httpClient = new HttpClient();
        // Ask for redirects from the ad markup to be handled
        if (httpClient.requestHeaders == null) {
            httpClient.requestHeaders = new HashMap<>();
        }

        httpClient.requestHeaders.put("http.protocol.handle-redirects", "true");

        httpClient.readTimeout = 25 * 1000;

        try {
            HttpClient.Response response = httpClient.performGet(url);

            Bundle data = new Bundle();
            data.putString("contenttype_key", response.contentType);
            Message msg = Message.obtain(handler, 2, response.body);
            data.putInt("statuscode_key", response.statusCode);
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (Exception e) {
            Log.w("--->", e);
            handler.sendMessage(Message.obtain(handler, 1, e));
        }

        // Reached after success or failure, so a failed request still lets the queue advance.
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = new ConnectionManager();
        }
        ConnectionManager connectionManager = ConnectionManager.instance;
        connectionManager.activeConnections.remove(this);
        connectionManager.processQueue();
    }
}
