/*
 * Robolectric tests of the VisxAd view as a layout would create it. Each test inflates the view
 * from attributes that point at ad unit "4" on the host's local server, takes the manager the view
 * built, and lets AdTestHost.finishPage finish that manager's page. It then checks where the ad
 * ends up. A fresh AdTestHost is made before every test and closed after it, so no ad unit or view
 * carries over between tests.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.AttributeSet;

import com.zendelia.visx.sdk.adview.VisxAd;
import com.zendelia.visx.sdk.view.VisxInterstitialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisxAdTest {

    private AdTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        host.server.register("4", "<html><body>from the view</body></html>", null, null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Only adSize and isInterstitial vary between tests. The view is added to the host's layout so
     * that it is attached, which the first test needs when it later removes the view.
     */
    private VisxAd inflate(String adSize, boolean interstitial) {
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adID, host.server.url("4"))
                .addAttribute(R.attr.adSize, adSize)
                .addAttribute(R.attr.appDomain, "example.com")
                .addAttribute(R.attr.isInterstitial, String.valueOf(interstitial))
                .addAttribute(R.attr.isFixedSize, "true")
                .build();
        VisxAd view = new VisxAd(host.activity, attributes);
        host.layout.addView(view);
        return view;
    }

    @Test
    public void theViewBuildsItsManagerFromItsAttributesAndAddsTheLoadedAd() {
        VisxAd view = inflate("320x50", false);
        VisxAdSDKManager manager = (VisxAdSDKManager) view.adManager;

        // The height comes from the part after the x, so "320x50" gives 50.
        assertEquals(Integer.valueOf(50), manager.placementHeight);
        assertEquals("example.com", manager.appDomain);
        assertTrue(!manager.inline);
        AdTestHost.finishPage(manager);
        // The container is added asynchronously, hence the wait. One child means the view holds
        // the loaded ad and nothing else.
        AdTestHost.waitUntil(() -> view.getChildCount() == 1);
        assertSame(manager.getAdContainer(), view.getChildAt(0));

        view.refresh();
        // After refresh the view still has exactly one child, so a new load replaces the container
        // instead of adding a second one.
        AdTestHost.waitUntil(() -> manager.adView != null && view.getChildCount() == 1);

        view.displayInterstitial(host.server.url("4"), "example.com");
        VisxAdSDKManager interstitial = (VisxAdSDKManager) view.interstitialManager;
        AdTestHost.finishPage(interstitial);
        // Finishing the interstitial manager's page starts an activity. Rebuilding that activity
        // from its intent shows that it displays the same container the manager holds.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertNotNull(intent);
        assertSame(interstitial.adViewContainer,
                Robolectric.buildActivity(VisxInterstitialActivity.class, intent).setup().get().adContainer);

        host.layout.removeView(view);
        // Detaching the view stops both its inline manager and its interstitial manager.
        assertTrue(manager.stopped && interstitial.stopped);
    }

    @Test
    public void anInterstitialViewShowsItsAdModally() {
        VisxAd view = inflate("", true);
        VisxAdSDKManager manager = (VisxAdSDKManager) view.adManager;
        AdTestHost.finishPage(manager);
        assertNotNull(shadowOf(host.activity).getNextStartedActivity());
        // An interstitial view shows its ad in the started activity and gets no child of its own.
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void aBadAdSizeGivesAnEmptyPlacement() {
        VisxAd view = inflate("320x", false);
        VisxAdSDKManager manager = (VisxAdSDKManager) view.adManager;
        // A height that can't be read gives placement height 0 and still leaves the manager ready.
        assertTrue(manager.ready);
        assertEquals(Integer.valueOf(0), manager.placementHeight);
    }
}
