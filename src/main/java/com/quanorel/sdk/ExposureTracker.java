/*
 * Computes how much of an ad view is on screen and sends that percentage to the page's mraid
 * exposureChange function, along with the visible rectangle in density-independent units. It sends
 * only when the percentage differs from the last one sent, so updateExposure can be called on
 * every layout or scroll without repeating values.
 */
package com.quanorel.sdk;

import android.graphics.Rect;

import com.zendelia.visx.sdk.adview.VisxAdView;

public final class ExposureTracker {

    public double exposurePercent;
    /**
     * NaN means nothing has been sent yet. NaN never equals a number, so the first valid reading
     * always differs from it and is sent.
     */
    public double lastExposurePercent = Double.NaN;

    public void updateExposure(VisxAdView adView) {
        Rect visibleBounds = new Rect();
        if (adView.getGlobalVisibleRect(visibleBounds)) {
            // For example, a 300x250 view with 300x125 visible gives 37500 / 75000 * 100 = 50.
            // Zero visible area over a zero total gives NaN, which the check below skips.
            double totalArea = adView.getHeight() * adView.getWidth();
            double visibleArea = visibleBounds.height() * visibleBounds.width();
            exposurePercent = visibleArea / totalArea * 100;
            if (exposurePercent >= 100) {
                exposurePercent = 100;
            }
        } else {
            exposurePercent = 0;
        }

        if (!Double.isNaN(exposurePercent) && exposurePercent != lastExposurePercent) {

            // update last exposure result
            lastExposurePercent = exposurePercent;

            Rect visibleWebViewBounds = new Rect();
            adView.getLocalVisibleRect(visibleWebViewBounds);

            int[] visiblePositionAndSize = new int[4];
            visiblePositionAndSize[0] = visibleWebViewBounds.left;
            visiblePositionAndSize[1] = visibleWebViewBounds.top;
            visiblePositionAndSize[2] = visibleWebViewBounds.width();
            visiblePositionAndSize[3] = visibleWebViewBounds.height();

            float density = adView.getContext().getResources().getDisplayMetrics().density;
            for (int i = 0; i < visiblePositionAndSize.length; i++) {
                // Converts pixels to dp with rounding. At density 2.0, a width of 301 px becomes
                // (int)(150.5 + 0.5) = 151.
                visiblePositionAndSize[i] = (int) (visiblePositionAndSize[i] / density + 0.5f);
            }

            String jsString = "mraid.exposureChange(" + exposurePercent
                    + ", {'x':" + visiblePositionAndSize[0]
                    + ", 'y':" + visiblePositionAndSize[1]
                    + ", 'width':" + visiblePositionAndSize[2]
                    + ", 'height':" + visiblePositionAndSize[3]
                    + "}, null);";

            adView.evaluateJs(jsString);
        }
    }
}
