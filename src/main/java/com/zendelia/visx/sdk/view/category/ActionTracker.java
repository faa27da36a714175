/*
 * Declares callbacks for ad request, response, loading, failure, size-change, click and
 * leave-application events, each of the first six receiving the VisxAdManager that raised it.
 */
package com.zendelia.visx.sdk.view.category;

import com.zendelia.visx.sdk.VisxAdManager;

/**
 * An interface for a class with methods notifying about ad events.
 *
 */
public interface ActionTracker {

    void onAdRequestStarted(VisxAdManager sender);

    void onAdResponseReceived(VisxAdManager sender, String response);

    void onAdLoadingStarted(VisxAdManager sender);

    void onAdLoadingFinished(VisxAdManager sender, String adContent);

    void onAdLoadingFailed(VisxAdManager sender, String status, boolean isFetchError);

    void onAdSizeChanged(VisxAdManager sender);

    /**
     * These two callbacks carry no sender argument.
     */
    void onAdClicked();

    void onAdLeftApplication();

}
