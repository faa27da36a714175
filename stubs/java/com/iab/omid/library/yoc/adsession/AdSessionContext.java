/*
 * Stand-in for the Open Measurement SDK build that the SDK imports, which cannot be had here.
 * Only the members that the SDK calls; the session classes are plain and measure nothing.
 */
package com.iab.omid.library.yoc.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final String customReferenceData;
    public final AdSessionContextType type;

    /**
     * The script content, verification resources and content URL are dropped here, while the Open
     * Measurement SDK's context keeps them.
     */
    public AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent, List<Object> verificationScriptResources,
                            String contentUrl, String customReferenceData, AdSessionContextType type) {
        this.partner = partner;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
        this.type = type;
    }
}
