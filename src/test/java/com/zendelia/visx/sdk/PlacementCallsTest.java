/*
 * Checks the visx* calls a creative can make on a loaded placement, along with the volume, size,
 * rotation, scroll, exposure and viewability reports the SDK sends back. setUp loads placement "p"
 * once, idles the looper for 100 ms and clears the host events, so each test sees only the events
 * its own calls cause. The RecordingWebView shadow keeps the scripts sent to the creative, and
 * scripts() and fired() search those scripts.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zendelia.visx.sdk.adview.DimensionManager;
import com.zendelia.visx.sdk.util.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTestHost.RecordingWebView.class)
public class PlacementCallsTest {

    private AdTestHost host;
    private VisxAdSDKManager manager;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        host.server.register("p", "<html><body>placement</body></html>", null, null);
        manager = host.load("p", AdSize.SMARTPHONE_320x50);
        // Idling for 100 ms, rather than a plain idle, also runs main-thread work that was posted
        // with a delay inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.events.clear();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> scripts() {
        return AdTestHost.scripts(manager.adView);
    }

    /**
     * A call's outcome counts as reported when an mraid.fireEvent script for the given event
     * contains the text, here the name of the call.
     */
    private boolean fired(String event, String text) {
        return scripts().stream().anyMatch(s -> s.startsWith("mraid.fireEvent('" + event + "'") && s.contains(text));
    }

    @Test
    public void placementDimensionResizesTheAdInPixels() {
        // 300x250 dp sets the ad's height to 250 times the density, in pixels, with a single
        // sizeChanged event.
        manager.javaScriptBridge.visxSetPlacementDimension("300", "250", "0", "0");
        idle();
        assertEquals(Math.round(250 * manager.getDensity()), manager.adView.getLayoutParams().height);
        assertTrue(fired("success", "visxSetPlacementDimension"));
        assertEquals(List.of("sizeChanged"), host.events);

        // "big" is not a number, so the creative gets an error event and placementHeight keeps the
        // 250 from the call before.
        manager.javaScriptBridge.visxSetPlacementDimension("300", "big", "0", "0");
        assertTrue(fired("error", "visxSetPlacementDimension"));
        assertEquals(Integer.valueOf(250), manager.placementHeight);
    }

    @Test
    public void closeClearAndRefreshPlacement() {
        // Closing collapses the ad view to height 0 but keeps it.
        manager.javaScriptBridge.visxClosePlacement();
        idle();
        assertEquals(0, manager.adView.getLayoutParams().height);
        assertTrue(fired("success", "visxClosePlacement"));

        manager.javaScriptBridge.visxRefreshPlacement();
        idle();
        assertEquals(Integer.valueOf(320), manager.placementWidth);
        // Events were cleared after the first load, so the one requestStarted from the refresh,
        // plus the first load's own request, makes two.
        assertEquals(2, Collections.frequency(host.events, "requestStarted") + 1);

        // Clearing, unlike closing, drops the ad view and hides the wrapper.
        manager.javaScriptBridge.visxClearPlacement();
        idle();
        assertNull(manager.adView);
        assertEquals(View.GONE, manager.containerWrapper.getVisibility());
    }

    @Test
    public void advertisementMessagesGoAboveAndBelowTheAd() {
        // The above label becomes the wrapper's first child with id 10001, the ad container the
        // second, and the below label the third with id 10002. Each label raises its own
        // sizeChanged event.
        manager.javaScriptBridge.visxShowAdvertisementMessageAbove("Anzeige");
        manager.javaScriptBridge.visxShowAdvertisementMessageBelow("<b>Brand</b>");
        idle();
        assertEquals(10001, manager.containerWrapper.getChildAt(0).getId());
        assertEquals(manager.adViewContainer, manager.containerWrapper.getChildAt(1));
        assertEquals(10002, manager.containerWrapper.getChildAt(2).getId());
        // The label's content is loaded as base64 HTML, and decoding it shows the given text
        // wrapped in a span.
        assertTrue(new String(Base64.decode(shadowOf(manager.containerWrapper.advertisingLabelView).getLastLoadData().data, Base64.DEFAULT)).contains(">Anzeige</span>"));
        assertEquals(List.of("sizeChanged", "sizeChanged"), host.events);
    }

    @Test
    public void scrollEventsReachTheCreative() {
        // The wrapper is moved into a page 2000 px tall inside a 400 px ScrollView, and that
        // ScrollView is set as the anchor whose scrolling the SDK reports.
        host.layout.removeView(manager.containerWrapper);
        ScrollView scrollView = new ScrollView(host.activity);
        LinearLayout page = new LinearLayout(host.activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(manager.containerWrapper);
        page.addView(new View(host.activity), new LinearLayout.LayoutParams(-1, 2000));
        scrollView.addView(page);
        host.layout.addView(scrollView, new LinearLayout.LayoutParams(-1, 400));
        idle();
        manager.anchorView = scrollView;

        manager.javaScriptBridge.visxEnableOnScrollEvent();
        scrollView.scrollTo(0, 120);
        // What the next frame's draw does: tell the scroll listeners.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();

        // After scrolling to 120, the creative is sent a visxOnScroll script whose last two
        // arguments are 120.
        assertTrue(scripts().stream().anyMatch(s -> s.startsWith("mraid.visxOnScroll(") && s.contains(", 120, 120);")));
    }

    @Test
    public void videoCallsTakeAndReleaseTheAudioFocus() {
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        // Unmuting requests audio focus and keeps the request in the handler; visxVideoFinished
        // clears it again.
        manager.javaScriptBridge.visxVideoWasUnmuted();
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        assertNotNull(manager.audioFocusHandler.focusRequest);
        manager.javaScriptBridge.visxVideoFinished();
        assertNull(manager.audioFocusHandler.focusRequest);
    }

    @Test
    public void volumeSizeAndRotationAreReportedToTheCreative() {
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The change is announced on the volume_music_speaker settings URI, so the SDK's observer
        // sees the new volume of 7.
        host.activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        idle();
        // This is compared as text, so it must be the same double the SDK prints: 7 divided by the
        // float maximum, times 100.
        double percent = (double) 7 / (float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100;
        assertTrue(scripts().contains("mraid.audioVolumeChange(" + percent + ");"));

        // A size change after the first is reported in dp.
        manager.adView.resizeView(manager.adView.getWidth(), manager.adView.getHeight() * 2);
        manager.adView.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float density = manager.getDensity();
        assertTrue(scripts().contains("mraid.fireEvent('sizeChange', {'width':" + Math.round(manager.adView.getWidth() / density)
                + ", 'height':" + Math.round(manager.adView.getHeight() / density) + "});"));

        // With placementHeight set to 1, a landscape configuration sent to the container gives the
        // ad the full height of the root view area.
        manager.placementHeight = 1;
        Configuration landscape = new Configuration(host.activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        manager.adViewContainer.dispatchConfigurationChanged(landscape);
        idle();
        Rect root = DimensionManager.getRootViewRect(host.activity);
        assertEquals(root.height(), manager.adView.getLayoutParams().height);
    }

    @Test
    public void exposureAndViewabilityAreReportedAsTheyChange() {
        // Once laid out, the ad is reported as fully exposed and viewable. Moving it down by half
        // its height reports 50, and moving it twice its height away reports it as not viewable.
        AdTestHost.waitUntil(() -> scripts().stream().anyMatch(s -> s.startsWith("mraid.exposureChange(100.0")));
        AdTestHost.waitUntil(() -> scripts().stream().anyMatch(s -> s.contains("non_mraid.setViewable(true)")));

        manager.adView.setTranslationY(manager.adView.getHeight() / 2f);
        AdTestHost.waitUntil(() -> scripts().stream().anyMatch(s -> s.startsWith("mraid.exposureChange(50.0")));

        manager.adView.setTranslationY(manager.adView.getHeight() * 2f);
        AdTestHost.waitUntil(() -> scripts().stream().anyMatch(s -> s.contains("non_mraid.setViewable(false)")));
    }
}
