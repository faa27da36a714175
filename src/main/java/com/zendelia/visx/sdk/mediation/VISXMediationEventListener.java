/*
 * Relays events from a mediated ad source to the SDK. A loaded view goes into the ad container,
 * and load success and failure go to the internal action tracker. A left-application event reports
 * an opened landing page, and a no-ad result asks the SDK manager's backfilling handler to try its
 * next mediation adapter. Each callback is skipped when its target is null, except
 * onAdLeftApplication.
 */
package com.zendelia.visx.sdk.mediation;

import android.util.Log;
import android.view.ViewGroup;

import com.zendelia.visx.sdk.InternalActionTrackerImpl;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.backfilling.BackfillingMediationHandler;
import com.zendelia.visx.sdk.view.category.AdActionTracker;

public class VISXMediationEventListener {

    public final VisxAdViewContainer adViewContainer;
    public final InternalActionTrackerImpl actionTracker;
    public final AdActionTracker adActionTracker;
    public final VisxAdSDKManager sdkManager;

    public VISXMediationEventListener(VisxAdViewContainer adViewContainer, InternalActionTrackerImpl actionTracker, AdActionTracker adActionTracker, VisxAdSDKManager sdkManager) {
        this.adViewContainer = adViewContainer;
        this.actionTracker = actionTracker;
        this.adActionTracker = adActionTracker;
        this.sdkManager = sdkManager;
    }

    public void showAd(ViewGroup adView) {
        if (adViewContainer != null) {
            if (adView != null) {
                adViewContainer.addCustomView(adView);
            }
        }
    }

    public void onAdLoaded(){
        if (actionTracker != null) {
            actionTracker.onAdLoadingFinished(sdkManager,
                    "Ad successfully loaded through the GoogleAds Manager SDK.");
        }
    }

    public void onAdLeftApplication(){
        // adActionTracker is used without a null check, so it must be supplied whenever this event
        // can fire.
        adActionTracker.onLandingPageOpened(true);
    }

    public void onAdLoadingFailed(String errorMessage){
        if (actionTracker != null) {
            // The final false matches the flag BaseNetworkManager uses for 500, 503 and 504; the
            // mediator's message is appended to fixed text.
            actionTracker.onAdLoadingFailed(sdkManager,
                    "Currently no ad available with Integrated Ads SDK. Error Message : " + errorMessage,
                    false);
        }
    }

    public void mediationFailWithNoAd(){
        if (sdkManager != null) {
            BackfillingMediationHandler backfillingMediationHandler
                    = sdkManager.backfillingHandler;
            if (backfillingMediationHandler != null) {
                // Without a backfilling handler the chain stops with only a warning; with a null
                // sdkManager nothing happens at all.
                backfillingMediationHandler.initNextMediationAdapter(sdkManager.context);
            } else
                Log.w("VISX_SDK", " backfillingMediationHandler object is null, "
                        + "cannot call next mediation adapter from backfilling response");
        }
    }
}
