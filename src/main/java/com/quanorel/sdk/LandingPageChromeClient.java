/*
 * Drives the landing page modal's progress bar from the web view's loading progress. The bar is
 * shown at 0, updated on every change, and hidden from 90 onward.
 */
package com.quanorel.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.zendelia.visx.sdk.view.VisxLandingPageModal;

public class LandingPageChromeClient extends WebChromeClient {

    public final VisxLandingPageModal modal;

    public LandingPageChromeClient(@NonNull VisxLandingPageModal modal) {
        super();
        this.modal = modal;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress)
    {
        super.onProgressChanged(webView, progress);
        if(progress == 0) {
            modal.progressBar.setVisibility(View.VISIBLE);
        }

        modal.progressBar.setProgress(progress);

        // Because the bar hides at 90 rather than 100, no bar is shown for the last stretch of
        // loading.
        if (progress >= 90) {
            modal.progressBar.setVisibility(View.GONE);
        }
    }
}
