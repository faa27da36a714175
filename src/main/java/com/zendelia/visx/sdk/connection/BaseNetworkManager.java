/*
 * Dispatches the result of an HttpConnection run to an InternalActionTrackerImpl on the handler's
 * thread. HttpConnection posts what 0 when it starts, what 1 with the thrown exception, or what 2
 * with the body as obj and the status code and content type in the message data. handleMessage
 * turns each event into either handleAdResponse, with markup and a content type, or
 * onAdLoadingFailed, with a message and a flag. For a 200 JavaScript response the body is parsed
 * by APIResponse, and ad markup is preferred over the fallback.
 */
package com.zendelia.visx.sdk.connection;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zendelia.visx.sdk.InternalActionTrackerImpl;

import java.net.HttpURLConnection;

public class BaseNetworkManager {

    /**
     * Handles connection events (0 = connecting, 1 = error, 2 = response) posted by HttpConnection.
     */
    public static final class HttpMessageHandler extends Handler {

        /**
         * Must not be null: the error event, the 200 paths and every failure status call into it.
         */
        public final InternalActionTrackerImpl tracker;

        public HttpMessageHandler(InternalActionTrackerImpl tracker) {

            this.tracker = tracker;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    // obj carries the exception caught by HttpConnection; its message may be null
                    // and is passed on unchanged.
                    Exception errorException = (Exception) msg.obj;
                    String errorMessage = errorException.getMessage();
                    tracker.onAdLoadingFailed(null, errorMessage, true);
                    Log.i("--->", "HTTPConnection Error: " + errorException.getMessage());
                    break;
                case 2:
                    // Without a data bundle these defaults stand, and -1 reaches the default case
                    // below. contentType can still be null when the server sent no Content-Type
                    // header, hence the null tests.
                    int responseCode = -1;
                    String contentType = "";
                    if (msg.getData() != null) {
                        contentType = msg.getData().getString("contenttype_key");
                        responseCode = msg.getData().getInt("statuscode_key", -1);
                    }
                    Log.i("--->", "Status code: " + responseCode + " Content-type: " + contentType);
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            // contains() is used so that values with parameters, such as
                            // "text/html; charset=utf-8", still match. Any other content type is
                            // handed on and reported as not recognized.
                            if (null != contentType && contentType.contains("text/html")) {
                                String htmlData = msg.obj.toString();
                                tracker.handleAdResponse(htmlData, "text/html");
                                Log.i("--->", "Constants.CONTENTTYPE_HTML " + htmlData);
                            } else if (null != contentType && contentType.contains("text/javascript")) {
                                // A null obj is replaced by an empty string so APIResponse always
                                // gets a non-null body.
                                String jsonData = "";
                                if (msg.obj != null) {
                                    jsonData = msg.obj.toString();
                                }
                                APIResponse apiResponse = new APIResponse(jsonData);

                                // Markup outranks fallback: when both adMarkup and fallback are
                                // non-empty, only adMarkup is shown, as text/html. A lone fallback
                                // goes on as application/json, and with neither the load fails as
                                // having no ad.
                                if (!TextUtils.isEmpty(apiResponse.adMarkup)) {
                                    tracker.handleAdResponse(apiResponse.adMarkup, "text/html");

                                    // The label override comes after the markup is handed over and
                                    // needs both a non-empty label and an SDK manager.
                                    if (!TextUtils.isEmpty(apiResponse.adLabel) && tracker.sdkManager != null) {
                                        tracker.sdkManager.overrideAdLabel(apiResponse.adLabel);
                                    }
                                } else if (!TextUtils.isEmpty(apiResponse.fallback)) {
                                    tracker.handleAdResponse(apiResponse.fallback, "application/json");
                                } else {
                                    tracker.onAdLoadingFailed(null, "There is currently no ad available.", true);
                                }
                            } else {
                                // String.valueOf makes a null content type arrive as the text
                                // "null".
                                tracker.handleAdResponse(msg.obj.toString(), String.valueOf(contentType));
                            }
                            break;
                        // A 204 arrives with an empty body, so the failure text is fixed rather
                        // than taken from obj.
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            Log.i("--->", "204 Found " + msg.obj);
                            tracker.onAdLoadingFailed(null, "There is currently no ad available.", true);
                            break;
                        // Redirect codes are only logged; the tracker hears neither success nor
                        // failure for them.
                        case HttpURLConnection.HTTP_MOVED_PERM:
                            Log.i("--->", "301 Moved Permanently " + msg.obj);
                            break;
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                            Log.i("--->", "302 Found " + msg.obj);
                            break;
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            Log.i("--->", "400 Bad Request " + msg.obj);
                            tracker.onAdLoadingFailed(null, "Bad request: " + msg.obj, true);
                            break;
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            Log.i("--->", "403 Forbidden " + msg.obj);
                            tracker.onAdLoadingFailed(null, "Erroneous request: " + msg.obj, true);
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            Log.i("--->", "404 Not Found " + msg.obj);
                            tracker.onAdLoadingFailed(null, "The requested ad space could not be found.", true);
                            break;
                        // The last argument is false for 500, 503 and 504 and true for every other
                        // failure in this handler; the tracker decides what it means.
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            Log.i("--->", "500 Internal Server Error " + msg.obj);
                            tracker.onAdLoadingFailed(null, "An internal server error occurred.", false);
                            break;
                        case HttpURLConnection.HTTP_BAD_GATEWAY:
                            Log.i("--->", "502 Bad Gateway " + msg.obj);
                            tracker.onAdLoadingFailed(null, "Invalid response received from content server.", true);
                            break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            Log.i("--->", "503 Service Unavailable " + msg.obj);
                            tracker.onAdLoadingFailed(null, "The service is currently unavailable.", false);
                            break;
                        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                            Log.i("--->", "504 Gateway Timeout " + msg.obj);
                            tracker.onAdLoadingFailed(null, "The request to the content server timed out.", false);
                            break;
                        // Any other status, including the -1 default, is only logged.
                        default:
                            Log.i("--->", "Unhandled status code: " + responseCode);
                    }
                    break;
                // Events other than 0, 1 and 2 are logged and ignored.
                default:
                    Log.i("--->", "Unhandled HTTPConnection event");
                    return;
            }
        }
    }
}
