/*
 * Shows an interstitial through AdTestHost and VisxInterstitialActivity and checks every way it
 * can close. The close region, the creative's close call and the back key must each produce the
 * willBeClosed and closed callbacks in order, finish the activity, stop the manager and drop its
 * ad view. showInterstitial must run before startModal, because startModal builds the activity
 * from the intent that showInterstitial captured.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.view.VisxInterstitialActivity;
import com.zendelia.visx.sdk.view.category.IdleAdActionTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private AdTestHost host;
    /**
     * Filled by the tracker set in showInterstitial. JUnit creates a fresh instance for each test,
     * but within a test it must be cleared before a second round.
     */
    private final List<String> adEvents = new ArrayList<>();
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        host.server.register("9", "<html><body>interstitial</body></html>", null, null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Clears host events, loads ad "9" as an interstitial, and attaches a tracker that records
     * only the two close callbacks. It then shows the interstitial and keeps the intent the host
     * activity started.
     */
    private VisxAdSDKManager showInterstitial() {
        host.events.clear();
        VisxAdSDKManager manager = host.load("9", AdSize.INTERSTITIAL_320x480);
        manager.setAdActionTracker(new IdleAdActionTracker() {
            @Override
            public void onInterstitialWillBeClosed() {
                adEvents.add("willBeClosed");
            }

            @Override
            public void onInterstitialClosed() {
                adEvents.add("closed");
            }
        });
        manager.showModalInterstitial();
        intent = shadowOf(host.activity).getNextStartedActivity();
        return manager;
    }

    /**
     * Builds a new activity from the same saved intent on each call, which lets a test start the
     * modal a second time.
     */
    private VisxInterstitialActivity startModal() {
        return Robolectric.buildActivity(VisxInterstitialActivity.class, intent).setup().get();
    }

    @Test
    public void theCloseRegionEndsTheInterstitialAndStopsTheManager() {
        VisxAdSDKManager manager = showInterstitial();
        VisxInterstitialActivity modal = startModal();

        // The activity adopts the manager's container as its own and parents it under
        // contentLayout.
        assertSame(manager.adViewContainer, modal.adContainer);
        assertSame(modal.contentLayout, manager.adViewContainer.getParent());
        assertEquals(View.VISIBLE, manager.closeRegion.getVisibility());
        // An interstitial does not expand.
        manager.javaScriptBridge.expand();
        shadowOf(Looper.getMainLooper()).idle();
        // A started expand activity would show up here; none does.
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        manager.closeRegion.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // willBeClosed always comes before closed.
        assertEquals(List.of("willBeClosed", "closed"), adEvents);
        assertTrue(modal.isFinishing());
        assertTrue(manager.stopped);
        assertNull(manager.adView);
        // The container was consumed: a second start closes at once.
        assertTrue(startModal().isFinishing());
    }

    @Test
    public void theCreativesCloseAndTheBackKeyEndItToo() {
        VisxAdSDKManager manager = showInterstitial();
        VisxInterstitialActivity modal = startModal();
        // The creative's close is invoked on the bridge thread, as a page's call would be.
        AdTestHost.onBridgeThread(manager.javaScriptBridge::close);
        assertEquals(List.of("willBeClosed", "closed"), adEvents);
        assertTrue(modal.isFinishing());
        assertTrue(manager.stopped);
        assertNull(manager.adView);

        adEvents.clear();
        // The first manager is stopped and has no ad view, so a new load is needed before testing
        // the back key.
        manager = showInterstitial();
        modal = startModal();
        modal.onBackPressed();
        assertEquals(List.of("willBeClosed", "closed"), adEvents);
        assertTrue(modal.isFinishing());
        assertTrue(manager.stopped);
        assertNull(manager.adView);
    }
}
