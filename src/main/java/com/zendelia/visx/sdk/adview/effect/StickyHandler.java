/*
 * Moves the ad container out of its usual wrapper into a full-width RelativeLayout added to the
 * activity's decor view, so the ad stays fixed over the screen. The layout's top and height come
 * from the anchor view if the SDK manager has one, or from the decor view minus the area below the
 * visible display frame. A global layout listener keeps the container a fixed dp distance above
 * the layout's bottom. showOnUiThread posts the attach step to the UI thread, and the close button
 * added there removes the listener and asks the SDK manager to clear its ad views. The manager's
 * context must be an Activity, since it is cast to one.
 */
package com.zendelia.visx.sdk.adview.effect;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.R;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.VisxContainerWrapperView;

public class StickyHandler {

    public final VisxAdSDKManager sdkManager;
    public final VisxAdView adView;
    public final VisxContainerWrapperView containerWrapper;
    public final VisxAdViewContainer adViewContainer;
    /**
     * Null until attachToWindow runs. The close button's handler relies on it, which holds because
     * the button is only created inside attachToWindow.
     */
    public RelativeLayout stickyLayout;
    public ViewGroup decorView;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * In dp; the listener multiplies it by the manager's density to get pixels.
     */
    public int stickyOffset;

    /**
     * The container and wrapper are read from the manager once, here. getAdContainer must return a
     * VisxContainerWrapperView, or the cast throws ClassCastException.
     */
    public StickyHandler(VisxAdSDKManager adSDKManager, VisxAdView adView, int stickyOffset) {
        this.sdkManager = adSDKManager;
        this.adView = adView;
        adViewContainer = adSDKManager.getVisxAdViewContainer();
        containerWrapper = (VisxContainerWrapperView) adSDKManager.getAdContainer();
        this.stickyOffset = stickyOffset;
    }

    private void onCloseClick(View v) {
        // Removing the listener first stops further repositioning of the container before the
        // manager clears the ad views.
        stickyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        sdkManager.clearAdViews();
    }

    /**
     * Changes the view hierarchy, so it must run on the UI thread, which is why it is reached
     * through showOnUiThread.
     */
    private void attachToWindow() {
        decorView = (ViewGroup) ((Activity) sdkManager.context).getWindow().getDecorView();
        stickyLayout = new RelativeLayout(sdkManager.context);

        int height = 0;
        int[] location = new int[2];
        View anchorView = sdkManager.anchorView;
        if (anchorView != null) {
            height = anchorView.getHeight();
            anchorView.getLocationInWindow(location);
        } else {
            height = decorView.getHeight();
            Activity activity = (Activity) sdkManager.context;
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            DisplayMetrics realMetrics = new DisplayMetrics();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            // Leave out the screen area below the visible display frame
            height = height - (realMetrics.heightPixels - (rectangle.top + rectangle.height()));
            decorView.getLocationInWindow(location);
        }

        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        stickyLayout.setLayoutParams(params);

        decorView.addView(stickyLayout);
        containerWrapper.removeView(adViewContainer);

        // Puts the layout's top at the window y of the anchor view, or of the decor view when
        // there is no anchor.
        stickyLayout.setY(location[1]);

        // Runs on every layout pass, until the close button removes it, and keeps the container's
        // top stickyOffset dp above the layout's bottom. At height 2000, offset 50 and density 3,
        // y is 1850.
        layoutListener = () -> adViewContainer.setY(stickyLayout.getMeasuredHeight() - stickyOffset * sdkManager.getDensity());
        stickyLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The container may still have another parent. addView throws IllegalStateException for a
        // child that already has one, so it is detached first.
        if (adViewContainer.getParent() != null) {
            ViewGroup componentViewParent = (ViewGroup) adViewContainer.getParent();
            componentViewParent.removeView(adViewContainer);
        }
        stickyLayout.addView(adViewContainer);
        // A new close button is created on each call, so every attach gets its own button.
        adViewContainer.addView(createCloseButton());

    }

    public final void showOnUiThread() {
        ((Activity) sdkManager.context).runOnUiThread(this::attachToWindow);
    }

    public final Button createCloseButton() {
        Button closeButton = new Button(sdkManager.context);
        closeButton.setText("");
        closeButton.setBackground(sdkManager.context.getDrawable(R.drawable.ic_grey_close));
        closeButton.setOnClickListener(this::onCloseClick);

        // 30 dp square; at density 3 this is 90 px.
        int buttonSize = (int) (30 * sdkManager.getDensity());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // These rules place the button at the top-right corner of the view whose id matches
        // adView's id.
        params.addRule(RelativeLayout.ALIGN_TOP, adView.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, adView.getId());
        closeButton.setLayoutParams(params);

        return closeButton;
    }
}
