/*
 * Runnable that, when run, loads the URL given at construction into the given WebView on whichever
 * thread runs it.
 */
package com.quanorel.sdk;

import android.webkit.WebView;

public class WebViewUrlLoader implements Runnable {
    public final WebView webView;
    public final String url;

    public WebViewUrlLoader(com.iab.omid.library.yoc.b.e owner, WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        this.webView.loadUrl(this.url);
    }
}
