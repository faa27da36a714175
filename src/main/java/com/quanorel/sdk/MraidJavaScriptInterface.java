/*
 * Exposes native methods that the ad's JavaScript calls to record landing-page URLs, start video,
 * query the device and resize the ad for expanded or full-screen video. Bridge calls arrive off
 * the UI thread, so the layout changes and page scripts here are posted through the view's post or
 * the Activity's runOnUiThread. expandExpandableVideo saves copies of the container and web-view
 * layout params and sizes both views to the display; resetExpandableVideo restores them, and
 * expandableVideoActive keeps the two calls in that order.
 */
package com.quanorel.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.mraid.EnhancedJavaScriptInterface;
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;

import java.util.Arrays;

public class MraidJavaScriptInterface implements EnhancedJavaScriptInterface {

    public final VisxAdSDKManager manager;

    /**
     * Set before the expand task is posted and cleared only inside reset's UI task, so a repeated
     * expand waits for a reset.
     */
    public boolean expandableVideoActive = false;
    /**
     * Saved by applyExpandedLayout and restored by resetExpandableVideo. They stay null until an
     * expandable video has been expanded.
     */
    public RelativeLayout.LayoutParams originalContainerParams, originalWebViewParams;

    public MraidJavaScriptInterface(VisxAdSDKManager manager) {
        this.manager = manager;
    }

    @JavascriptInterface
    @Override
    public void setLandingPageURLs(String urls) {
        if (urls != null && urls.length() > 0) {
            // Example: a|b becomes the list [a, b]; a null or empty string keeps the previous
            // list.
            this.manager.landingPageUrls = Arrays.asList(urls.split("\\|"));
        }
    }


    @JavascriptInterface
    @Override
    public void startVideoPlayback() {
        // JavaScript bridge calls run on a background thread, so the page script is posted to the
        // view's thread.
        this.manager.adView.post(() -> {
            this.manager.adView.loadUrl("javascript:" +
                    "var vid = document.querySelector('video');" +
                    " if(vid) { vid.play(); }");
        });
    }


    @JavascriptInterface
    @Deprecated
    @Override
    public void expandToFullscreen() {
        // Proceeds only when the placement width or height equals 1: 1 by 250 continues, 300 by
        // 250 returns.
        if (this.manager.placementWidth != 1 && this.manager.placementHeight != 1) {
            return;
        }

        ((Activity) this.manager.context).runOnUiThread(this::applyFullscreenLayout);
    }


    @JavascriptInterface
    @Override
    public void setFocusedElementType(String type) {
        this.manager.adView.setFocusedElementType(type);
    }


    @JavascriptInterface
    @Override
    public void setVideoSize(String width, String height) {
        Integer.parseInt(width);
        this.manager.getDensity();
        Integer.parseInt(height);
        this.manager.getDensity();
    }


    @JavascriptInterface
    @Override
    public void setVideoPosition(String position) {
        this.manager.videoHandler.setVideoPosition(position);
    }


    @JavascriptInterface
    @Override
    public void alignVideo(String alignment) {
    }


    @JavascriptInterface
    @Override
    public void expandVideo() {
        // The handler's manager supplies the Activity whose UI thread runs the expand task.
        LegacyVideoHandler videoHandler = this.manager.videoHandler;
        Log.i("--->", "LegacyVideoViewHandler expandVideo()");
        ((Activity) videoHandler.sdkManager.context).runOnUiThread(new ExpandVideoTask(videoHandler));
    }


    @JavascriptInterface
    @Override
    public void resetVideo() {
        Log.i("--->", "LegacyVideoViewHandler resetVideo()");
    }


    @JavascriptInterface
    @Override
    public void expandExpandableVideo() {
        // Null or non-RelativeLayout params, or an expand that is still in place, end the call
        // before any state changes, so the saved params stay those from before the expand.
        if (!(this.manager.adViewContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams)
                || this.expandableVideoActive) {
            return;
        }

        // Setting the flag before the layout task runs makes a second call arriving in between
        // return at the guard.
        this.expandableVideoActive = true;
        this.expandVideo();

        ((Activity) this.manager.context).runOnUiThread(this::applyExpandedLayout);
    }


    @JavascriptInterface
    @Override
    public void resetExpandableVideo() {
        if (!this.expandableVideoActive) {
            return;
        }

        this.resetVideo();

        ((Activity) this.manager.context).runOnUiThread(() -> {
            // The saved container params get an align rule for the ad's edge: ALIGN_PARENT_TOP for
            // a TOP position, ALIGN_PARENT_BOTTOM otherwise.
            if (this.manager.adPosition == EnhancedMraidProperties.AdPosition.TOP) {
                this.originalContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                this.originalContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            this.manager.adViewContainer.setLayoutParams(originalContainerParams);

            if (this.manager.adView != null) {
                this.manager.adView.setLayoutParams(originalWebViewParams);
            }

            if (this.manager.adView != null) {
                // Asks the page to run its close function when one is defined.
                this.manager.adView.evaluateJs("if(close){ close(); }");
            }

            // Cleared only after the layout is restored, so another expand can follow.
            this.expandableVideoActive = false;
        });
    }


    @Deprecated
    @Override
    public void setDeviceVolume(String volume) {

    }


    @JavascriptInterface
    @Override
    public void setVideoVolume(String volume) {
        Log.i("--->", "LegacyVideoViewHandler setVideoVolume()");
    }


    @JavascriptInterface
    @Override
    public void removeHTMLPlayer() {
    }


    @JavascriptInterface
    @Override
    public void disableNativeControls(String disable) {
        Log.i("--->", "LegacyVideoViewHandler disableNativeControls()");
    }


    @JavascriptInterface
    @Override
    public void startVideoWithoutPlayback() {
    }


    @JavascriptInterface
    @Override
    public void setVolumeButtonColor(String color) {

    }


    @JavascriptInterface
    @Override
    public int getAndroidAPILevel() {
        return Build.VERSION.SDK_INT;
    }


    @JavascriptInterface
    @Override
    public String getSdkVersion() {
        return "1.5.2";
    }


    @JavascriptInterface
    @Override
    public boolean isAppInstalled(String packageName) {
        // Null or empty names are not looked up; a name the package manager cannot find also gives
        // false.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            this.manager.context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }


    @JavascriptInterface
    @Override
    public void reloadWebview() {
    }

    /**
     * Saves the current layout params of the container and the ad view and
     * sizes both to the display dimensions of the device
     */
    private void applyExpandedLayout() {
        // Example: on a 1080 by 2340 pixel display both views get width 1080 and height 2340,
        // sharing one params object.
        DisplayMetrics screenMetrics = this.manager.context.getResources().getDisplayMetrics();

        // Copies are taken before either view is resized, so resetExpandableVideo brings back the
        // pre-expand sizes and rules.
        this.originalContainerParams = new RelativeLayout.LayoutParams(
                this.manager.adViewContainer.getLayoutParams());
        this.originalWebViewParams = new RelativeLayout.LayoutParams(
                this.manager.adView.getLayoutParams());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenMetrics.widthPixels, screenMetrics.heightPixels);
        this.manager.adViewContainer.setLayoutParams(params);
        this.manager.adView.setLayoutParams(params);
    }

    /**
     * Lets the container wrap its content and sizes the ad view to the display
     */
    private void applyFullscreenLayout() {
        // Unlike applyExpandedLayout, this neither saves the original params nor sets
        // expandableVideoActive, so resetExpandableVideo does not undo it.
        if (this.manager.adViewContainer == null || this.manager.adView == null) {
            return;
        }

        DisplayMetrics screenMetrics = this.manager.context.getResources().getDisplayMetrics();

        // The container's existing params object is changed in place to wrap its content, while
        // the ad view gets new params at the display size.
        ViewGroup.LayoutParams params = this.manager.adViewContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        this.manager.adViewContainer.setLayoutParams(params);
        this.manager.adView.setLayoutParams(new RelativeLayout.LayoutParams(screenMetrics.widthPixels, screenMetrics.heightPixels));
    }
}
