/*
 * A transparent RelativeLayout that holds a close ImageButton, placed at one corner of an anchor
 * view and sized against its container. Callers set closeButtonPosition, adPosition, anchorId,
 * marginsEnabled and density, then call updateLayoutParams to turn them into RelativeLayout rules.
 * setCloseRegionSize afterwards resizes those same params. Visibility has two levels: the region
 * is VISIBLE or GONE, and the button is VISIBLE or INVISIBLE. An active region with a hidden
 * button still takes taps, because the click listener is set on both.
 */
package com.zendelia.visx.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;

public class CloseEventRegion extends RelativeLayout {

    public ImageButton closeButton;
    public EnhancedMraidProperties.CloseButtonPosition closeButtonPosition;
    public int anchorId;
    public EnhancedMraidProperties.AdPosition adPosition;
    public boolean marginsEnabled;
    public float density;

    /**
     * Starts with a 30x30 region and an invisible button; the region itself keeps the default
     * visible state.
     */
    public CloseEventRegion(Context context) {
        super(context);

        closeButton = new ImageButton(context);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setVisibility(View.INVISIBLE);
        addView(closeButton);

        // These 30 are raw pixels, not scaled by density as in setCloseRegionSize.
        LayoutParams params = new LayoutParams(30, 30);
        setLayoutParams(params);
    }

    /**
     * Showing the button also activates the region and raises it above its siblings. Hiding
     * affects only the button, so an active region keeps taking taps.
     */
    public void setCloseButtonVisible(boolean isVisible) {
        if (isVisible) {
            setCloseRegionActive(true);
            closeButton.setVisibility(View.VISIBLE);
            this.bringToFront();
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the region takes no space and gets no touches.
     */
    public void setCloseRegionActive(boolean isVisible) {
        this.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the layout params, which resets the size to 30x30 pixels. Call this before
     * setCloseRegionSize, or a computed size is lost.
     */
    public void updateLayoutParams() {
        // Until both positions are set, the current params stay unchanged.
        if ((closeButtonPosition == null) || (adPosition == null)) {
            return;
        }

        LayoutParams btnParams = new LayoutParams(30, 30);

        if (closeButtonPosition == EnhancedMraidProperties.CloseButtonPosition.TOP_RIGHT) {
            btnParams.addRule(ALIGN_RIGHT, anchorId);
            btnParams.addRule(ALIGN_TOP, anchorId);
        } else if (closeButtonPosition == EnhancedMraidProperties.CloseButtonPosition.TOP_LEFT) {
            btnParams.addRule(ALIGN_TOP, anchorId);
            btnParams.addRule(ALIGN_LEFT, anchorId);
        } else if (closeButtonPosition == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_LEFT) {
            btnParams.addRule(ALIGN_BOTTOM, anchorId);
            btnParams.addRule(ALIGN_LEFT, anchorId);
        } else {
            // Covers BOTTOM_RIGHT and any other value.
            btnParams.addRule(ALIGN_BOTTOM, anchorId);
            btnParams.addRule(ALIGN_RIGHT, anchorId);
        }

        // A 15dp margin is added only when the button's corner is on the far side from the ad
        // edge. For example, TOP_RIGHT with the ad at BOTTOM at density 2.0 gives topMargin 30px;
        // every other combination gets no margin.
        if (this.marginsEnabled) {
            if ((closeButtonPosition == EnhancedMraidProperties.CloseButtonPosition.TOP_RIGHT || closeButtonPosition == EnhancedMraidProperties.CloseButtonPosition.TOP_LEFT)
                    && (adPosition == EnhancedMraidProperties.AdPosition.BOTTOM)) {
                btnParams.topMargin = (int) (15 * density);
            } else if ((closeButtonPosition == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_LEFT || closeButtonPosition == EnhancedMraidProperties.CloseButtonPosition.BOTTOM_RIGHT)
                    && (adPosition == EnhancedMraidProperties.AdPosition.TOP)) {
                btnParams.bottomMargin = (int) (15 * density);
            }
        }

        setLayoutParams(btnParams);
    }

    /**
     * Setting the listener on both means a tap on the button or on the rest of the region fires
     * the same action.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    /**
     * Takes 30dp, capped at the container height minus 15dp. At density 3 and containerHeight 100:
     * default 90, max 55, so 55. With containerHeight 200: max 155, so 90 stays. The params are
     * edited in place without setLayoutParams, so the change shows on the next layout pass.
     */
    public void setCloseRegionSize(int containerHeight, float displayDensity) {
        int closeRegionDefaultSize = (int) (30 * displayDensity);
        int closeRegionMaxSize = (int) (containerHeight - 15 * displayDensity);

        int selectedCloseRegionSize = closeRegionDefaultSize;

        if (closeRegionDefaultSize > closeRegionMaxSize) {
            selectedCloseRegionSize = closeRegionMaxSize;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = selectedCloseRegionSize;
        params.width = selectedCloseRegionSize;
    }

}
