/*
 * Methods the ad's JavaScript calls through @JavascriptInterface, acting on the shared SDK
 * manager. They store landing page URLs, start page video, answer queries for API level, SDK
 * version and installed apps, and expand or restore the ad layout. These calls arrive off the UI
 * thread, so every view change goes through the activity's runOnUiThread or the ad view's post,
 * and sdkManager.context must be an Activity or the cast throws. Resetting an expanded video
 * relies on layout params saved at expansion and on the expandableVideoActive flag.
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
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;
import com.zendelia.visx.sdk.mraid.LegacyEnhancedJavaScriptInterface;

import java.util.Arrays;

@Deprecated
public class LegacyEnhancedJsBridge implements LegacyEnhancedJavaScriptInterface {

    public final VisxAdSDKManager sdkManager;
    /**
     * True from an accepted expandExpandableVideo until the queued reset clears it. It blocks a
     * second expansion and blocks a reset with nothing to restore.
     */
    public boolean expandableVideoActive = false;
    public RelativeLayout.LayoutParams originalContainerParams;
    public RelativeLayout.LayoutParams originalWebViewParams;

    public LegacyEnhancedJsBridge(VisxAdSDKManager sdkManager) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl CONSTRUCTOR");
        this.sdkManager = sdkManager;
    }

    private void applyExpandedLayout() {
        DisplayMetrics metrics = sdkManager.context.getResources().getDisplayMetrics();
        // The argument's static type is ViewGroup.LayoutParams, so this copy keeps only width and
        // height, not alignment rules or margins. That is why resetExpandableVideo adds a top or
        // bottom rule back.
        originalContainerParams = new RelativeLayout.LayoutParams(sdkManager.adViewContainer.getLayoutParams());
        originalWebViewParams = new RelativeLayout.LayoutParams(sdkManager.adView.getLayoutParams());

        // Both views get one shared params object sized to the full display in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        sdkManager.adViewContainer.setLayoutParams(params);
        sdkManager.adView.setLayoutParams(params);
    }

    private void applyFullscreenLayout() {
        // Both views are checked because this runs later, on the UI thread.
        if (sdkManager.adViewContainer == null || sdkManager.adView == null) {
            return;
        }

        DisplayMetrics metrics = sdkManager.context.getResources().getDisplayMetrics();
        // The container's params are edited in place to wrap content and then set again so the
        // change takes effect. Only the web view gets display-sized params.
        ViewGroup.LayoutParams params = sdkManager.adViewContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        sdkManager.adViewContainer.setLayoutParams(params);
        sdkManager.adView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels));
    }

    @Override
    @JavascriptInterface
    public void setLandingPageURLs(String urlString) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setLandingPageURLs(): " + urlString);
        if (urlString == null || urlString.length() <= 0) {
            return;
        }
        // Splits on a literal pipe, escaped because split takes a regex, so "a|b" becomes [a, b].
        // The resulting list is fixed-size. Null or empty input leaves the previous list in place.
        sdkManager.landingPageUrls = Arrays.asList(urlString.split("\\|"));
    }

    @Override
    @JavascriptInterface
    public void startVideoPlayback() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl startVideoPlayback()");

        // The javascript: URL runs inside the page. post moves the loadUrl call onto the view's
        // thread, as WebView requires.
        sdkManager.adView.post(() -> sdkManager.adView.loadUrl("javascript:var vid = document.querySelector('video'); if(vid) { vid.play(); }"));
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void expandToFullscreen() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl expandToFullscreen()");

        // Proceeds only when at least one placement dimension is 1. For example, 1x300 expands,
        // while 320x50 returns.
        if (sdkManager.placementWidth != 1 &&
            sdkManager.placementHeight != 1) {
            return;
        }
        ((Activity) sdkManager.context).runOnUiThread(this::applyFullscreenLayout);
    }

    @Override
    @JavascriptInterface
    public void setVideoSize(String width, String height) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setVideoSize(): Width: " + width + " Height: " +height );

        Integer.parseInt(width);
        sdkManager.getDensity();
        Integer.parseInt(height);
        sdkManager.getDensity();
    }

    @Override
    @JavascriptInterface
    public void setDeviceVolume(String volume) {
    }

    @Override
    @JavascriptInterface
    public void setVideoPosition(String position) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setVideoSize(): " + position);
        sdkManager.videoHandler.setVideoPosition(position);
    }

    @Override
    @JavascriptInterface
    public void expandVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl expandVideo()");
        // The activity is reached through the handler's own manager reference, and the task is
        // queued on the UI thread.
        LegacyVideoHandler videoHandler = sdkManager.videoHandler;
        Log.i("--->", "LegacyVideoViewHandler expandVideo()");
        ((Activity) videoHandler.sdkManager.context).runOnUiThread(new ExpandVideoTask(videoHandler));
    }

    @Override
    @JavascriptInterface
    public void resetVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl resetVideo()");
        Log.i("--->", "LegacyVideoViewHandler resetVideo()");
    }

    @Override
    @JavascriptInterface
    public void expandExpandableVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl expandExpandableVideo()");

        // Only a container with RelativeLayout params is expanded. A call made while already
        // expanded is ignored.
        if (!(sdkManager.adViewContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams)
                || expandableVideoActive) {
            return;
        }
        // The flag is set on the calling thread before the layout change is queued, so a repeat
        // call that arrives in the meantime returns early.
        expandableVideoActive = true;
        expandVideo();
        ((Activity) sdkManager.context).runOnUiThread(this::applyExpandedLayout);
    }

    @Override
    @JavascriptInterface
    public void resetExpandableVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl resetExpandableVideo()");
        // With no prior expansion there are no saved params to restore.
        if (!expandableVideoActive) {
            return;
        }
        resetVideo();

        ((Activity) sdkManager.context).runOnUiThread(() -> {
            // The saved copies carry no alignment rules, so the container is pinned from the
            // manager's adPosition. TOP pins it to the top, and any other value pins it to the
            // bottom.
            if (sdkManager.adPosition == EnhancedMraidProperties.AdPosition.TOP) {
                originalContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                originalContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            sdkManager.adViewContainer.setLayoutParams(originalContainerParams);
            if (sdkManager.adView != null) {
                sdkManager.adView.setLayoutParams(originalWebViewParams);
            }
            // Calls the page's close function if one is defined, then clears the flag so a new
            // expansion can start.
            sdkManager.adView.evaluateJs("if(close){ close(); }");
            expandableVideoActive = false;
        });
    }

    @Override
    @JavascriptInterface
    public void disableNativeControls(String option) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl disableNativeControls(): " + option);
        Log.i("--->", "LegacyVideoViewHandler disableNativeControls()");
    }

    @Override
    @JavascriptInterface
    public void startVideoWithoutPlayback() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl startVideoWithoutPlayback()");
    }

    @Override
    @JavascriptInterface
    public void setVolumeButtonColor(String color) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setVolumeButtonColor(): " + color);
    }

    @JavascriptInterface
    @Override
    public int getAndroidAPILevel() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl getAndroidAPILevel(): " + Build.VERSION.SDK_INT);
        return Build.VERSION.SDK_INT;
    }

    @Override
    @JavascriptInterface
    public String getSdkVersion() {
        String sdkVersion = "1.5.2";
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl getAndroidAPILevel(): " + sdkVersion);
        return sdkVersion;
    }

    @JavascriptInterface
    @Override
    public boolean isAppInstalled(String packageName) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl isAppInstalled(): " + packageName);
        if (packageName != null && packageName.length() > 0) {
            try {
                // An installed package makes the lookup succeed and returns true, while a missing
                // one throws NameNotFoundException and returns false. Null or empty names return
                // false without any lookup.
                sdkManager.context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        return false;
    }

    @Override
    @JavascriptInterface
    public void setFocusedElementType(String type) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setFocusedElementType(): " + type);
        sdkManager.adView.setFocusedElementType(type);
    }

    @Override
    @JavascriptInterface
    public void reloadWebview() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl reloadWebview()");
    }
}
