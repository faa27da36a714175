/*
 * Covers every path by which a user leaves the ad. These are bridge calls that open a browser or
 * an in-app landing page, an optional exit confirmation alert, and link clicks in the creative
 * that the WebView client routes by scheme. Further paths are listed landing-page URLs caught on
 * resource load and video playback. Each leave is read as the next activity the host activity
 * started. load clears host events after loading, so only the events caused by leaving are
 * counted.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quanorel.sdk.CustomWebViewClient;
import com.quanorel.sdk.LandingPageWebViewClient;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.view.VisxLandingPageModal;
import com.zendelia.visx.sdk.view.category.IdleAdActionTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeavingTheAdTest {

    private AdTestHost host;
    private final List<String> adEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        host.server.register("l", "<html><body><a href=\"https://example.com\">go</a></body></html>", null, null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Loads the link creative and records each onLandingPageOpened callback with its
     * external-browser flag.
     */
    private VisxAdSDKManager load() {
        VisxAdSDKManager manager = host.load("l", AdSize.SMARTPHONE_320x50);
        manager.setAdActionTracker(new IdleAdActionTracker() {
            @Override
            public void onLandingPageOpened(boolean inExternalBrowser) {
                adEvents.add("landingPageOpened:" + inExternalBrowser);
            }
        });
        host.events.clear();
        return manager;
    }

    private Intent nextStarted() {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void openInBrowserLeavesAfterTheExitAlertIsAccepted() {
        VisxAdSDKManager manager = load();

        // The URL-encoded argument is decoded before it becomes the ACTION_VIEW data.
        manager.javaScriptBridge.openInBrowser("https%3A%2F%2Fexample.com%2Fa%3Fb%3Dc");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/a?b=c"), intent.getData());
        assertEquals(List.of("clicked", "leftApplication"), host.events);
        assertEquals(List.of("landingPageOpened:true"), adEvents);

        // Turns on the exit confirmation alert with a title, a message and two button labels.
        manager.javaScriptBridge.setExitApplicationAlertData("true", "Leave?", "Open the page?", "No", "Yes");
        manager.javaScriptBridge.open("https://example.com/b");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Declining starts nothing, yet the attempt is still counted as "clicked".
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());

        manager.javaScriptBridge.open("https://example.com/b");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://example.com/b"), nextStarted().getData());
        // Each open attempt adds "clicked", and only the accepted ones add "leftApplication".
        assertEquals(List.of("clicked", "leftApplication", "clicked", "clicked", "leftApplication"), host.events);
    }

    @Test
    public void openInAppViewShowsTheLandingPageWithItsButtons() {
        VisxAdSDKManager manager = load();

        // A plain http URL is not opened in the app view: nothing is started.
        manager.javaScriptBridge.openInAppView("http://example.com/plain");
        assertNull(nextStarted());

        // A scheme-relative URL is loaded over https, as the loaded-URL assertion below shows.
        manager.javaScriptBridge.openInAppView("//example.com/landing");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStarted();
        // Opening the landing page collapses the ad's container wrapper to height 0.
        assertEquals(0, manager.containerWrapper.getLayoutParams().height);
        VisxLandingPageModal modal = Robolectric.buildActivity(VisxLandingPageModal.class, intent).setup().get();
        ShadowWebView page = shadowOf(modal.webView);
        assertEquals("https://example.com/landing", page.getLastLoadedUrl());
        assertTrue(page.getWebViewClient() instanceof LandingPageWebViewClient);

        // Progress 40 is shown on the bar, and at 95 the bar is hidden.
        page.getWebChromeClient().onProgressChanged(modal.webView, 40);
        assertEquals(40, modal.progressBar.getProgress());
        page.getWebChromeClient().onProgressChanged(modal.webView, 95);
        assertEquals(View.GONE, modal.progressBar.getVisibility());

        // Two history entries make both back and forward possible, so each button's action is
        // recorded.
        page.pushEntryToHistory("https://example.com/landing");
        page.pushEntryToHistory("https://example.com/next");
        // The third child of the root layout is the bar with four image buttons. Clicking all of
        // them gives one back, one forward and one reload, and finishes the modal.
        LinearLayout bar = (LinearLayout) modal.rootLayout.getChildAt(2);
        for (int i = 0; i < 4; i++) {
            assertNotNull(((ImageButton) bar.getChildAt(i)).getDrawable());
            bar.getChildAt(i).performClick();
        }
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        assertEquals(1, page.getReloadInvocations());
        assertTrue(modal.isFinishing());
    }

    @Test
    public void linkClicksInTheCreativeLeaveByScheme() {
        VisxAdSDKManager manager = load();
        WebView adView = manager.adView;
        CustomWebViewClient client = (CustomWebViewClient) shadowOf(adView).getWebViewClient();

        // A handled link returns true; an https link starts a view intent and collapses the
        // wrapper.
        assertTrue(client.shouldOverrideUrlLoading(adView, "https://example.com/click"));
        assertEquals(Uri.parse("https://example.com/click"), nextStarted().getData());
        assertEquals(0, manager.containerWrapper.getLayoutParams().height);

        // A tel link opens the dialer instead of calling directly.
        assertTrue(client.shouldOverrideUrlLoading(adView, "tel:12345"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

        // This device has no telephony, so the sms link is swallowed.
        assertTrue(client.shouldOverrideUrlLoading(adView, "sms:12345?body=Hi%20there"));
        assertNull(nextStarted());
        // Once "sms" is marked supported, the link starts with the query stripped from its data,
        // and the decoded body goes into the "sms_body" extra.
        manager.featureSupport.put("sms", true);
        assertTrue(client.shouldOverrideUrlLoading(adView, "sms:12345?body=Hi%20there"));
        Intent sms = nextStarted();
        assertEquals(Uri.parse("sms:12345"), sms.getData());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));

        // about:blank is not overridden, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(adView, "about:blank"));

        // Of the resources loaded, only those matching a listed landing-page URL are opened; the
        // scheme-less entry is opened over http.
        manager.mraidBridge.setLandingPageURLs("https://example.com/other|example.com/landing");
        client.onLoadResource(adView, "https://example.com/image.png");
        assertNull(nextStarted());
        client.onLoadResource(adView, "example.com/landing");
        assertEquals(Uri.parse("http://example.com/landing"), nextStarted().getData());

        manager.javaScriptBridge.playVideo("https://example.com/video.mp4");
        Intent video = nextStarted();
        assertEquals("video/*", video.getType());
        assertEquals(Uri.parse("https://example.com/video.mp4"), video.getData());
        // On a device with no video player the call ends quietly instead of crashing the app.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        AdTestHost.onBridgeThread(() -> manager.javaScriptBridge.playVideo("https://example.com/video.mp4"));
        assertNull(nextStarted());
    }

    @Test
    public void smsIsSupportedWhenTheDeviceHasTelephony() {
        // The telephony feature must be set before the manager is built, because feature support
        // is filled in at build time.
        shadowOf(host.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        VisxAdSDKManager manager = host.build(host.server.url("l"), AdSize.SMARTPHONE_320x50);
        assertSame(Boolean.TRUE, manager.featureSupport.get("sms"));
    }
}
