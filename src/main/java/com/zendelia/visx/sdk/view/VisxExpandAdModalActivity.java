/*
 * Shows an ad container full screen over a translucent dark backdrop and then hands it back.
 * onCreate takes the container out of VisxAdSDKManager.containerCache by the ad unit id in the
 * intent. It detaches the container from its wrapper view, keeps that wrapper in containerWrapper,
 * and registers closeModal as the container's modal callback. A close button is placed on the
 * container. closeModal is reached from that button, from the back key or through the callback; it
 * clears the callback, calls onCloseExpandedAd and re-adds the container to the wrapper before
 * finishing.
 */
package com.zendelia.visx.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendelia.visx.sdk.R;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.VisxContainerWrapperView;

public class VisxExpandAdModalActivity extends Activity {
    /**
     * This is the same string as the interstitial activity's key.
     */
    public static final String EXPANDABLE_AD_UNIT_ID_KEY = "ad_unit_id_key";
    public VisxAdViewContainer adContainer;
    public Button closeButton;
    public VisxAdViewContainer.ModalViewCallback modalCallback;
    public RelativeLayout modalLayout;
    /**
     * This is the view the container sat in before the modal. closeModal puts the container back
     * only when it is set.
     */
    public VisxContainerWrapperView containerWrapper;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity,
     * such as the application.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String adUnitId) {
        Intent intent = new Intent(context, VisxExpandAdModalActivity.class);
        intent.putExtra(EXPANDABLE_AD_UNIT_ID_KEY, adUnitId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only marks the activity to finish and does not return from onCreate, so the
        // steps below still run when the id is missing.
        String adUnitId = getIntent().getExtras().getString(EXPANDABLE_AD_UNIT_ID_KEY);
        if (adUnitId == null) {
            Log.d("VISX_SDK", "VisxExpandAdModalActivity onCreate failed. AdUnitId is null");
            finish();
        }
        // Below API 30 the title and status bar are hidden with window flags. requestWindowFeature
        // must come before setContentView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.modalCallback = this::closeModal;
        // remove, not get, gives this activity sole hold of the container, so a second launch with
        // the same id finds nothing.
        this.adContainer = VisxAdSDKManager.containerCache.remove(adUnitId);
        if (this.adContainer != null) {
            this.adContainer.setModalViewCallback(this.modalCallback);
            this.modalLayout = new RelativeLayout(this);
            // A view can have only one parent, so the container is detached before addView. The
            // cast assumes its parent is a VisxContainerWrapperView.
            if (this.adContainer.getParent() != null) {
                this.containerWrapper = (VisxContainerWrapperView) this.adContainer.getParent();
                ((ViewGroup) this.adContainer.getParent()).removeView(this.adContainer);
            }
            this.modalLayout.addView(this.adContainer);
            this.modalLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Alpha 0x33 is 51/255, about 20% black, so the host screen shows through around the
            // ad.
            this.modalLayout.setBackgroundColor(Color.parseColor("#33000000"));
            setContentView(this.modalLayout);
            // From API 30 the status bar is hidden through the insets controller instead of the
            // flags above.
            WindowInsetsController controller = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                controller = getWindow().getInsetsController();
            }
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        }
        // This runs after setContentView, so the button joins a container that is already inside
        // modalLayout.
        addCloseButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeModal();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zero enter and exit animations make the modal vanish without a transition when it leaves
        // the screen.
        overridePendingTransition(0, 0);
    }

    public final void addCloseButton() {
        // Nothing to attach the close button to without an ad container
        if (this.adContainer == null) {
            return;
        }
        this.closeButton = new Button(this);
        this.closeButton.setText("");
        this.closeButton.setBackground(getDrawable(R.drawable.ic_grey_close));
        this.closeButton.setOnClickListener(view -> closeModal());
        this.adContainer.addView(this.closeButton);
        // This is 30 dp in pixels; at density 2.0 it gives 60 px per side.
        int buttonSize = (int) (getResources().getDisplayMetrics().density * 30.0f);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // The button is pinned to the top-right corner of child 0 by that child's id. Its size
        // params are applied only in this branch.
        if (this.adContainer.getChildAt(0) != null) {
            int id = this.adContainer.getChildAt(0).getId();
            lParams.addRule(RelativeLayout.ALIGN_TOP, id);
            lParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
            this.closeButton.setLayoutParams(lParams);
        }
    }

    /**
     * The callback is cleared before teardown. Emptying modalLayout frees the container of its
     * modal parent. Only when the container came from a wrapper is the close button removed and
     * the container re-added through addContainer. finish runs in every case.
     */
    public final void closeModal() {
        // A finished modal is not closed again by a later notifyModalClosed.
        if (this.adContainer != null) {
            this.adContainer.setModalViewCallback(null);
        }
        if (this.modalLayout != null) {
            this.modalLayout.removeAllViews();
        }
        if (this.containerWrapper != null && this.adContainer != null) {
            this.adContainer.onCloseExpandedAd();
            if (this.closeButton != null) {
                this.adContainer.removeView(this.closeButton);
            }
            // The parent is checked again so that addContainer never gets a view that is still
            // attached elsewhere.
            if (this.adContainer.getParent() != null) {
                ((ViewGroup) this.adContainer.getParent()).removeView(this.adContainer);
            }
            this.containerWrapper.addContainer(this.adContainer);
        }
        finish();
    }
}
