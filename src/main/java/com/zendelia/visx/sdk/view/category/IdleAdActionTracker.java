/*
 * Implements every AdActionTracker callback as an empty body, so a subclass overrides only the
 * interstitial, landing-page or resize events it needs and the rest are discarded.
 */
package com.zendelia.visx.sdk.view.category;

import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;

/**
 * A class with empty methods notifying about ad events.
 *
 */
public class IdleAdActionTracker implements AdActionTracker {

    @Override
    public void onInterstitialWillBeClosed() { }

    @Override
    public void onInterstitialClosed() { }

    @Override
    public void onLandingPageOpened(boolean alwaysExternal) {}

    @Override
    public void onLandingPageClosed() {}

    /**
     * The size, offsets and close-button position are all dropped.
     */
    @Override
    public void onAdResized(int width, int height, int offsetX, int offsetY,
                            EnhancedMraidProperties.CloseButtonPosition customClosePosition) { }

    @Override
    public void onResizedAdClosed() { }

}
