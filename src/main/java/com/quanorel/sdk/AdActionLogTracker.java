/*
 * Implements the ad action tracker interface by writing one info-level log line per event, all
 * under the same tag, so interstitial closing, landing page opening and closing, and resize events
 * can be followed in logcat. It keeps no state, and the constructor takes the ad and discards it.
 */
package com.quanorel.sdk;

import android.util.Log;

import com.zendelia.visx.sdk.adview.VisxAd;
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;
import com.zendelia.visx.sdk.view.category.AdActionTracker;

public class AdActionLogTracker implements AdActionTracker {

    public AdActionLogTracker(@SuppressWarnings("unused") VisxAd visxAd) {}

    @Override
    public void onInterstitialWillBeClosed() {
        Log.i("VISX_SDK", "VISX_AD_VIEW: onInterstitialWillBeClosed");
    }

    @Override
    public void onInterstitialClosed() {
        Log.i("VISX_SDK", "VISX_AD_VIEW: onInterstitialClosed");
    }

    @Override
    public void onLandingPageOpened(boolean inExternalBrowser) {
        Log.i("VISX_SDK", "VISX_AD_VIEW: onLandingPageOpened in external browser: " + inExternalBrowser);
    }

    @Override
    public void onLandingPageClosed() {
        Log.i("VISX_SDK", "VISX_AD_VIEW: onLandingPageClosed");
    }

    @Override
    public void onAdResized(int width, int height, int offsetX, int offsetY, EnhancedMraidProperties.CloseButtonPosition closeButtonPosition) {
        // Logs the new width and height, the offsets and the close button position's value. The
        // position is dereferenced, so callers must pass a non-null closeButtonPosition.
        Log.i("VISX_SDK", "VISX_AD_VIEW: onAdResized " +
                "width: " + width +
                "| height: " + height +
                " |posX: " + offsetX +
                " |posY: " + offsetY +
                " |closeBtnPos: " + closeButtonPosition.value);
    }

    @Override
    public void onResizedAdClosed() {
        Log.i("VISX_SDK", "VISX_AD_VIEW: onResizedAdClosed");
    }
}
