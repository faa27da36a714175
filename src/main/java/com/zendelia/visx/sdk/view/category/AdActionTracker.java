package com.zendelia.visx.sdk.view.category;

import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;

/**
 * An interface for a class with methods notifying about ad events.
 *
 */
public interface AdActionTracker {

    void onInterstitialWillBeClosed();

    void onInterstitialClosed();

    void onLandingPageOpened(boolean alwaysExternal);

    void onLandingPageClosed();

    /**
     * No unit or range is fixed here for the size and offset values, so implementers should not
     * assume either.
     */
    void onAdResized(int width, int height, int offsetX, int offsetY,
                     EnhancedMraidProperties.CloseButtonPosition customClosePosition);

    void onResizedAdClosed();

}
