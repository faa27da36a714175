/*
 * Logs the ad WebView's browser-side events (console output, JavaScript dialogs, window, focus,
 * progress and custom-view calls) and then hands most of them to the default WebChromeClient
 * behaviour. The only changes are that console messages are marked handled and the default video
 * poster is replaced by a small blank bitmap.
 */
package com.quanorel.sdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendelia.visx.sdk.VisxAdSDKManager;

public class CustomWebChromeClient extends WebChromeClient {


    public CustomWebChromeClient(VisxAdSDKManager manager) {
        Log.i("--->", "CustomWebChromeClient CONSTRUCTOR");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i("--->", "CustomWebChromeClient onConsoleMessage(): " + consoleMessage.message());
        Log.d("Web Console", consoleMessage.message());
        // Returning true marks the console message as handled, after it has been written to the
        // log under two tags.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
        Log.i("--->", "CustomWebChromeClient onJsAlert(): Url: " + url + "message:" + message + "JsResult: " + jsResult.toString());
        // Delegating to the base class keeps the WebView's own alert dialog handling after
        // logging.
        return super.onJsAlert(view, url, message, jsResult);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Supplies a newly created 10 by 10 pixel ARGB bitmap as the poster shown before a video
        // plays, instead of the base class default of null.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.i("--->", "CustomWebChromeClient onCreateWindow(): isDialog: " + isDialog + "isUserGesture: " + isUserGesture + "Message: " + resultMsg.toString());
        // The base implementation returns false, so no new window is opened for the page.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i("--->", "CustomWebChromeClient onJsConfirm(): Url: " + url + "Message: " + message + "JSResult: " + result);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public void onCloseWindow(WebView window) {
        Log.i("--->", "CustomWebChromeClient onCloseWindow(): WebView: " + window.getTitle());
        super.onCloseWindow(window);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //You can detect page load progress here
        Log.i("--->", "CustomWebChromeClient onProgressChanged(): WebView: " + view.getUrl());
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.i("--->", "CustomWebChromeClient onShowCustomView()");
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onRequestFocus(WebView window) {
        Log.i("--->", "CustomWebChromeClient onRequestFocus(): WebView" + window.getOriginalUrl());
        super.onRequestFocus(window);
    }

}
