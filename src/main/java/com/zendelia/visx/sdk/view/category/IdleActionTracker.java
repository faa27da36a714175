/*
 * Implements every ActionTracker callback as an empty body, giving a no-op tracker that can be
 * passed wherever one is required, or subclassed to override only the events of interest.
 */
package com.zendelia.visx.sdk.view.category;

import com.zendelia.visx.sdk.VisxAdManager;

/**
 * A class with empty methods notifying about ad events.
 *
 */
public class IdleActionTracker implements ActionTracker {

    @Override
    public void onAdRequestStarted(VisxAdManager sender) { }

    @Override
    public void onAdResponseReceived(VisxAdManager sender,
                                     String response) { }

    @Override
    public void onAdLoadingStarted(VisxAdManager sender) { }

    @Override
    public void onAdLoadingFinished(VisxAdManager sender, String adContent) { }

    /**
     * Failures are ignored too, whether or not they are fetch errors, so nothing is logged or
     * rethrown.
     */
    @Override
    public void onAdLoadingFailed(VisxAdManager sender, String status, boolean isFetchError) { }

    @Override
    public void onAdSizeChanged(VisxAdManager sender) { }

    @Override
    public void onAdClicked() { }

    @Override
    public void onAdLeftApplication() { }

}
