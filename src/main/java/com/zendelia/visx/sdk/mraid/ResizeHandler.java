package com.zendelia.visx.sdk.mraid;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.R;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.VisxContainerWrapperView;

/**
 * Moves the ad container from its wrapper into a full-window overlay on the decor view, and back
 * again on close.
 */
public class ResizeHandler {

    public final VisxAdSDKManager mVisxAdManager;
    public final VisxAdView mVisxAdView;
    public final VisxAdViewContainer mVisxAdViewContainer;
    public final VisxContainerWrapperView mVisxContainerWrapperView;

    public RelativeLayout overlay; //container for resized views
    public ViewGroup rootView;

    // Tells whether the ad was resized or not
    public boolean resized = false;

    public MraidProperties.ResizeProperties resizeProperties;

    // resize width/height
    public int resizeWidth;
    public int resizeHeight;

    public int offsetX;
    public int offsetY;
    public final int[] location = {0, 0};

    // Position of the resized container
    public int x;
    public int y;

    /**
     * Used as the overlay's top margin and also subtracted from y, so the container lands at
     * screen y. For example, y=200 with offset 60 gives setY(140) inside an overlay starting at
     * 60.
     */
    public int statusBarOffset = 0;

    public int screenWidth;
    public int screenHeight;
    public int screenTop;

    public ResizeHandler(final VisxAdSDKManager adManager, final VisxAdView view, final MraidProperties.ResizeProperties resizeProperties, final VisxAdViewContainer visxAdViewContainer, final VisxContainerWrapperView visxContainerWrapperView) {
        this.mVisxAdManager = adManager;
        this.mVisxAdView = view;
        this.mVisxAdViewContainer = visxAdViewContainer;
        this.mVisxContainerWrapperView = visxContainerWrapperView;

        this.resizeProperties = resizeProperties;
    }

    /**
     * Resets the position of the original WebView
     */
    private void resetAfterResize() {
        mVisxAdManager.orientationHandler.restoreOrientation();

        mVisxAdManager.setCloseRegionActive(false);

        //Remove the container from the overlay view
        overlay.removeView(mVisxAdViewContainer);
        //Remove the overlay from the root view
        rootView.removeView(overlay);

        // Size and position are reset, and children removed (including the close button), before
        // the view is re-added; the container wraps the ad again, as before the resize.
        mVisxAdViewContainer.updateSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mVisxAdViewContainer.removeAllViews();

        mVisxAdViewContainer.setY(0);
        mVisxAdViewContainer.setX(0);

        mVisxAdViewContainer.addView(mVisxAdView);
        // Requires that applyResize removed the container from the wrapper.
        mVisxContainerWrapperView.addContainer(mVisxAdViewContainer);
        mVisxAdManager.applyLayoutSize();

        mVisxAdView.setState(MraidProperties.State.DEFAULT);
        mVisxAdManager.mraidState = MraidProperties.State.DEFAULT;

        mVisxAdManager.adActionTracker.onResizedAdClosed();

        // Reset needs overlay and rootView from a previous applyResize.
        resized = false;
    }

    /**
     * Do the actual resize of the webview
     */
    private void applyResize() {
        // The first resize builds the overlay and detaches the container. Later resizes only move
        // and resize it.
        if (!resized) {
            //prepare and add views to the root
            rootView = (ViewGroup) ((Activity) mVisxAdManager.context).getWindow().getDecorView();
            overlay = new RelativeLayout(mVisxAdManager.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is applied only when the visible frame does not start at 0.
            if (hasStatusBarOffset()) {
                params.setMargins(0, statusBarOffset, 0,0);
            }
            overlay.setLayoutParams(params);
            rootView.addView(overlay);

            mVisxContainerWrapperView.removeView(mVisxAdViewContainer);
        }
        mVisxAdViewContainer.setX(x);
        mVisxAdViewContainer.setY(y-statusBarOffset);
        // resizeWidth and resizeHeight are passed to updateSize and the ad view unchanged.
        mVisxAdViewContainer.updateSize(resizeWidth, resizeHeight);
        mVisxAdView.resizeView(resizeWidth, resizeHeight);

        //append added views to root
        if (!resized) {
            // The close button is added once per resize session.
            overlay.addView(mVisxAdViewContainer);
            mVisxAdViewContainer.addView(createCloseButton());
        }

        resized = true;
    }


    public boolean hasStatusBarOffset() {
        Rect r = new Rect();
        ((Activity)mVisxAdManager.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return (r.top != 0);
    }

    /**
     * Close the resized container (Screen overlay)
     */
    public void closeResize() {
        Activity activity = (Activity) mVisxAdManager.context;

        // The close button and ExpandHandler both end the resize through here.
        activity.runOnUiThread(this::resetAfterResize);

    }


    /**
     * Applies the resize on the UI thread
     */
    public final void resize() {
        Activity activity = (Activity) mVisxAdManager.context;

        activity.runOnUiThread(this::applyResize);

    }

    public final Button createCloseButton() {
        Button closeButton = new Button(mVisxAdManager.context);
        closeButton.setText("");
        closeButton.setBackground(mVisxAdManager.context.getDrawable(R.drawable.ic_grey_close));
        closeButton.setOnClickListener(view -> closeResize());

        final float density = mVisxAdManager.getDensity();
        // 30 dp converted to pixels and truncated. For example, density 2.75 gives 82.5, so the
        // size is 82 px.
        final int size = (int) (30.0f * density);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        int id = mVisxAdView.getId();
        //Top right corner
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, id);
        // Together with ALIGN_TOP, this pins the button to the ad view's top-right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
        closeButton.setLayoutParams(layoutParams);
        return closeButton;

    }
}
