/*
 * A WebViewClient that holds its modal; its only override returns false, so the WebView loads each
 * URL it navigates to itself rather than handing it to another app.
 */
package com.quanorel.sdk;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.zendelia.visx.sdk.view.VisxLandingPageModal;

/**
 * Keeps every page of the landing page in the modal's own WebView.
 */
public class LandingPageWebViewClient extends WebViewClient {

    public final VisxLandingPageModal modal;

    public LandingPageWebViewClient(@NonNull VisxLandingPageModal modal) {
        super();
        this.modal = modal;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
