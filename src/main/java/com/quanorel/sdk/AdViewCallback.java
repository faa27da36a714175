/*
 * Reacts to lifecycle events from the ad view container by writing into the shared SDK manager's
 * fields and calling its layout methods. Every handler first checks that the manager is non-null,
 * so a callback built with null does nothing. A reported size becomes the manager's maximum size.
 * Closing hides the soft keyboard, destroying hides an interstitial and stops the manager, and
 * closing an expanded ad returns it to the default state.
 */
package com.quanorel.sdk;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.mraid.MraidProperties;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdViewCallback implements VisxAdViewContainer.Callback {

    public final VisxAdSDKManager sdkManager;

    @Override
    public void onSizeInitialized(int width, int height) {
        if (sdkManager != null) {
            sdkManager.maxSize = new Size(width, height);
            sdkManager.applyLayoutSize();
        }
    }

    @Override
    public void onClosed() {
        if (sdkManager != null) {
            Context context = sdkManager.context;
            View adView = sdkManager.adView;

            // The keyboard is hidden against the ad view's window token, so the manager's adView
            // must be set when onClosed runs.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm!=null) {
                imm.hideSoftInputFromWindow(adView.getWindowToken(), 0);
                Log.e("VISX_SDK","hidding keyboard");
            }
            else {
                Log.d("VISX_SDK","InputMethodManager is null");
            }
        }

    }

    @Override
    public void onDestroy() {
        if (sdkManager != null) {
            if (sdkManager.interstitial && sdkManager.adView != null) {
                // The manager's recorded state and the view's own state are both set to HIDDEN
                // before stop runs, which keeps them in step. Only interstitials that still have a
                // view get this step.
                sdkManager.mraidState = MraidProperties.State.HIDDEN;
                sdkManager.adView.setState(MraidProperties.State.HIDDEN);
            }
            sdkManager.stop();
        }
    }
    @Override
    public void onCloseExpandedAd() {
        if (sdkManager != null && sdkManager.adView != null) {
            sdkManager.mraidState = MraidProperties.State.DEFAULT;
            sdkManager.adView.setState(MraidProperties.State.DEFAULT);
            // Back to the placement's size and the app's own orientation.
            sdkManager.applyLayoutSize();
            sdkManager.orientationHandler.restoreOrientation();
        }
    }

    @Override
    public void onRotate() {
        if (sdkManager != null) {
            sdkManager.resizeForPlacement();
        }
    }
}
