/*
 * Checks refresh, stop, reload, pause, resume and cancelRefresh by counting "requestStarted" host
 * events while advancing the main looper's clock. Each test starts from one completed load of ad
 * "3", so the first count is always 1. finishPage completes the WebView load where a test needs a
 * reload to reach "finished".
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zendelia.visx.sdk.util.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private AdTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        host.server.register("3", "<html><body>refreshing</body></html>", null, null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private int requests() {
        // Counts ad requests so far, including the initial load.
        return Collections.frequency(host.events, "requestStarted");
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void refreshReloadsAfterTheIntervalUntilStopped() {
        VisxAdSDKManager manager = host.load("3", AdSize.SMARTPHONE_320x50);

        // With refresh(5), no new request has been made after 7 seconds, and one has been made
        // after 8.
        manager.refresh(5);
        idleFor(7);
        assertEquals(1, requests());
        idleFor(1);
        assertEquals(2, requests());
        AdTestHost.finishPage(manager);
        AdTestHost.waitUntil(() -> Collections.frequency(host.events, "finished") == 2);

        // Stopping clears the ad view, hides the container and ends the schedule: no request
        // follows in 30 seconds.
        manager.stop();
        assertNull(manager.adView);
        assertEquals(View.GONE, manager.adViewContainer.getVisibility());
        idleFor(30);
        assertEquals(2, requests());

        // A stopped manager can load again with loadAd.
        manager.loadAd();
        AdTestHost.waitUntil(() -> manager.adView != null);
        AdTestHost.finishPage(manager);
        AdTestHost.waitUntil(() -> Collections.frequency(host.events, "finished") == 3);
    }

    @Test
    public void pauseHoldsTheRefreshAndResumeReschedulesIt() {
        VisxAdSDKManager manager = host.load("3", AdSize.SMARTPHONE_320x50);

        // Resuming without a refresh interval schedules nothing.
        manager.resume();
        idleFor(10);
        assertEquals(1, requests());

        manager.refresh(10);
        // A pause holds the pending refresh for as long as it lasts; resume reschedules it, and it
        // fires within 10 seconds.
        manager.pause();
        idleFor(20);
        assertEquals(1, requests());
        manager.resume();
        idleFor(10);
        assertEquals(2, requests());
    }

    @Test
    public void cancelRefreshReloadsAndCancelsTheSchedule() {
        VisxAdSDKManager manager = host.load("3", AdSize.SMARTPHONE_320x50);
        manager.refresh(8);

        // cancelRefresh makes one immediate request once the looper idles, and no further requests
        // follow.
        manager.cancelRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, requests());
        idleFor(8);
        assertEquals(2, requests());
        assertNotNull(manager.adView);
        assertTrue(manager.ready);
    }
}
