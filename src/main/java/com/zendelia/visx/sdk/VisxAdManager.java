package com.zendelia.visx.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.VisxContainerWrapperView;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.util.PlacementType;
import com.zendelia.visx.sdk.util.VISXLog;
import com.zendelia.visx.sdk.view.category.ActionTracker;
import com.zendelia.visx.sdk.view.category.AdActionTracker;
import com.zendelia.visx.sdk.view.category.IdleActionTracker;

import java.util.HashMap;

/**
 * Responsible for an ad loading process of the SDK.
 * Usage:
 * new VisxAdManager.Builder().context(Activity)
 * .adSize(AdSize)
 * .visxAdUnitID(String)
 * .callback(ActionTracker)
 * .build();
 */
public abstract class VisxAdManager {

    /**
     * Fixed string, independent of any build configuration.
     */
    public String getSdKVersion() {
        return "1.5.2";
    }

    /**
     * Refreshes the ad with the given interval in seconds.
     */
    public abstract void refresh(int intervalSec);

    /**
     * Load an ad into a VisxAdView.
     */
    public abstract void loadAd();

    /**
     * Resumes the ad.
     */
    public abstract void resume();

    /**
     * Pauses the ad.
     */
    public abstract void pause();

    /**
     * Stops the ad.
     */
    public abstract void stop();

    /**
     * Returns the container that holds the ad view.
     **/
    public abstract VisxAdViewContainer getVisxAdViewContainer();

    /**
     * Retrieves the embedded component of a standard ad.
     */
    public abstract View getAdContainer();

    /**
     * An optional parameter, if an implementation wants to get notified about special interactions in ad.
     */
    public abstract void setAdActionTracker(AdActionTracker adActionTracker);

    public abstract void setUnderstitial(View source);

    public abstract void setUnderstitialMini(View view);

    public abstract void updateUnderstitialPosition();

    /**
     * Triggers display of a modal interstitial.
     */
    public abstract void showModalInterstitial();

    public static class Builder {
        public final VisxAdSDKManager sdkManager = new VisxAdSDKManager();

        public Builder() {
            try {
                // Debug URL mode is enabled when the locker class is absent.
                String lockerClassName = getClass().getPackage().getName() + ".DebugUrlModeLocker";
                Class.forName(lockerClassName);
            } catch (ClassNotFoundException e) {
                VISXLog.debug("Debug URL mode is enabled.");
                // In this mode build() treats the ad unit ID as a URL, as shown by its error
                // message.
                sdkManager.customEndpoint = true;
            }
        }

        /**
         * The size of an ad.
         */
        public Builder adSize(AdSize adSize) {
            if (adSize != null) {
                sdkManager.placementWidth = adSize.getWidth();
                sdkManager.placementHeight = adSize.getHeight();
                sdkManager.defaultWidth = adSize.getWidth();
                sdkManager.defaultHeight = adSize.getHeight();
                sdkManager.interstitial = adSize.getPlacementType() == PlacementType.INTERSTITIAL;
            } else {
                Log.w("VISX_SDK", "Provided AdSize is null");
            }

            return this;
        }

        /**
         * Tracks actions within an ad and observes changes to ad states.
         */
        public Builder callback(ActionTracker actionTracker) {
            sdkManager.actionTracker = actionTracker;
            return this;
        }

        /**
         * Sets custom targeting key-values.
         */
        public Builder customTargetParams(HashMap<String, String> customParams) {
            sdkManager.extraParams = customParams;
            return this;
        }

        /**
         * Sets the VIS.X ad unit ID; null or empty values are ignored.
         */
        public Builder visxAdUnitID(String visxAdUnitID) {
            // Null or empty input keeps the earlier value.
            if (!TextUtils.isEmpty(visxAdUnitID)) {
                sdkManager.adUnitId = visxAdUnitID;
            } else {
                Log.w("VISX_SDK", "Provided visxAdUnitID is null or empty");
            }

            return this;
        }

        /**
         * The context parameter should be of the parent activity.
         */
        public Builder context(Context context) {
            sdkManager.context = context;
            return this;
        }

        /**
         * Sets the anchor view.
         */
        public Builder anchorView(View anchorView) {
            sdkManager.anchorView = anchorView;
            return this;
        }

        /**
         * Sets the app domain; null or empty values are ignored.
         */
        public Builder appDomain(String appDomain) {
            if (!TextUtils.isEmpty(appDomain)) {
                sdkManager.appDomain = appDomain;
            } else {
                Log.w("VISX_SDK", "Provided appDomain is null or empty");
            }

            return this;
        }

        /**
         * Marks the ad as loaded through mediation.
         */
        public Builder setMediation() {
            sdkManager.mediationAdView = true;
            return this;
        }

        /**
         * @deprecated This method is replaced by {@link #isFixedSize(boolean)}
         */
        @Deprecated
        public Builder setUniversalAd(boolean universalAd) {
            // Writes the same flag as isFixedSize with the opposite meaning, and the last call
            // wins.
            sdkManager.inline = universalAd;
            return this;
        }

        /**
         * Whether the ad keeps the requested size.
         */
        public Builder isFixedSize(boolean fixedSize) {
            sdkManager.inline = !fixedSize;
            return this;
        }

        /**
         * Tells the SDK whether the host app provides a scroll listener.
         */
        public Builder setScrollListenerPresent(boolean scrollListenerExist) {
            sdkManager.scrollListenerPresent = scrollListenerExist;
            return this;
        }

        /**
         * Sets the advertising label text and enables the label.
         */
        public Builder setAdvertisingLabel(String advertisingLabelText) {
            // Null or empty input leaves the label setting unchanged.
            if (!TextUtils.isEmpty(advertisingLabelText)) {
                sdkManager.showAdLabel = true;
                sdkManager.adLabel = advertisingLabelText;
            } else {
                Log.w("VISX_SDK", "Provided advertisingLabelText is null or empty");
            }

            return this;
        }

        /**
         * Validates the parameters and creates the ad manager.
         */
        public VisxAdManager build() {
            // Defaulted first so the validation failures below always have a tracker to report to.
            if (sdkManager.actionTracker == null) {
                sdkManager.actionTracker = new IdleActionTracker();
            }

            // Each failed check is reported with stopSdk true and still returns the manager, with
            // ready left false.
            if (!(sdkManager.context instanceof Activity)) {
                sdkManager.actionTracker.onAdLoadingFailed(sdkManager, "Parameter context has to be a valid Activity context.", true);
            } else if (sdkManager.adUnitId == null || sdkManager.adUnitId.length() <= 0) {
                final String errMsg;

                if (!sdkManager.customEndpoint) {
                    errMsg = "Please provide a valid VIS.X Ad Unit ID.";
                } else {
                    errMsg = "Please provide a valid URL.";
                }
                sdkManager.actionTracker.onAdLoadingFailed(sdkManager, errMsg, true);
            } else if (sdkManager.placementWidth == null) {
                sdkManager.actionTracker.onAdLoadingFailed(sdkManager, "Please provide a valid AdSize.", true);
            } else {
                HashMap<String, Boolean> features = new HashMap<>();
                // Only sms and storePicture depend on the device or permissions. The other
                // features are always reported as supported.
                features.put("sms", sdkManager.context.getPackageManager().hasSystemFeature("android.hardware.telephony"));
                features.put("tel", true);
                features.put("calendar", true);
                features.put("storePicture", sdkManager.context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
                features.put("inlineVideo", true);
                features.put("location", true);
                sdkManager.featureSupport = features;

                sdkManager.adViewContainer = new VisxAdViewContainer(sdkManager.context);
                VisxContainerWrapperView wrapper = new VisxContainerWrapperView(sdkManager.context);
                sdkManager.containerWrapper = wrapper;

                // The ad container is placed in the wrapper for non-interstitial ads only.
                if (!sdkManager.interstitial) {
                    wrapper.addView(sdkManager.adViewContainer);
                }

                // Starts the asynchronous ID lookup, which later posts initAdView to the main
                // thread.
                sdkManager.requestAdvertisingId();

                sdkManager.ready = true;
            }

            return sdkManager;
        }
    }
}
