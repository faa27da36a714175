/*
 * Stand-in for the Open Measurement SDK build that the SDK imports, which cannot be had here.
 * Only the members that the SDK calls; the session classes are plain and measure nothing.
 */
package com.iab.omid.library.yoc.adsession;

import android.view.View;

public final class a extends AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public View adView;
    public boolean started;

    public a(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    /** Starts the session. */
    public void c() {
        started = true;
    }

    @Override
    public void a() {
        started = false;
        adView = null;
    }
}
