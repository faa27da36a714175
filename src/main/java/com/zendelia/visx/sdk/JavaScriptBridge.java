/*
 * Exposes native methods to the ad creative's JavaScript through @JavascriptInterface and turns
 * MRAID-style calls into work on one shared VisxAdSDKManager and its views. The calls cover
 * expand, resize and close, position and size queries, placement effects, labels, audio focus,
 * calendar events and pictures. Every entry point first checks the active flag, which destroy()
 * clears, so calls that arrive after teardown only log a warning. Queries return small JSON
 * strings built by hand, in dp, or an empty string when the bridge cannot answer. Resizing needs a
 * fixed order: setResizeProperties creates or updates resizeHandler, then resize() and expand()
 * read from it. close() picks its action from the manager's mraidState.
 */
package com.zendelia.visx.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanorel.sdk.ScrollTrackingListener;
import com.zendelia.visx.sdk.adview.DimensionManager;
import com.zendelia.visx.sdk.adview.ReactiveScrollingHandler;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.adview.effect.StickyHandler;
import com.zendelia.visx.sdk.media.AudioFocusHandler;
import com.zendelia.visx.sdk.mraid.BrowserHandler;
import com.zendelia.visx.sdk.mraid.CalendarHandler;
import com.zendelia.visx.sdk.mraid.CloseHandler;
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties.AdPosition;
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties.AlertData;
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties.CloseButtonPosition;
import com.zendelia.visx.sdk.mraid.ExpandHandler;
import com.zendelia.visx.sdk.mraid.JavaScriptBridgeInterface;
import com.zendelia.visx.sdk.mraid.MraidProperties;
import com.zendelia.visx.sdk.mraid.MraidProperties.ExpandProperties;
import com.zendelia.visx.sdk.mraid.MraidProperties.ResizeProperties;
import com.zendelia.visx.sdk.mraid.PlayVideoHandler;
import com.zendelia.visx.sdk.mraid.ResizeHandler;
import com.zendelia.visx.sdk.mraid.StorePictureHandler;
import com.zendelia.visx.sdk.util.DisplayUtil;
import com.zendelia.visx.sdk.util.LocationHelper;
import com.zendelia.visx.sdk.view.VisxLandingPageModal;

public class JavaScriptBridge implements JavaScriptBridgeInterface {

    private static final String TAG = "VISX_SDK";

    /**
     * Set only by the constructor, which does not reject null, so entry points still null-check it
     * before use.
     */
    public final VisxAdSDKManager adManager;
    /**
     * Starts true and is cleared only by destroy(). Each JavaScript entry point tests it before
     * doing anything else.
     */
    public boolean active = true;
    public ViewGroup container = null;

    /**
     * Stays null until setResizeProperties succeeds once, and is reused after that. resize()
     * refuses to run without it, expand() passes it on as it is (possibly null), and close() calls
     * closeResize() on it in the RESIZED state.
     */
    public ResizeHandler resizeHandler;

    public JavaScriptBridge(VisxAdSDKManager manager) {
        this.adManager = manager;
    }

    /**
     * Picks a scroll-tracking strategy from the anchor view's type. A ScrollView is handed to
     * ReactiveScrollingHandler with its visible height. A RecyclerView gets its bounds computed
     * here, an initial event and a listener. Any other anchor type only logs a warning.
     */
    @JavascriptInterface
    public void visxEnableOnScrollEvent() {
        if (active && adManager != null) {
            View anchorView = adManager.anchorView;
            VisxAdView adView = adManager.adView;
            Context context = adManager.context;
            if (anchorView != null && adView != null && context != null) {
                if (anchorView instanceof ScrollView) {
                    //scroll view handling
                    Rect anchorViewDimension = DimensionManager.getViewRect(context, anchorView);
                    int top = anchorViewDimension.top;
                    int bottom = anchorViewDimension.bottom;
                    // The anchor's visible height in px, taken from its rect: top 100 and bottom
                    // 900 give 800.
                    int scrollHeight = Math.round(bottom - top);
                    ReactiveScrollingHandler.setupScrollTracking(anchorView, adView, context, scrollHeight);
                } else if (anchorView instanceof RecyclerView) {
                    // recycler view handling
                    Rect anchorViewDimension = DimensionManager.getViewRect(context, anchorView);
                    int top = anchorViewDimension.top;
                    int bottom = anchorViewDimension.bottom;
                    int scrollHeight = Math.round(bottom - top);
                    // Total content height minus the visible height, which gives the largest
                    // scroll offset in px: a range of 3000 with 800 visible gives 2200.
                    float scrollRange = ((RecyclerView) anchorView).computeVerticalScrollRange() - scrollHeight;
                    // Converted from px to dp by dividing by display density and rounding: 2200 px
                    // at density 2.0 gives 1100.
                    int scrollUpperBound = Math.round(scrollRange / context.getResources().getDisplayMetrics().density);
                    // Computed the same way as the upper bound, so both bounds carry the same
                    // value when sent to the creative and the listener.
                    int scrollLowerBound = Math.round(scrollRange / context.getResources().getDisplayMetrics().density);
                    // The current vertical scroll of the anchor, converted to dp with the same
                    // density.
                    int currentScroll = Math.round((float) anchorView.getScrollY() / context.getResources().getDisplayMetrics().density);
                    // do an initial tracking with onscroll event
                    adView.evaluateJs("mraid.visxOnScroll(" + scrollUpperBound + ", " + scrollLowerBound + ", " + currentScroll + ", " + ReactiveScrollingHandler.scrollDelta + ");" );
                    // Each call registers another listener with the same bounds, and this method
                    // never removes one, so repeated calls stack listeners.
                    ScrollTrackingListener scrollTrackingListener = new ScrollTrackingListener(context, adView, scrollUpperBound, scrollLowerBound);
                    ((RecyclerView) anchorView).addOnScrollListener(scrollTrackingListener);
                } else {
                    Log.w(TAG, "AnchorView is not instance of ScrollView nor RecyclerView");
                }
            } else {
                Log.w(TAG, "AnchorView and/or VisxAdView and/or Context is NULL");
            }
        }else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxEnableOnScrollEvent() are not valid");
        }
    }

    /**
     * Reset ad position to original
     */
    public final void resetAdPosition(){
        if(active && adManager != null){
            final VisxAdView adView = adManager.adView;
            if (adView != null) {
                adView.setY(0);
            } else {
                Log.w(TAG, "Reset Ad Position - visxAdView is NULL");
            }
        }else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.resetAdPosition() is null");
        }
    }

    /**
     * Parsing and applying happen on the UI thread because applying may change close-region
     * visibility. adManager.context must be an Activity, otherwise the cast throws.
     */
    @JavascriptInterface
    @Override
    public void useCustomClose(String useCustomClose) {
        if (active && adManager != null && adManager.context != null) {
            ((Activity)adManager.context).runOnUiThread(() -> applyUseCustomClose(useCustomClose));
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.useCustomClose() are not valid");
        }
    }

    /**
     * Stores the custom close flag and, for interstitial or expanded ads, updates the
     * visibility of the close event region.
     *
     * @param useCustomClose true to hide the close event region,
     *                       false to show it
     */
    private void applyUseCustomClose(final String useCustomClose) {
        // The flag is stored in every state. setCloseButtonPosition reads it, and
        // setExpandProperties overwrites it.
        adManager.useCustomClose = MraidProperties.parseBoolean(useCustomClose);
        // The close region is shown or hidden here only for interstitial or expanded ads. In the
        // default or resized state the flag is just stored.
        if (adManager.interstitial || adManager.mraidState == MraidProperties.State.EXPANDED) {
            adManager.setCloseRegionVisible(!adManager.useCustomClose);
        }
    }

    /**
     * JavaScript to native bridge method used to define the position(s) to be used
     * for the close event region.
     *
     * @param closeButtonPosition name of the close button position
     */
    @JavascriptInterface
    @Override
    public void setCloseButtonPosition(String closeButtonPosition) {
        // Unlike applyUseCustomClose, this re-evaluates close-region visibility in every state,
        // using the current useCustomClose flag.
        if (active && adManager != null && adManager.context != null) {
            ((Activity)adManager.context).runOnUiThread(() -> {
                CloseButtonPosition mappedValue = CloseButtonPosition.fromString(closeButtonPosition);
                adManager.setCloseButtonPosition(mappedValue);
                // The position is set before visibility is updated, so a region that becomes
                // visible appears at the new position.
                adManager.setCloseRegionVisible(!adManager.useCustomClose);
            });
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.setCloseButtonPosition() are not valid");
        }
    }

    @Override
    @JavascriptInterface
    public void openInBrowser(String url) {
        // Both trackers and a non-empty url are required. alertData may be null when
        // setExitApplicationAlertData disabled the alert.
        if (active && adManager != null && adManager.actionTracker != null && adManager.adActionTracker != null && !TextUtils.isEmpty(url)) {
            BrowserHandler.openInBrowserWithAlert(adManager, adManager.actionTracker, adManager.alertData, adManager.adActionTracker, url);
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.openInBrowser() are not valid");
        }
    }

    @Override
    @JavascriptInterface
    public void openInAppView(String url) {
        // The click is counted before the url is checked, so a url rejected below still records a
        // click. An interstitial is closed before the landing page is opened.
        if (active && adManager != null && adManager.actionTracker != null && adManager.context != null && !TextUtils.isEmpty(url)) {
            adManager.actionTracker.onAdClicked();
            if (adManager.interstitial) {
                adManager.adActionTracker.onInterstitialWillBeClosed();
                adManager.closePlacement();
            }
            if (url.startsWith("https://") || url.startsWith("//")) {
                if (url.startsWith("//")) {
                    url = "https:" + url;
                }
                // A failed activity start is logged at debug level only and does not stop the
                // container collapse that follows.
                try {
                    adManager.context.startActivity(VisxLandingPageModal.createIntent(adManager.context, url));
                } catch (Exception e) {
                    Log.d(TAG, "VisxLandingPageModal start failed. ", e);
                }
                Activity activity = (Activity)adManager.context;
                // Collapses the container wrapper to 0x0 on the UI thread. This runs even when the
                // landing page failed to start.
                activity.runOnUiThread(() -> adManager.containerWrapper.resizeView(0, 0));
            } else {
                Log.w(TAG, "Provided url does not start with https:// or // -> " + url);
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.openInAppView() are not valid");
        }
    }

    /**
     * Sets or clears the alert data used when leaving the application.
     * @param value alertMode
     * @param title alertTitle or null
     * @param message alertMessage or null
     * @param cancel cancel button text
     * @param accept accept button text
     */
    @JavascriptInterface
    @Override
    public void setExitApplicationAlertData(String value, String title, String message, String cancel, String accept) {
        // When value parses as true, a new AlertData replaces any earlier one; otherwise alertData
        // is cleared, so openInBrowser gets null.
        if (active && adManager != null) {
            boolean alertEnabled = MraidProperties.parseBoolean(value);
            if (alertEnabled) {
                // The constructor takes accept before cancel, the reverse of this method's
                // parameter order.
                adManager.alertData = new AlertData(title, message, accept, cancel);
            } else {
                adManager.alertData = null;
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.setExitApplicationAlertData() is not valid");
        }
    }

    @JavascriptInterface
    @Override
    public void setExpandProperties(String width, String height, String useCustomClose) {
        // A non-numeric or null width or height makes Integer.parseInt throw, and this method
        // rethrows that as IllegalArgumentException out of the bridge call. setResizeProperties
        // instead validates its input and only logs.
        if (active && adManager != null) {
            int widthVal = 0;
            try {
                widthVal = Integer.parseInt(width);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The given string does not depict an integer value");
            }

            int heightVal = 0;
            try {
                heightVal = Integer.parseInt(height);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The given string does not depict an integer value");
            }

            boolean useCustomClosePropVal = MraidProperties.parseBoolean(useCustomClose);

            adManager.expandProperties = new ExpandProperties(widthVal, heightVal, useCustomClosePropVal);
            // Expanding properties overwrite the shared useCustomClose flag, replacing any value
            // set earlier through useCustomClose().
            adManager.useCustomClose = adManager.expandProperties.useCustomClose;

        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.setExpandProperties() are not valid");
        }
    }

    @JavascriptInterface
    @Override
    public void setResizeProperties(String width, String height, String customClosePosition,
                         String offsetX, String offsetY, String allowOffscreen) {
        // The regex accepts an optional minus sign followed by digits: "12" and "-5" pass, while
        // "1.5", "+3" and " 3" fail. A value too large for int, such as "99999999999", still
        // passes the regex, and Integer.parseInt then throws. customClosePosition and
        // allowOffscreen are passed on without checks.
        if (active && !TextUtils.isEmpty(width) && width.matches("-?[0-9]\\d*|0") &&
                !TextUtils.isEmpty(height) && height.matches("-?[0-9]\\d*|0") &&
                !TextUtils.isEmpty(offsetX) && offsetX.matches("-?[0-9]\\d*|0") &&
                !TextUtils.isEmpty(offsetY) && offsetY.matches("-?[0-9]\\d*|0")) {
            ResizeProperties resizeProperties = new ResizeProperties(
                    Integer.parseInt(width),
                    Integer.parseInt(height),
                    CloseButtonPosition.fromString(customClosePosition),
                    Integer.parseInt(offsetX),
                    Integer.parseInt(offsetY),
                    MraidProperties.parseBoolean(allowOffscreen)
            );
            // The first successful call builds the handler around the ad view, container and
            // wrapper present at that moment. Later calls only swap resizeProperties, so the
            // handler keeps the views from the first call.
            if (resizeHandler == null) {
                resizeHandler = new ResizeHandler(
                        adManager,
                        adManager.adView,
                        resizeProperties,
                        adManager.adViewContainer,
                        adManager.containerWrapper);
            } else {
                resizeHandler.resizeProperties = resizeProperties;
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.setResizeProperties() are not valid");
        }
    }

    @JavascriptInterface
    @Override
    public void expand() {
        // Expanding is refused for interstitials and for ads already EXPANDED or HIDDEN. Any other
        // state goes to ExpandHandler together with resizeHandler, which is null if no resize
        // properties were ever set.
        if (active && adManager != null) {
            final VisxAdView adView = adManager.adView;
            if (adManager.interstitial || adManager.mraidState == MraidProperties.State.EXPANDED ||
                    adManager.mraidState == MraidProperties.State.HIDDEN) {
                Log.w(TAG, "Cannot expand due to: Ad is interstitial, Ad is already expanded or ad is closed");
            } else {
                ExpandHandler.expandAfterResize(adManager, adView, resizeHandler);
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.expand() are not valid");
        }
    }

    @JavascriptInterface
    @Override
    public void resize() {
        // Requires a prior successful setResizeProperties. It converts the stored dp values to px,
        // anchors them to the container's screen position, checks them against the screen, clamps
        // them, performs the resize and records the RESIZED state.
        if (active && !adManager.interstitial) { // only do something if ad is not interstitial
            if (resizeHandler != null) {
                float density = resizeHandler.mVisxAdManager.getDensity();
                // The (int) cast truncates: 321 dp at density 2.625 is 842.625 px, which becomes
                // 842.
                resizeHandler.resizeWidth = (int) (resizeHandler.resizeProperties.width * density); // dp to px
                resizeHandler.resizeHeight = (int) (resizeHandler.resizeProperties.height * density); // dp to px
                resizeHandler.offsetX = (int) (resizeHandler.resizeProperties.offsetX * density); // dp to px
                resizeHandler.offsetY = (int) (resizeHandler.resizeProperties.offsetY * density); // dp to px
                // location receives the container's on-screen x and y in px; the resize offsets
                // are measured from that point.
                resizeHandler.mVisxAdViewContainer.getLocationOnScreen(resizeHandler.location);
                // Example: offsetX 10 dp at density 2 is 20 px, so a container at screen x 0 gives
                // x = 20.
                resizeHandler.x = resizeHandler.offsetX + resizeHandler.location[0]; // x coordinate in px
                resizeHandler.y = resizeHandler.offsetY + resizeHandler.location[1]; // y coordinate in px
                // statusBarOffset is refreshed from the top of the window's visible frame only
                // when hasStatusBarOffset() is true; otherwise the handler's earlier value is kept
                // and used as screenTop.
                if (resizeHandler.hasStatusBarOffset()) {
                    Rect rectangle = new Rect();
                    Window window = ((Activity)resizeHandler.mVisxAdManager.context).getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                    resizeHandler.statusBarOffset = rectangle.top;
                }
                // Screen size in px from display metrics; the size check and the clamping below
                // compare against it.
                resizeHandler.screenWidth = resizeHandler.mVisxAdManager.context.getResources().getDisplayMetrics().widthPixels;
                resizeHandler.screenHeight = resizeHandler.mVisxAdManager.context.getResources().getDisplayMetrics().heightPixels;
                resizeHandler.screenTop = resizeHandler.statusBarOffset;

                // error check : if our custom dimensions are larger / higher than our screen
                boolean sizeCheck = resizeHandler.resizeWidth > resizeHandler.screenWidth ||
                        resizeHandler.resizeHeight > resizeHandler.screenHeight;

                // An oversized request is reported to the creative through fireError with the
                // action "resize", and the state stays unchanged.
                if (sizeCheck) {
                    String errorMessage = "The given resize dimensions are larger than the screen.";
                    resizeHandler.mVisxAdView.fireError(errorMessage, "resize");
                } else {
                    // 1) keep the ad horizontally within the screen
                    if (resizeHandler.x < 0) {
                        resizeHandler.x = 0;
                    } else if (resizeHandler.x + resizeHandler.resizeWidth > resizeHandler.screenWidth) {
                        int offsetWidth = resizeHandler.x + resizeHandler.resizeWidth - resizeHandler.screenWidth;
                        resizeHandler.x = resizeHandler.x - offsetWidth;
                    }

                    // 2) keep the ad vertically within the screen
                    if (resizeHandler.y < resizeHandler.screenTop) {
                        resizeHandler.y = resizeHandler.screenTop;
                    } else if (resizeHandler.y + resizeHandler.resizeHeight > resizeHandler.screenHeight) {
                        int offsetHeight = resizeHandler.y + resizeHandler.resizeHeight - resizeHandler.screenHeight;
                        resizeHandler.y = resizeHandler.y - offsetHeight;
                    }

                    //perform resize action
                    resizeHandler.resize();

                    //change state
                    resizeHandler.mVisxAdView.setState(MraidProperties.State.RESIZED);
                    resizeHandler.mVisxAdManager.mraidState = MraidProperties.State.RESIZED;
                }

            } else {
                Log.w(TAG, "ResizeHandler not initialized. First use mraid.setResizeProperties, then call mraid.resize()");
            }
        } else {
            Log.w(TAG, "JavaScript Object is not active OR the creative is interstitial");
        }
    }

    @Override
    @JavascriptInterface
    public void close() {
        // Does nothing when the state is HIDDEN. Otherwise it notifies the interstitial tracker
        // and then undoes the current state: it collapses an expanded ad, restores a resized one,
        // or closes a default ad.
        if (active && adManager != null && adManager.adView != null && adManager.containerWrapper != null){
            final VisxAdView adView = adManager.adView;

            if (!adManager.mraidState.equals(MraidProperties.State.HIDDEN)) {
                // The interstitial listener is notified before any state-specific close work runs.
                if(adManager.interstitial)
                    adManager.adActionTracker.onInterstitialWillBeClosed();
                if(adManager.mraidState.equals(MraidProperties.State.EXPANDED)){
                    ExpandHandler.collapse(adManager, adView);
                }else if (adManager.mraidState.equals(MraidProperties.State.RESIZED)) {
                    if(resizeHandler != null)
                        resizeHandler.closeResize();
                    else
                        Log.w(TAG, "ResizeHandler is null");
                }else if(adManager.mraidState.equals(MraidProperties.State.DEFAULT)) {
                    // The manager is paused right away. The close region is then deactivated
                    // before CloseHandler runs on the UI thread.
                    adManager.pause();
                    adManager.runOnUiThread(() -> {
                        adManager.setCloseRegionActive(false);
                        CloseHandler.close(adManager, adView, adManager.containerWrapper);
                    });
                }
            }
        }else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.close() are not valid");
        }
    }

    @Override
    @JavascriptInterface
    public String getCurrentPosition() {
        // Returns the ad's position relative to the anchor view, together with the container's
        // size, all in dp.
        if (active && adManager != null && adManager.adView != null && adManager.context != null && adManager.getVisxAdViewContainer() != null) {
            Context context = adManager.context;
            View anchorView = adManager.anchorView;
            // The anchor's left and top are subtracted from the ad's screen position, so x and y
            // are relative to the anchor rather than the screen.
            Rect anchorViewDimension = DimensionManager.getViewRect(context, anchorView);
            int anchorWidthOffset = anchorViewDimension.left;
            int anchorHeightOffset = anchorViewDimension.top;
            int[] location = new int[2];
            adManager.adView.getLocationOnScreen(location);
            // Every position query also sets the visibility tracker's lastExposurePercent to -1
            // whenever a viewable thread exists.
            if(adManager.adView.viewableThread != null)
                adManager.adView.viewableThread.visibilityTracker.lastExposurePercent = -1;

            RelativeLayout container = adManager.getVisxAdViewContainer();
            // Width and height come from the ad view container, not from the web view, and are
            // converted with DisplayUtil.pxToDp.
            int height = DisplayUtil.pxToDp(container.getHeight(), adManager.context);
            int width = DisplayUtil.pxToDp(container.getWidth(), adManager.context);
            int x = DisplayUtil.pxToDp(location[0] - anchorWidthOffset, adManager.context);
            // Example: an ad at screen y 900 px under an anchor whose top is 300 px gives a 600 px
            // difference before conversion to dp.
            int y = DisplayUtil.pxToDp(location[1] - anchorHeightOffset, adManager.context);

            // Keys are x, y, width and height. When the guard fails, the caller receives an empty
            // string instead.
            return "{ \"x\" : " + x +
                    " , \"y\" : " + y +
                    " , \"width\" : " + width +
                    " , \"height\" : " + height + " }";
        }else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.getCurrentPosition() are not valid");
        }
        return "";
    }

    @JavascriptInterface
    @Override
    public String getMaxSize() {
        // The maximum size depends on the placement kind: the root view for interstitials, the
        // anchor for inline ads, and the stored default size otherwise. The result is converted to
        // dp.
        if (active && adManager != null && adManager.context != null) {
            Context context = adManager.context;
            View anchorView = adManager.anchorView;
            int webViewWidth;
            int webViewHeight;
            if (adManager.interstitial) {
                Rect dimension = DimensionManager.getRootViewRect(context);
                webViewWidth = dimension.width();
                webViewHeight = dimension.height();
            } else if (adManager.inline) {
                // Falls back to the ad view container when no anchor view is set.
                View anchor = anchorView != null ? anchorView : adManager.getVisxAdViewContainer();
                Rect anchorDimension = DimensionManager.getViewRect(context, anchor);
                // The parent of the ad container, if attached, supplies the width. When the parent
                // is null, the anchor's width is used instead.
                View webViewVisxAnchor = (View) adManager.getAdContainer().getParent();
                webViewHeight = anchorDimension.height(); // fixed height
                webViewWidth = webViewVisxAnchor != null ? webViewVisxAnchor.getWidth() : anchorDimension.width(); // and fixed width
            } else {
                // defaultWidth and defaultHeight are multiplied by density into px, truncating,
                // and then converted back to dp below. For example, 320 at density 3 gives 960 px.
                webViewHeight = (int) (adManager.defaultHeight * adManager.getDensity());
                webViewWidth = (int) (adManager.defaultWidth * adManager.getDensity());
            }
            int width = DisplayUtil.pxToDp(webViewWidth, adManager.context);
            int height = DisplayUtil.pxToDp(webViewHeight, adManager.context);
            return "{" + "\"width\":" + width + ", " + "\"height\": " + height + "}";
        }else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.getMaxSize() are not valid");
        }
        return "";
    }

    @JavascriptInterface
    @Override
    public String getAbsoluteScreenSize(String returnedString) {
        if(active)
            return returnedString;
        else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.getAbsoluteScreenSize() are not valid");
            return "";
        }
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    @Override
    public String getScreenSize() {
        // Display.getRealSize reports the full display, including areas taken by system bars, and
        // the result is converted to dp. The context must be an Activity for the cast.
        if(active && adManager != null && adManager.context != null) {
            Activity activity = (Activity)adManager.context;
            Display display = DisplayUtil.getDisplay(activity);
            Point point = new Point();
            display.getRealSize(point);

            int x = DisplayUtil.pxToDp(point.x, adManager.context);
            int y = DisplayUtil.pxToDp(point.y, adManager.context);
            return "{" + "\"width\":" + x + ", " + "\"height\": " + y + "}";
        }else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.getScreenSize() are not valid");
            return "";
        }
    }

    @JavascriptInterface
    @Override
    public void setOrientationProperties(String allowOrientationChange, String forceOrientation) {
        // forceOrientation is stored as given, without validation. Boolean.parseBoolean is true
        // only for "true" in any letter case, so null or "1" gives false.
        if (active && adManager != null && adManager.orientationHandler != null) {
            adManager.orientationHandler.orientationMode = forceOrientation;
            adManager.orientationHandler.allowOrientationChange = Boolean.parseBoolean(allowOrientationChange);
            // Applied immediately only when orientationChanged is already set; otherwise the
            // values wait in the handler.
            if (adManager.orientationHandler.orientationChanged) {
                // apply orientation instantly if changed before
                adManager.orientationHandler.applyOrientation();
            }
        }else{
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.setOrientationProperties() are not valid");
        }
    }

    @Override
    @JavascriptInterface
    public void storePicture(String url) {
        // The one-argument form delegates with null message and button labels.
        if(active){
            storePicture(url, null, null, null);
        }else {
            Log.w(TAG, "JavaScriptBridge is not active for mraid.storePicture()");
        }
    }

    @JavascriptInterface
    @Override
    public void storePicture(String url, String message, String labelOk, String labelCancel) {
        if (active && adManager != null && adManager.featureSupport != null && adManager.adView != null){
            // The handler instance is not kept anywhere; the call relies on constructing it.
            new StorePictureHandler(adManager, url, message, labelOk, labelCancel, adManager.featureSupport, adManager.adView);
        }
        else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.storePicture() are not valid");
        }
    }

    @JavascriptInterface
    public void logMessage(String message) {
        // Logs at verbose level under the fixed tag "--->" rather than TAG.
        if(active)
            Log.v("--->", "HAGANQ = " + message);
        else {
            Log.w(TAG, "JavaScriptBridge is not active for mraid.logMessage()");
        }
    }

    @JavascriptInterface
    public void open(String url) {
        // An alias for openInBrowser, which checks active again along with its own preconditions.
        if(active)
            openInBrowser(url);
        else {
            Log.w(TAG, "JavaScriptBridge is not active for mraid.open()");
        }
    }

    @Override
    @JavascriptInterface
    public void setAdPosition(String adPosition) {
        // Only the exact, case-sensitive strings "top" and "bottom" map to a position. Any other
        // value, including null, sets adManager.adPosition to null.
        if (active && adManager != null) {
            AdPosition mappedPosition = null;
            if (adPosition != null) {
                if (adPosition.equals("top")) {
                    mappedPosition = AdPosition.TOP;
                } else if (adPosition.equals("bottom")) {
                    mappedPosition = AdPosition.BOTTOM;
                }
            }
            adManager.adPosition = mappedPosition;
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.setAdPosition() are not valid");
        }
    }

    /**
     * JavaScript to native bridge method used to create a calendar event for a given
     * set of params.
     */
    @Override
    @JavascriptInterface
    public void createCalendarEvent(String eventId, String description, String location, String summary,
             String start, String end, String status, String transparency, String recurrence, String reminder) {
        // All calendar fields are passed as raw strings; parsing is left to CalendarHandler.
        if (active && adManager != null && adManager.adView != null) {
            new CalendarHandler(adManager, eventId, description, location, summary, start, end, status,
                    transparency, recurrence, reminder, adManager.adView);
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.createCalendarEvent() are not valid");
        }
    }

    @Override
    @JavascriptInterface
    public void playVideo(String url) {
        // The url is not validated here; PlayVideoHandler receives it as is.
        if (active && adManager != null) {
            PlayVideoHandler.playVideo(adManager, url);
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.playVideo() is null");
        }
    }

    /**
     * Only clears active, which makes every guarded method and resetAdPosition log instead of
     * acting. The manager and resizeHandler stay referenced.
     */
    public void destroy(){
        active = false;
    }

    @JavascriptInterface
    public void visxSetPlacementDimension(final String width, final String height, final String offsetX, final String offsetY) {
        // Uses the same integer regex as setResizeProperties. The order is: store the dimensions,
        // reset the vertical position, report success to the creative, refresh the layout, then
        // notify the size change.
        if (active && adManager != null && adManager.adView != null) {
            if (!TextUtils.isEmpty(width) && width.matches("-?[0-9]\\d*|0") &&
                    !TextUtils.isEmpty(height) && height.matches("-?[0-9]\\d*|0") &&
                    !TextUtils.isEmpty(offsetX) && offsetX.matches("-?[0-9]\\d*|0") &&
                    !TextUtils.isEmpty(offsetY) && offsetY.matches("-?[0-9]\\d*|0")) {
                adManager.placementWidth = Integer.parseInt(width);
                adManager.placementHeight = Integer.parseInt(height);
                // offsetY goes to heightOffset and offsetX to widthOffset.
                adManager.heightOffset = Integer.parseInt(offsetY);
                adManager.widthOffset = Integer.parseInt(offsetX);
                resetAdPosition();
                adManager.adView.fireSuccess("visxSetPlacementDimension");
                adManager.refreshLayout(false, false);
                adManager.actionTracker.onAdSizeChanged(adManager);
            } else {
                Log.e("--->","visxSetPlacementDimension - Some or all of the parameters have null value");
                adManager.adView.fireError("Some parameter data is null", "visxSetPlacementDimension");
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementDimension() are not valid");
        }
    }

    @JavascriptInterface
    public void visxGetPlacementDimension() {
        // intentionally empty
    }

    /**
     * The creative is told the effect through mraid.initPlacementEffect before the parameters are
     * validated, so it is notified even when the rest of the call is rejected. The effect is
     * escaped because it is embedded in a single-quoted JavaScript string.
     */
    @JavascriptInterface
    public void visxSetPlacementEffect(String effect, String width, String height, String offsetX, String offsetY) {
        if (active && adManager != null && adManager.adView != null) {
            adManager.adView.evaluateJs("mraid.initPlacementEffect('" + escapeJsString(effect) + "');");
            if (effect != null &&
                    !TextUtils.isEmpty(width) && width.matches("-?[0-9]\\d*|0") &&
                    !TextUtils.isEmpty(height) && height.matches("-?[0-9]\\d*|0") &&
                    !TextUtils.isEmpty(offsetX) && offsetX.matches("-?[0-9]\\d*|0") &&
                    !TextUtils.isEmpty(offsetY) && offsetY.matches("-?[0-9]\\d*|0")) {
                // Offsets are stored before branching on the effect type, so every valid effect
                // updates them.
                adManager.heightOffset = Integer.parseInt(offsetY);
                adManager.widthOffset = Integer.parseInt(offsetX);
                adManager.setPlacementType(effect);
                if (effect.equals("understitial")) {
                    adManager.placementWidth = Integer.parseInt(width);
                    adManager.placementHeight = Integer.parseInt(height);
                    adManager.refreshLayout(true, false);
                    adManager.showUnderstitial();
                } else if (effect.equals("understitial-mini")) {
                    // The mini variant uses offsetY, not height, as the placement height.
                    adManager.placementWidth = Integer.valueOf(width);
                    adManager.placementHeight = Integer.valueOf(offsetY);
                    adManager.refreshLayout(true, false);
                    adManager.showUnderstitial();
                } else if (effect.equals("sticky")){
                    // The sticky effect uses offsetY only; placement width and height stay
                    // unchanged. It is shown only when the handler found both its container and
                    // wrapper.
                    StickyHandler stickyHandler = new StickyHandler(adManager, adManager.adView, Integer.parseInt(offsetY));
                    if(adManager.adView != null && stickyHandler.adViewContainer != null && stickyHandler.containerWrapper != null)
                        stickyHandler.showOnUiThread();
                    else
                        Log.w(TAG, "Some or all parameters for initializing Inline to Sticky is null");
                } else {
                    // Any other effect name is treated as a plain placement: offsets are stored
                    // again, the layout is refreshed with the second flag true, and the vertical
                    // position is reset.
                    adManager.placementWidth = Integer.valueOf(width);
                    adManager.placementHeight = Integer.valueOf(height);
                    adManager.widthOffset = Integer.parseInt(offsetX);
                    adManager.heightOffset = Integer.parseInt(offsetY);
                    adManager.refreshLayout(false, true);
                    resetAdPosition();
                }
                // Here the size change is reported before fireSuccess, the reverse of
                // visxSetPlacementDimension.
                adManager.actionTracker.onAdSizeChanged(adManager);
                adManager.adView.fireSuccess("visxSetPlacementEffect");
            } else {
                Log.e("--->","visxSetPlacementEffect - Some or all of the parameters have null value");
                adManager.adView.fireError("Some parameter data is null", "visxSetPlacementEffect");
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementEffect() are not valid");
        }
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string literal. A null becomes the text
     * null, so the quoted call above passes the string 'null', not a null value.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    public void visxClosePlacement() {
        // Delegates to adManager.closePlacement() without checking mraidState.
        if (active && adManager != null) {
            adManager.closePlacement();
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.visxClosePlacement() is null");
        }
    }

    @JavascriptInterface
    public void visxClearPlacement() {
        // Dimensions are zeroed and the size change is reported before the ad views are cleared.
        if (active && adManager != null) {
            adManager.placementHeight = 0;
            adManager.placementWidth = 0;
            adManager.actionTracker.onAdSizeChanged(adManager);
            adManager.clearAdViews();
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.visxClearPlacement() is null");
        }
    }

    @JavascriptInterface
    public void visxRefreshPlacement() {
        // Restores a banner placement at the default dimensions, notifies the size change, then
        // calls cancelRefresh().
        if(active && adManager != null) {
            adManager.setPlacementType("banner");
            adManager.placementWidth = adManager.defaultWidth;
            adManager.placementHeight = adManager.defaultHeight;
            adManager.actionTracker.onAdSizeChanged(adManager);
            adManager.cancelRefresh();
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.visxRefreshPlacement() is null");
        }
    }

    @JavascriptInterface
    public void visxVideoWasUnmuted() {
        if(active && adManager != null && adManager.audioFocusHandler != null) {
            AudioFocusHandler audioFocusHandler = adManager.audioFocusHandler;
            // On API 26 and later a transient-gain AudioFocusRequest is built and stored in
            // focusRequest, replacing any earlier one, and then requested. Older versions use the
            // stream-based overload with a null listener and STREAM_MUSIC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioFocusHandler.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
                audioFocusHandler.getAudioManager().requestAudioFocus(audioFocusHandler.focusRequest);
            } else {
                audioFocusHandler.getAudioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasUnmuted() are not valid");
        }
    }

    @JavascriptInterface
    public void visxVideoWasMuted() {
        if(active && adManager != null && adManager.audioFocusHandler != null) {
            // Muting, canceling and finishing a video all release audio focus the same way through
            // abandonFocus().
            adManager.audioFocusHandler.abandonFocus();
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasMuted() are not valid");
        }
    }

    @JavascriptInterface
    public void visxVideoWasCanceled() {
        if(active && adManager != null && adManager.audioFocusHandler != null) {
            adManager.audioFocusHandler.abandonFocus();
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasCanceled() are not valid");
        }
    }

    @JavascriptInterface
    public void visxVideoFinished() {
        if(active && adManager != null && adManager.audioFocusHandler != null) {
            adManager.audioFocusHandler.abandonFocus();
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoFinished() are not valid");
        }
    }

    @JavascriptInterface
    public void visxShowAdvertisementMessageAbove(String message) {
        // A null message is rejected here, unlike visxShowAdvertisementMessageBelow, which passes
        // null on to setAdLabel.
        if(active && adManager != null) {
            if (message != null) {
                adManager.overrideAdLabel(message);
                adManager.actionTracker.onAdSizeChanged(adManager);
            } else {
                Log.w(TAG, "mraid.visxShowAdvertisementMessageAbove is empty or null");
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageAbove() is null");
        }
    }

    @JavascriptInterface
    public void visxShowAdvertisementMessageBelow(String message) {
        if(active && adManager != null) {
            // The label is applied before the size change is reported, so listeners see the layout
            // with the new label.
            adManager.setAdLabel(message);
            adManager.actionTracker.onAdSizeChanged(adManager);
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageBelow() is null");
        }
    }

    @JavascriptInterface
    public void unload() {
        // Clears the ad views but leaves active set, so the bridge keeps answering calls.
        if(active && adManager != null) {
            adManager.clearAdViews();
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.unload() is null");
        }
    }

    @JavascriptInterface
    public String getCurrentAppOrientation() {
        String result = "";
        // Reports "portrait" or "landscape". Any other configuration code leaves the orientation
        // empty in the JSON, and "locked" is always true. When the guard fails, an empty string is
        // returned.
        if (active && adManager != null) {
            if (adManager.context != null) {
                String orientation = "";
                int code = adManager.context.getResources().getConfiguration().orientation;
                if (code == Configuration.ORIENTATION_PORTRAIT) { orientation = "portrait"; }
                else if (code == Configuration.ORIENTATION_LANDSCAPE) { orientation = "landscape"; }
                else { Log.w(TAG, "JavaScriptBridge getCurrentAppOrientation(): UNDEFINED, orientation code: " + code); }
                result = "{" + "\"orientation\":" + "\"" + orientation + "\", "
                             + "\"locked\": true}";
            } else {
                Log.w(TAG, "Context for OrientationHandler.getOrientation() is null");
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active OR visxAdManager for mraid.getCurrentAppOrientation() is null");
        }
        return result;
    }

    @JavascriptInterface
    public String getLocation() {
        String result = "";
        if (active) {
            // Reports a location only when LocationHelper says one is available and neither
            // coordinate equals -999.9; otherwise returns "-1". An inactive bridge returns "". The
            // ipservice field is always -1.
            if (LocationHelper.locationAvailable && LocationHelper.latitude != -999.9 && LocationHelper.longitude != -999.9) {
                result = "{\"lat\":" + LocationHelper.latitude +
                            ", \"lon\": " + LocationHelper.longitude +
                            ", \"type\": \"" + LocationHelper.provider + "\"" +
                            ", \"accuracy\": " + LocationHelper.accuracy +
                            ", \"lastfix\": " + LocationHelper.ageSeconds +
                            ", \"ipservice\": -1" +
                            "}";
            } else {
                result = "-1";
            }
        } else {
            Log.w(TAG, "JavaScriptBridge is not active for mraid.getLocation()");
        }
        return result;
    }

}
