/*
 * Loads an interstitial through AdTestHost, opens it in VisxInterstitialActivity, then drives the
 * two JavaScript interfaces the ad WebView registers as "add_bridge" and "add_bridge2" directly
 * from Java. Every layout-changing call is followed by idling the main looper, so the assertions
 * read the layout only after queued main-thread work has run. The one manager and its container
 * are shared by all steps. Later checks therefore depend on the state earlier steps left behind,
 * such as placementHeight being 1 and the URL list being set.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.quanorel.sdk.LegacyEnhancedJsBridge;
import com.quanorel.sdk.MraidJavaScriptInterface;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.view.VisxInterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTestHost.RecordingWebView.class)
public class EnhancedBridgeTest {

    @Test
    public void theEnhancedBridgesChangeTheLayoutAndAnswer() throws Exception {
        try (AdTestHost host = new AdTestHost()) {
            host.server.register("e", "<html><body><video></video></body></html>", null, null);
            VisxAdSDKManager manager = host.load("e", AdSize.INTERSTITIAL_320x480);
            manager.showModalInterstitial();
            // Builds the modal activity from the intent that showModalInterstitial started, so the
            // ad container is placed inside the activity before any bridge call changes its
            // layout.
            Robolectric.buildActivity(VisxInterstitialActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup();
            LegacyEnhancedJsBridge legacy = (LegacyEnhancedJsBridge) shadowOf(manager.adView).getJavascriptInterface("add_bridge");
            MraidJavaScriptInterface enhanced = (MraidJavaScriptInterface) shadowOf(manager.adView).getJavascriptInterface("add_bridge2");
            DisplayMetrics metrics = host.activity.getResources().getDisplayMetrics();
            // Captured before any expansion; its width and height are the baseline that each reset
            // must restore.
            ViewGroup.LayoutParams container = manager.adViewContainer.getLayoutParams();

            // Each pair is expand then reset on one bridge, and the same assertions run for both,
            // so the legacy and the enhanced bridge must resize the views identically.
            for (Runnable[] expandAndReset : List.of(
                    new Runnable[] {legacy::expandExpandableVideo, legacy::resetExpandableVideo},
                    new Runnable[] {enhanced::expandExpandableVideo, enhanced::resetExpandableVideo})) {
                expandAndReset[0].run();
                shadowOf(Looper.getMainLooper()).idle();
                // Expanded, the container spans the screen width and the ad view the screen
                // height, in pixels from the activity's display metrics.
                assertEquals(metrics.widthPixels, manager.adViewContainer.getLayoutParams().width);
                assertEquals(metrics.heightPixels, manager.adView.getLayoutParams().height);
                expandAndReset[1].run();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(container.width, manager.adViewContainer.getLayoutParams().width);
                assertEquals(container.height, manager.adViewContainer.getLayoutParams().height);
            }
            // Resetting also evaluates a script that calls the page's close function only if one
            // is defined.
            assertTrue(AdTestHost.scripts(manager.adView).contains("if(close){ close(); }"));

            // Only a placement of width or height 1 goes full screen.
            enhanced.expandToFullscreen();
            shadowOf(Looper.getMainLooper()).idle();
            // The placement is still 320x480 here, so the enhanced call leaves the container width
            // at its baseline.
            assertEquals(container.width, manager.adViewContainer.getLayoutParams().width);
            // With placementHeight 1, the legacy call expands: the container wraps its content and
            // the ad view takes the full screen width.
            manager.placementHeight = 1;
            legacy.expandToFullscreen();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, manager.adViewContainer.getLayoutParams().width);
            assertEquals(metrics.widthPixels, manager.adView.getLayoutParams().width);

            // The pipe-separated argument is split into landingPageUrls in its original order.
            legacy.setLandingPageURLs("a.example|b.example");
            assertEquals(List.of("a.example", "b.example"), manager.landingPageUrls);
            enhanced.startVideoPlayback();
            assertTrue(AdTestHost.scripts(manager.adView).stream().anyMatch(s -> s.contains("vid.play()")));
            // Both bridges answer installed-app queries: the host activity's own package counts as
            // installed and an unknown package name does not.
            for (InstalledAppQuery check : List.<InstalledAppQuery>of(
                    legacy::isAppInstalled, enhanced::isAppInstalled)) {
                assertTrue(check.isAppInstalled(host.activity.getPackageName()));
                assertFalse(check.isAppInstalled("no.such.app"));
            }
            assertEquals(Build.VERSION.SDK_INT, enhanced.getAndroidAPILevel());
            assertEquals(manager.getSdKVersion(), legacy.getSdkVersion());
            assertEquals(manager.getSdKVersion(), enhanced.getSdkVersion());
        }
    }

    /**
     * Lets method references from both bridge classes share one loop, since they have no common
     * interface here.
     */
    private interface InstalledAppQuery {
        boolean isAppInstalled(String packageName);
    }
}
