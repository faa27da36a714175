/*
 * A RelativeLayout that takes ad unit, size, domain and mode from XML attributes or public fields,
 * builds a VisxAdManager each time it is attached to a window and stops its managers on detach.
 * For inline ads the default ActionTracker makes the manager's ad container its only child when
 * loading finishes; for interstitials it shows a modal instead. loadInterstitial builds a separate
 * manager whose callback always shows the ad modally.
 */
package com.zendelia.visx.sdk.adview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanorel.sdk.AdActionLogTracker;
import com.zendelia.visx.sdk.R;
import com.zendelia.visx.sdk.VisxAdManager;
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.util.AnchorViewUtil;
import com.zendelia.visx.sdk.util.PlacementType;
import com.zendelia.visx.sdk.view.category.ActionTracker;
import com.zendelia.visx.sdk.view.category.AdActionTracker;

public class VisxAd extends RelativeLayout {
    public static int instanceCount = 0;

    /**
     * When inflated from XML these defaults are overwritten by TypedArray.getString, which yields
     * null for an absent attribute, so adUnitId, adSize and appDomain can be null.
     */
    public String adUnitId = "";
    public String adSize = "";
    public String appDomain = "";
    /**
     * Makes onAttachedToWindow use the fixed 320x480 interstitial size, makes the default tracker
     * show a modal, and stops getAnchorView from looking for a scrollable parent.
     */
    public boolean interstitial = false;
    public boolean fixedSize = false;
    /**
     * Cached anchor; getAnchorView fills it lazily for inline ads, and a value assigned before
     * attach is used as is.
     */
    public View anchorView = null;

    /**
     * Replaced by a new manager on each attach, stopped on detach, and reloaded by refresh.
     */
    public VisxAdManager adManager;
    public ActionTracker actionTracker;
    /**
     * Holds only the latest manager built by loadInterstitial.
     */
    public VisxAdManager interstitialManager;

    public VisxAd(Context context) {
        super(context);
    }

    public VisxAd(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the VisxAd attributes, while the others keep the field
        // defaults; recycle in finally returns the TypedArray even if a getter throws.
        TypedArray a = context.getTheme().
                obtainStyledAttributes(
                        attrs,
                        R.styleable.VisxAd,
                        0, 0);

        try {
            adUnitId = a.getString(R.styleable.VisxAd_adID);
            adSize = a.getString(R.styleable.VisxAd_adSize);
            appDomain = a.getString(R.styleable.VisxAd_appDomain);
            interstitial = a.getBoolean(R.styleable.VisxAd_isInterstitial, false);
            fixedSize = a.getBoolean(R.styleable.VisxAd_isFixedSize, false);
        } finally {
            a.recycle();
        }
    }

    public VisxAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VisxAd(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the registered tracker, or else a new anonymous logging tracker on each call.
     * onAttachedToWindow passes its result to the builder, so setActionTracker must run before
     * attach to reach that manager.
     */
    private ActionTracker getActionTracker() {
        return actionTracker != null
                // return app custom ActionTracker if registered
                ? actionTracker

                : new ActionTracker() {

            @Override
            public void onAdRequestStarted(VisxAdManager adManager) {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdRequestStarted");
            }

            @Override
            public void onAdResponseReceived(VisxAdManager adManager, String message) {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdResponseReceived: " + message);
            }

            @Override
            public void onAdLoadingStarted(VisxAdManager adManager) {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdLoadingStarted");
            }

            @Override
            public void onAdLoadingFinished(VisxAdManager adManager, String visxCreativeType) {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdLoadingFinished: " + visxCreativeType);

                if (adManager != null) {
                    // Interstitial mode hands display to the manager's modal; inline mode makes
                    // this view visible and shows the ad container inside it.
                    if (interstitial) {
                        adManager.showModalInterstitial();

                    } else {
                        setVisibility(View.VISIBLE);

                        // Clearing first keeps one container after repeated loads such as refresh,
                        // and detaches the container if it is already a child here, since addView
                        // throws IllegalStateException for a view that still has a parent.
                        removeAllViews();
                        addView(adManager.getAdContainer());
                    }
                }
            }

            @Override
            public void onAdLoadingFailed(VisxAdManager adManager, String message, boolean isFinalUrlError) {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdLoadingFailed: " + message + " is final: " + isFinalUrlError);
            }

            @Override
            public void onAdSizeChanged(VisxAdManager adManager) {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdSizeChanged");
            }

            @Override
            public void onAdClicked() {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("VISX_SDK", "VISX_AD_VIEW: " + "onAdLeftApplication");
            }
        };
    }

    /**
     * Builds a fresh manager on every attach, so reattaching the view replaces the one that
     * onDetachedFromWindow stopped. The tracker and anchor view are resolved at this moment.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Create VisxAdManager
        VisxAdManager.Builder builder = new VisxAdManager.Builder()
                .context(getContext())
                .callback(getActionTracker())
                .visxAdUnitID(adUnitId);

        AdSize size;
        if (interstitial) {
            size = AdSize.INTERSTITIAL_320x480;
        } else {

            // adSize "300x250" gives 300 by 250. Width is parsed first, so "300" alone keeps width
            // 300 and leaves height 0 when arr[1] is out of bounds, and "300xabc" does the same
            // after NumberFormatException; null or empty adSize gives 0 by 0.
            int width = 0, height = 0;
            if (!TextUtils.isEmpty(adSize)) {
                String[] arr = adSize.split("x", -1); // Make sure you know empty strings will be returned if you do this, or handle them.
                try {
                    width = Integer.parseInt(arr[0]);
                    height = Integer.parseInt(arr[1]);
                } catch (Exception e) {
                    Log.i("VISX_SDK", "VISX_AD_VIEW: exception: " + e);
                }
            } else Log.w("VISX_SDK", "VISX_AD_VIEW: AdSize incorrect");

            size = new AdSize(new Size(width, height), PlacementType.INLINE);
        }

        // Prepare ad request params
        adManager = builder
                .adSize(size)
                .appDomain(appDomain)
                .isFixedSize(fixedSize)
                .anchorView(getAnchorView())
                .build();

        adManager.setAdActionTracker(new AdActionLogTracker(this));
    }

    /**
     * Returns null for interstitials unless anchorView was assigned. For inline ads it searches
     * for a scrollable ancestor and caches it; when none is found it logs a warning and leaves the
     * field null, so the next call searches again.
     */
    public View getAnchorView() {
        if (anchorView == null && !interstitial) {
            if (AnchorViewUtil.findScrollableParent(this) != null)
                anchorView = AnchorViewUtil.findScrollableParent(this);
            else
                Log.w("VISX_SDK", "Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view");
        }

        return anchorView;
    }

    public void setActionTracker(ActionTracker actionTracker) {
        this.actionTracker = actionTracker;
    }

    /**
     * Both overloads delegate to loadInterstitial; the two-argument one uses the 320x480
     * interstitial size.
     */
    public void displayInterstitial(String auid, String appDomain, AdSize adSize) {
        loadInterstitial(auid, appDomain, adSize);
    }

    public void displayInterstitial(String auid, String appDomain) {
        loadInterstitial(auid, appDomain, AdSize.INTERSTITIAL_320x480);
    }

    /**
     * Does nothing until the first attach has built adManager.
     */
    public void refresh() {
        if (adManager != null) {
            adManager.loadAd();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops both managers before super.onDetachedFromWindow(); the fields keep their
        // references, so a later attach replaces adManager while interstitialManager stays until
        // loadInterstitial runs again.
        if (adManager != null) {
            adManager.stop();
        }
        if (interstitialManager != null) {
            interstitialManager.stop();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Each call stops the previous interstitialManager, builds a new one and replaces the
     * reference. The latest one is stopped on detach.
     */
    public final void loadInterstitial(String auid, String appDomain, AdSize adSize) {
        // This callback shows the modal as soon as loading finishes, whatever this view's
        // interstitial flag is; the other events only log.
        ActionTracker callback = new ActionTracker() {

            @Override
            public void onAdRequestStarted(VisxAdManager adManager) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdRequestStarted");
            }

            @Override
            public void onAdResponseReceived(VisxAdManager adManager, String message) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdRequestStarted: " + message);
            }

            @Override
            public void onAdLoadingStarted(VisxAdManager adManager) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdLoadingStarted");
            }

            @Override
            public void onAdLoadingFinished(VisxAdManager adManager, String visxCreativeType) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdLoadingFinished");
                adManager.showModalInterstitial();
            }

            @Override
            public void onAdLoadingFailed(VisxAdManager adManager, String message, boolean isFinalUrlError) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdLoadingFailed: " + " message: " + message + " is final: " + isFinalUrlError);
            }

            @Override
            public void onAdSizeChanged(VisxAdManager adManager) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdSizeChanged");
            }

            @Override
            public void onAdClicked() {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdLeftApplication");
            }
        };

        // Create VisxAdManager
        VisxAdManager.Builder builder = new VisxAdManager.Builder()
                .context(getContext())
                .callback(callback)
                .visxAdUnitID(auid)
                .adSize(adSize)
                .appDomain(appDomain);

        if (interstitialManager != null) {
            interstitialManager.stop();
        }
        interstitialManager = builder.build();
        // A tracker that only logs close, landing page and resize events for this interstitial.
        interstitialManager.setAdActionTracker(new AdActionTracker() {
            @Override
            public void onInterstitialWillBeClosed() {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onInterstitialWillBeClosed");
            }

            @Override
            public void onInterstitialClosed() {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onInterstitialClosed");
            }

            @Override
            public void onLandingPageOpened(boolean isExternalBrowser) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onLandingPageOpened in external browser: " + isExternalBrowser);
            }

            @Override
            public void onLandingPageClosed() {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onLandingPageClosed");
            }

            @Override
            public void onAdResized(int width, int height, int x, int y, EnhancedMraidProperties.CloseButtonPosition closeButtonPosition) {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onAdResized width: " + width + "| height: " + height + " |posX: " + x + " |posY: " + y + " |closeBtnPos: " + closeButtonPosition.value);
            }

            @Override
            public void onResizedAdClosed() {
                Log.i("VISX_SDK", "VISX_AD_VIEW:Interstitial " + "onResizedAdClosed");
            }
        });
    }
}
