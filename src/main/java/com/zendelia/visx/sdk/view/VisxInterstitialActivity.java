/*
 * Shows an interstitial ad container full screen and destroys it on close. onCreate takes the
 * container from VisxAdSDKManager.interstitialContainers by the ad unit id in the intent. It shows
 * the container only if it still has a child view; otherwise the activity closes at once.
 * closeModal is reached through the container's modal callback or the back key. It clears the
 * callback, destroys the container and finishes.
 */
package com.zendelia.visx.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanorel.sdk.AdViewCallback;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.view.category.AdActionTracker;

public class VisxInterstitialActivity extends Activity {
    /**
     * This is the same string as the expand modal's key.
     */
    public static final String INTERSTITIAL_AD_UNIT_ID_KEY = "ad_unit_id_key";
    public RelativeLayout contentLayout = null;
    public VisxAdViewContainer adContainer;
    public VisxAdViewContainer.ModalViewCallback modalCallback;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String adUnitId) {
        Intent intent = new Intent(context, VisxInterstitialActivity.class);
        intent.putExtra(INTERSTITIAL_AD_UNIT_ID_KEY, adUnitId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so a missing id still leads to the lookup below.
        String adUnitId = getIntent().getExtras().getString(INTERSTITIAL_AD_UNIT_ID_KEY);
        if (adUnitId == null) {
            Log.d("VISX_SDK", "VisxInterstitialActivity onCreate failed. AdUnitId is null");
            finish();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.modalCallback = () -> closeModal();
        // remove gives this activity sole hold of the container, so the same ad cannot open twice.
        this.adContainer = VisxAdSDKManager.interstitialContainers.remove(adUnitId);
        if (this.adContainer != null) {
            // A container without children is treated as an ad already consumed and is closed
            // instead of shown.
            if (this.adContainer.getChildAt(0) != null) {
                this.adContainer.setModalViewCallback(this.modalCallback);
                this.contentLayout = new RelativeLayout(this);
                this.contentLayout.addView(this.adContainer);
                this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                setContentView(this.contentLayout);
                WindowInsetsController controller = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    controller = getWindow().getInsetsController();
                }
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                }
                // Returning here skips the closeModal call that serves the empty and missing
                // cases.
                return;
            }
            Log.d("VISX_SDK", "Visx Interstitial failed. The ad is already consumed");
            closeModal();
            return;
        }
        Log.d("VISX_SDK", "Visx AdViewContainer in Interstitial is null. Closing Interstitial Modal");
        closeModal();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key ends the ad like the close region, so the host is told the same way.
        AdActionTracker tracker = this.adContainer != null && this.adContainer.callback instanceof AdViewCallback
                ? ((AdViewCallback) this.adContainer.callback).sdkManager.adActionTracker : null;
        if (tracker != null) {
            // The will-be-closed notice goes out before closeModal destroys the container, and the
            // closed notice after, so the two bracket the teardown.
            tracker.onInterstitialWillBeClosed();
        }
        closeModal();
        if (tracker != null) {
            tracker.onInterstitialClosed();
        }
    }

    /**
     * Unlike the expand modal, the container is destroyed here rather than handed back to a
     * wrapper.
     */
    public final void closeModal() {
        if (this.adContainer != null) {
            // A finished modal is not closed again by a later notifyModalClosed.
            this.adContainer.setModalViewCallback(null);
            this.adContainer.onDestroy();
        }
        if (this.contentLayout != null) {
            this.contentLayout.removeAllViews();
        }
        finish();
    }
}
