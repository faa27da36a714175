/*
 * Opens an ad's landing page in an external browser, either right away or after the user accepts a
 * confirmation dialog. openInBrowserWithAlert reports the click first. When alert data is present,
 * it shows a dialog whose positive button calls openLandingPage; otherwise it runs the same
 * sequence inline. That sequence reports that the user left the application, decodes and parses
 * the URL, and starts an ACTION_VIEW activity. It then closes the modal for interstitial or
 * expanded ads.
 */
package com.zendelia.visx.sdk.mraid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.util.Util;
import com.zendelia.visx.sdk.view.category.ActionTracker;
import com.zendelia.visx.sdk.view.category.AdActionTracker;

public final class BrowserHandler {

    /**
     * Opens the landing page in the browser, asking the user first if alert data is given
     * @param adManager VisxAdManager
     * @param actionTracker ActionTracker
     * @param alertData AlertData
     * @param adActionTracker AdActionTracker
     * @param url String
     */
    @SuppressWarnings("ConstantConditions")
    public static void openInBrowserWithAlert(final VisxAdSDKManager adManager, final ActionTracker actionTracker, final EnhancedMraidProperties.AlertData alertData, final AdActionTracker adActionTracker, final String url) {
        // The click is recorded before any dialog appears, so it counts even when the user then
        // declines.
        actionTracker.onAdClicked();

        final Context context = adManager.context;

        if (alertData != null) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

            dialog.setTitle(alertData.title);
            dialog.setMessage(alertData.message);

            dialog.setPositiveButton(alertData.positiveText, (d, which) -> BrowserHandler.openLandingPage(adManager, adActionTracker, actionTracker, url, context, d, which));

            // Declining only dismisses the dialog; no leave-application or landing-page event is
            // reported.
            dialog.setNegativeButton(alertData.negativeText, (d, which) -> d.dismiss());

            dialog.show();
        }
        else {
            // Interstitial listeners hear that the ad will close before the browser is started.
            if (adManager.interstitial) {
                adActionTracker.onInterstitialWillBeClosed();
            }
            actionTracker.onAdLeftApplication();

            adManager.adActionTracker.onLandingPageOpened(true);

            final String decodedURL = Util.urlDecode(url);

            final Uri uri = Uri.parse(decodedURL);

            final Intent intentWeb = new Intent(Intent.ACTION_VIEW, uri);

            context.startActivity(intentWeb);

            // An interstitial or expanded ad sits in a modal, which is closed once the browser
            // activity has been started; in any other state the ad is left as it is.
            if (adManager.interstitial || adManager.mraidState.equals(MraidProperties.State.EXPANDED)) {

                adManager.notifyModalClosed();
            }
        }
    }

    public static void openLandingPage(final VisxAdSDKManager adManager, final AdActionTracker adActionTracker, final ActionTracker actionTracker, final String url, final Context context, final DialogInterface d, int which) {
        if (adManager.interstitial) {
            adActionTracker.onInterstitialWillBeClosed();
        }
        actionTracker.onAdLeftApplication();

        adActionTracker.onLandingPageOpened(true);

        final String decodedURL = Util.urlDecode(url);

        final Uri uri = Uri.parse(decodedURL);

        final Intent intentWeb = new Intent(Intent.ACTION_VIEW, uri);

        context.startActivity(intentWeb);

        if (adManager.interstitial || adManager.mraidState.equals(MraidProperties.State.EXPANDED)) {

            adManager.notifyModalClosed();
        }
    }

}
