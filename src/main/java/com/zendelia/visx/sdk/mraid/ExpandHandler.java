/*
 * Moves an MRAID ad into and out of the expanded state. expandAfterResize first undoes an active
 * resize and then runs expand on the UI thread. expand marks the ad EXPANDED, caches its container
 * in VisxAdSDKManager.containerCache under the ad unit id, and starts VisxExpandAdModalActivity
 * with that id. collapse returns the state to DEFAULT and notifies that the modal closed.
 * expandAfterResize and collapse cast adManager.context to Activity, so it must be one.
 */
package com.zendelia.visx.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.OrientationPropertyHandler;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.view.VisxExpandAdModalActivity;

public final class ExpandHandler {

    public static void expandAfterResize(final VisxAdSDKManager adManager, final VisxAdView view, final ResizeHandler resizeHandler) {
        // closeResize hands the reset to the UI thread before expand is handed over, so the
        // container is back in its wrapper and in DEFAULT state before expanding starts.
        if (null != resizeHandler && resizeHandler.resized) {
            resizeHandler.closeResize();
        }

        final Activity activity = (Activity) adManager.context;

        activity.runOnUiThread(() -> expand(adManager, view));
    }

    /**
     * Expands the current MRAID view to occupy full screen.
     */
    public static void expand(final VisxAdSDKManager adManager, final VisxAdView view) {
        // Without a container or a view nothing happens, and the state is left as it was.
        if (null != adManager.getVisxAdViewContainer() && null != view) {
            RelativeLayout expLayout = adManager.getVisxAdViewContainer();
            expLayout.getLayoutParams().width= RelativeLayout.LayoutParams.WRAP_CONTENT;
            expLayout.getLayoutParams().height= RelativeLayout.LayoutParams.WRAP_CONTENT;

            expLayout.bringToFront();

            view.setClickable(true);
            view.setLongClickable(true);

            final OrientationPropertyHandler orientationHandler = adManager.orientationHandler;

            orientationHandler.applyOrientation();
            // OrientationPropertyHandler.restoreOrientation clears this flag again when the ad
            // closes.
            orientationHandler.orientationChanged = true;
            adManager.setCloseRegionActive(true);

            view.setState(MraidProperties.State.EXPANDED);
            adManager.mraidState = MraidProperties.State.EXPANDED;
            // An expanded ad fills the displayed root area.
            adManager.resizeForPlacement();

            // cache the content for the modal activity
            VisxAdSDKManager.containerCache.put(adManager.adUnitId, adManager.adViewContainer);

            final Context context = adManager.context;
            final Intent intent = VisxExpandAdModalActivity.createIntent(context, adManager.adUnitId);

            try {
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0); //disable transition animation

            } catch (Exception e) {
                // A failed start is only logged; the state changes made above stay in place.
                Log.d("VISX_SDK", "VisxExpandAdModalActivity start failed. ", e);
            }

        }
    }

    /**
     * Collapses a MRAID view that was expanded.
     */
    public static void collapse(final VisxAdSDKManager adManager, final VisxAdView view) {
        if (view != null) {
            // The viewable thread is stopped on the caller's thread; the state reset is posted to
            // the UI thread.
            view.stopViewableThread();

            final Activity activity = (Activity) adManager.context;
            activity.runOnUiThread(() -> {
                view.setState(MraidProperties.State.DEFAULT);
                adManager.mraidState = MraidProperties.State.DEFAULT;
                adManager.setCloseRegionActive(false);

                adManager.notifyModalClosed();
            });

        }
    }

}
