package com.zendelia.visx.sdk.mraid;

import android.app.Activity;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.adview.VisxContainerWrapperView;

public final class CloseHandler {

    /**
     * Close self on UIThread
     * @param adManager VisxAdSDKManager
     * @param view VisxAdView
     * @param containerWrapper VisxContainerWrapperView
     */
    public static void closeOnUiThread(final VisxAdSDKManager adManager, final VisxAdView view, final VisxContainerWrapperView containerWrapper) {
        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) adManager.context;

        activity.runOnUiThread(() -> CloseHandler.close(adManager, view, containerWrapper));
    }

    /**
     * Close view
     *
     * @param adManager VisxAdSDKManager
     * @param view VisxAdView
     * @param containerWrapper VisxContainerWrapperView
     */
    public static void close(final VisxAdSDKManager adManager, final VisxAdView view, final VisxContainerWrapperView containerWrapper) {
        // Manager and view are both set to HIDDEN before the container shrinks to 0x0, so close
        // hides the ad rather than removing it.
        adManager.mraidState = MraidProperties.State.HIDDEN;

        view.setState(MraidProperties.State.HIDDEN);

        containerWrapper.resizeView(0, 0);

        // Only interstitials report their modal as closed here.
        if (adManager.interstitial) {
            adManager.notifyModalClosed();
        }
    }

}
