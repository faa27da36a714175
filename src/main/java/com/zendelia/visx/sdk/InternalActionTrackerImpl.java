/*
 * Sits between the SDK's loading steps and the host's ActionTracker. It forwards lifecycle events
 * to sdkManager.actionTracker and keeps the shared manager state: loaded, triesLeft,
 * refreshScheduled and pendingRunnable. handleAdResponse routes a server response: JSON goes to
 * backfilling mediation, HTML is stored and rendered, and anything else fails. A finished load
 * pushes placement dimensions into the ad's mraid script and restarts refresh. A failed load
 * either queues a retry on postHandler after one second or stops, depending on triesLeft and
 * stopSdk.
 */
package com.zendelia.visx.sdk;

import android.util.Log;

import com.quanorel.sdk.ServerRequestTask;
import com.zendelia.visx.sdk.adapter.model.BackfillingResponse;
import com.zendelia.visx.sdk.backfilling.BackfillingMediationHandler;
import com.zendelia.visx.sdk.backfilling.BackfillingResponseParser;
import com.zendelia.visx.sdk.view.category.ActionTracker;

import org.json.JSONException;

public class InternalActionTrackerImpl implements ActionTracker {

    public final VisxAdSDKManager sdkManager;

    public InternalActionTrackerImpl(VisxAdSDKManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    /**
     * Hands the host sdkManager, not the adManager argument.
     */
    @Override
    public void onAdRequestStarted(VisxAdManager adManager) {
        sdkManager.actionTracker.onAdRequestStarted(sdkManager);
    }

    /**
     * Only logs; the host hears of a received response from handleAdResponse instead.
     */
    @Override
    public void onAdResponseReceived(VisxAdManager adManager, String msg) {
        Log.i("InternalActionTrackerImpl", "ext onAdResponse received called, "
                + "should NOT HAPPEN");
    }

    @Override
    public void onAdLoadingStarted(VisxAdManager adManager) {
        sdkManager.actionTracker.onAdLoadingStarted(adManager);
    }

    @Override
    public void onAdLoadingFinished(VisxAdManager adManager, String msg) {
        // The host is told first. Then loaded turns true, so AutoRefreshTask reloads on its next
        // tick.
        sdkManager.actionTracker.onAdLoadingFinished(adManager, msg);
        sdkManager.loaded = true;
        if (sdkManager.refreshScheduled) {
            sdkManager.refresh(sdkManager.refreshIntervalSec);
        }
        if (sdkManager.adViewContainer != null && sdkManager.adView != null) {
            final String width = String.valueOf(sdkManager.placementWidth);
            final String height = String.valueOf(sdkManager.placementHeight);
            final String containerWidth = String.valueOf(sdkManager.adViewContainer.getWidth());
            final String containerHeight = String.valueOf(sdkManager.adViewContainer.getHeight());
            // A placement of 300x250 sends 300, 250, 300, 250. If either side is 1 or less, the
            // container's current size is sent as the second pair.
            if (Integer.parseInt(height) > 1 && Integer.parseInt(width) > 1) {
                sdkManager.adView.evaluateJs("mraid.initPlacementDimensions(" + width + ", " + height + ", " + width + ", " + height + ");");
            } else {
                sdkManager.adView.evaluateJs("mraid.initPlacementDimensions(" + width + ", " + height + ", " + containerWidth + ", " + containerHeight + ");");
            }
        }
        sdkManager.updatePlacementEffect();
    }

    @Override
    public void onAdLoadingFailed(VisxAdManager adManager, String msg, boolean stopSdk) {
        // Clearing loaded stops AutoRefreshTask from reloading until a later load succeeds.
        sdkManager.loaded = false;
        String errorMsg = "";
        if (msg != null) {
            errorMsg = " Error message: " + msg;
        }
        // Cancels any queued retry, so at most one ServerRequestTask is pending.
        sdkManager.postHandler.removeCallbacks(sdkManager.pendingRunnable);
        // triesLeft counts down the tries. Starting from 3, the failures leave 2 and 1 (a
        // retry each time), then 0 aborts.
        sdkManager.triesLeft--;

        if (sdkManager.triesLeft <= 0) {
            Log.e("VISX-SDK", "Maximum number of request tries exceeded, aborting.");
            // Out of tries: the host is notified with the caller's stopSdk, and any scheduled
            // refresh is left as it is.
            sdkManager.actionTracker.onAdLoadingFailed(sdkManager, errorMsg, stopSdk);
            return;
        }
        // A stopping failure queues no retry and cancels the periodic refresh.
        if (stopSdk) {
            sdkManager.actionTracker.onAdLoadingFailed(sdkManager, errorMsg, true);
            if (sdkManager.mainHandler != null && sdkManager.refreshTask != null) {
                sdkManager.mainHandler.removeCallbacks(sdkManager.refreshTask);
            }
            sdkManager.refreshScheduled = false;
        } else {
            Log.e("VISX-SDK", "Failed to load ad, waiting to start next try in 1 seconds." + errorMsg);
            // Each retry gets a fresh task, kept in pendingRunnable so the next failure can cancel
            // it.
            sdkManager.pendingRunnable = new ServerRequestTask(sdkManager);
            sdkManager.postHandler.postDelayed(sdkManager.pendingRunnable, 1000L);
            sdkManager.actionTracker.onAdLoadingFailed(sdkManager, errorMsg, false);
        }
    }

    @Override
    public void onAdSizeChanged(VisxAdManager adManager) {
        Log.i("VISX_SDK", "InternalActionTrackerImpl onAdSizeChanged()");
    }

    @Override
    public void onAdClicked() {
        Log.i("VISX_SDK", "InternalActionTrackerImpl onAdClicked()");
    }

    @Override
    public void onAdLeftApplication() {
        Log.i("VISX_SDK", "InternalActionTrackerImpl onAdLeftApplication()");
    }

    /**
     * Handles the ad server response depending on its content type.
     *
     * @param adMarkup    response body
     * @param contentType response content type
     */
    public void handleAdResponse(String adMarkup, String contentType) {
        // A null or empty body is a retryable failure (stopSdk false). Unreadable JSON, an empty
        // mediation list and an unknown content type stop with no retry. contentType must be
        // non-null once the body is non-empty, since equals is called on it.
        if (adMarkup == null) {
            this.onAdLoadingFailed(null, "received null response from ad server", false);
            return;
        }

        if (adMarkup.length() > 0) {
            if (contentType.equals("application/json")) {
                try {
                    final BackfillingResponse backfillingResponse = BackfillingResponseParser.fromJson(adMarkup);
                    // Mediation is set up only for a non-empty mediation list. Otherwise, and on a
                    // JSON parse error, the load fails.
                    if (backfillingResponse.mediation != null && !backfillingResponse.mediation.isEmpty()) {
                        // Clears the container and destroys the JS bridge before the mediation
                        // handler takes over the container.
                        sdkManager.adViewContainer.removeAllViews();
                        if (sdkManager.videoHandler != null) {
                            Log.i("--->", "LegacyVideoViewHandler videoComplete()");
                        }
                        if (sdkManager.javaScriptBridge != null) {
                            sdkManager.javaScriptBridge.destroy();
                        }
                        sdkManager.backfillingHandler = new BackfillingMediationHandler(backfillingResponse, sdkManager.context, sdkManager.adViewContainer, sdkManager, sdkManager.internalTracker, sdkManager.adActionTracker);
                    } else {
                        this.onAdLoadingFailed(null, "received no mediation from ad server", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.onAdLoadingFailed(null, "received an unreadable response from ad server", true);
                }

                // The JSON branch always returns here, so the render step below is never reached
                // for it.
                return;
            }
            if (contentType.equals("text/html")) {
                sdkManager.actionTracker.onAdResponseReceived(sdkManager, "Received an ad to render.");
                sdkManager.adMarkup = adMarkup;
            } else {
                this.onAdLoadingFailed(null, "Content type of the response not recognized", true);
                return;
            }
            // The markup is already stored; without maxSize, renderAd is not called here.
            if (sdkManager.maxSize == null) {
                return;
            }
            // Render failures, Error included, are only logged: they neither count as a load
            // failure nor trigger a retry.
            try {
                sdkManager.renderAd();
            } catch (RuntimeException e) {
                Log.e("InternalActionTrackerImpl", "VIS.X SDK failed : RuntimeException.", e);
            } catch (Exception e) {
                Log.e("InternalActionTrackerImpl", "VIS.X SDK failed : Caught Exception.", e);
            } catch (Error e) {
                Log.e("InternalActionTrackerImpl", "VIS.X SDK failed : Uncaught Error.", e);
            }
        } else {
            this.onAdLoadingFailed(null, "received empty response from ad server", false);
        }
    }
}
