/*
 * Drives JavaScriptBridge methods directly against a loaded ad and checks the MRAID state changes
 * for close, expand and resize, where the ad container moves between wrapper, modal and overlay,
 * and what the query methods answer. The RecordingWebView shadow keeps every script the SDK sends
 * to the creative, so tests read those scripts to see what the creative was told. load() clears
 * the host events, loads placement "m", attaches a tracker and idles the main looper. Tests also
 * idle after bridge calls, so that work posted to the main thread has run before the asserts.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.adview.DimensionManager;
import com.zendelia.visx.sdk.mraid.MraidProperties.State;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.view.VisxExpandAdModalActivity;
import com.zendelia.visx.sdk.view.category.IdleAdActionTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTestHost.RecordingWebView.class)
public class MraidTest {

    private AdTestHost host;
    /**
     * Holds the tracker callbacks; a new list is made for each test instance, so nothing carries
     * over between tests.
     */
    private final List<String> adEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        // Every test here loads this plain HTML creative under the name "m".
        host.server.register("m", "<html><body>mraid</body></html>", null, null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private VisxAdSDKManager load() {
        host.events.clear();
        VisxAdSDKManager manager = host.load("m", AdSize.SMARTPHONE_320x50);
        // Only onResizedAdClosed is overridden, so adEvents records just that callback.
        manager.setAdActionTracker(new IdleAdActionTracker() {
            @Override
            public void onResizedAdClosed() {
                adEvents.add("resizedAdClosed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeHidesTheAdAndASecondCloseDoesNothing() {
        VisxAdSDKManager manager = load();

        // After this first close the ad is HIDDEN, the wrapper is collapsed to height 0, and the
        // creative is sent the hidden state.
        AdTestHost.onBridgeThread(manager.javaScriptBridge::close);
        assertEquals(State.HIDDEN, manager.mraidState);
        assertEquals(0, manager.containerWrapper.getLayoutParams().height);
        assertTrue(AdTestHost.scripts(manager.adView).contains("mraid.setState('hidden');"));

        // Counting the scripts before the second close shows that closing an ad that is already
        // hidden sends the creative nothing.
        int scripts = AdTestHost.scripts(manager.adView).size();
        manager.javaScriptBridge.close();
        assertEquals(scripts, AdTestHost.scripts(manager.adView).size());

        // After destroy, close leaves even a DEFAULT state unchanged, so a destroyed bridge
        // ignores the creative.
        manager.javaScriptBridge.destroy();
        manager.mraidState = State.DEFAULT;
        manager.javaScriptBridge.close();
        assertEquals(State.DEFAULT, manager.mraidState);
    }

    @Test
    public void expandMovesTheContainerIntoTheModalAndCloseBringsItBack() {
        VisxAdSDKManager manager = load();
        ViewGroup wrapper = manager.containerWrapper;
        // The requested orientation and the ad's placed size are saved so they can be compared
        // once the ad collapses.
        int appOrientation = host.activity.getRequestedOrientation();
        int placedWidth = manager.adView.getLayoutParams().width;
        int placedHeight = manager.adView.getLayoutParams().height;
        // The forced landscape orientation given here is applied to the host activity while the ad
        // is expanded.
        manager.javaScriptBridge.setOrientationProperties("false", "landscape");

        manager.javaScriptBridge.expand();
        idle();
        // A second expand while already expanded must start no new modal; the null from
        // getNextStartedActivity below checks this.
        manager.javaScriptBridge.expand();
        idle();

        assertEquals(State.EXPANDED, manager.mraidState);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // Robolectric records the started intent but does not launch the activity, so the modal is
        // built from that intent and set up by hand, which moves the container into it.
        VisxExpandAdModalActivity modal = Robolectric.buildActivity(VisxExpandAdModalActivity.class, intent).setup().get();
        assertSame(modal.modalLayout, manager.adViewContainer.getParent());
        // An expanded ad fills the displayed root area.
        Rect rootArea = DimensionManager.getRootViewRect(host.activity);
        assertEquals(rootArea.width(), manager.adView.getLayoutParams().width);
        assertEquals(rootArea.height(), manager.adView.getLayoutParams().height);

        // With a custom close the SDK hides its own close region, and the creative is left to draw
        // one.
        manager.javaScriptBridge.useCustomClose("true");
        idle();
        assertEquals(View.GONE, manager.closeRegion.getVisibility());

        // The modal's close button restores the parent, the size and the orientation that were
        // saved before expanding.
        modal.closeButton.performClick();
        idle();
        assertEquals(State.DEFAULT, manager.mraidState);
        assertSame(wrapper, manager.adViewContainer.getParent());
        assertTrue(modal.isFinishing());
        assertEquals(placedWidth, manager.adView.getLayoutParams().width);
        assertEquals(placedHeight, manager.adView.getLayoutParams().height);
        assertEquals(appOrientation, host.activity.getRequestedOrientation());

        // The creative's close collapses an expanded ad.
        manager.javaScriptBridge.expand();
        idle();
        modal = Robolectric.buildActivity(VisxExpandAdModalActivity.class,
                shadowOf(host.activity).getNextStartedActivity()).setup().get();
        // On an expanded ad, the creative's close collapses it to DEFAULT rather than hiding it.
        manager.javaScriptBridge.close();
        idle();
        assertEquals(State.DEFAULT, manager.mraidState);
        assertSame(wrapper, manager.adViewContainer.getParent());
        assertTrue(modal.isFinishing());

        // A finished modal is not closed again: a hidden ad stays hidden.
        manager.javaScriptBridge.close();
        idle();
        manager.javaScriptBridge.visxClosePlacement();
        idle();
        assertEquals(State.HIDDEN, manager.mraidState);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void resizeMovesTheContainerIntoAnOverlayAndItsCloseButtonUndoesIt() {
        VisxAdSDKManager manager = load();
        // A resize sent before any resize properties is ignored, and the state stays DEFAULT.
        manager.javaScriptBridge.resize();
        assertEquals(State.DEFAULT, manager.mraidState);

        // At 500 dp the width is wider than the 360 dp screen, and allowOffscreen is false, so the
        // creative gets an error event and the state stays DEFAULT.
        manager.javaScriptBridge.setResizeProperties("500", "50", "top-right", "0", "0", "false");
        manager.javaScriptBridge.resize();
        idle();
        assertEquals(State.DEFAULT, manager.mraidState);
        assertTrue(AdTestHost.scripts(manager.adView).stream().anyMatch(s ->
                s.startsWith("mraid.fireEvent('error'") && s.contains("larger than the screen")));

        int[] before = new int[2];
        manager.adViewContainer.getLocationOnScreen(before);
        int placedWidth = manager.adView.getWidth();
        int placedHeight = manager.adView.getHeight();
        // 340x400 dp at density 1.5 becomes the 510x600 px checked below. The 15 dp x offset is
        // 22.5 px, and the container lands 22 px right of its old screen x.
        manager.javaScriptBridge.setResizeProperties("340", "400", "top-right", "15", "30", "false");
        manager.javaScriptBridge.resize();
        idle();

        assertEquals(State.RESIZED, manager.mraidState);
        // The overlay sits on the decor view, so a resized ad is not clipped by the wrapper's
        // place in the host layout.
        RelativeLayout overlay = manager.javaScriptBridge.resizeHandler.overlay;
        assertSame(overlay, manager.adViewContainer.getParent());
        assertSame(host.activity.getWindow().getDecorView(), overlay.getParent());
        assertEquals(510, manager.adViewContainer.getLayoutParams().width);
        assertEquals(600, manager.adViewContainer.getLayoutParams().height);
        assertEquals(before[0] + 22, (int) manager.adViewContainer.getX());
        // The ad itself takes the resize size, not only its container.
        assertEquals(510, manager.adView.getWidth());
        assertEquals(600, manager.adView.getHeight());

        // The close button is the last child that resize added to the container.
        View closeButton = manager.adViewContainer.getChildAt(manager.adViewContainer.getChildCount() - 1);
        assertTrue(closeButton instanceof Button);
        closeButton.performClick();
        idle();
        assertEquals(State.DEFAULT, manager.mraidState);
        assertSame(manager.containerWrapper, manager.adViewContainer.getParent());
        // The container goes back to WRAP_CONTENT height and is laid out again, and the ad returns
        // to its placed pixel size. The tracker receives exactly one resizedAdClosed.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, manager.adViewContainer.getLayoutParams().height);
        assertTrue(manager.adViewContainer.getHeight() > 0);
        assertEquals(placedWidth, manager.adView.getWidth());
        assertEquals(placedHeight, manager.adView.getHeight());
        assertEquals(List.of("resizedAdClosed"), adEvents);
    }

    @Test
    public void theCloseRegionFollowsTheCloseButtonPositionAndUnloadClearsTheAd() {
        VisxAdSDKManager manager = load();

        // A bottom-left close button on an ad positioned at the bottom aligns the close region to
        // the ad's bottom and left edges through RelativeLayout rules that point at the ad's id.
        manager.javaScriptBridge.setAdPosition("bottom");
        manager.javaScriptBridge.setCloseButtonPosition("bottom-left");
        idle();
        int[] rules = ((RelativeLayout.LayoutParams) manager.closeRegion.getLayoutParams()).getRules();
        assertEquals(manager.adView.getId(), rules[RelativeLayout.ALIGN_BOTTOM]);
        assertEquals(manager.adView.getId(), rules[RelativeLayout.ALIGN_LEFT]);

        // unload drops the ad view and hides the wrapper, not just the ad.
        manager.javaScriptBridge.unload();
        idle();
        assertNull(manager.adView);
        assertEquals(View.GONE, manager.containerWrapper.getVisibility());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void queriesAnswerFromTheLaidOutAd() throws Exception {
        // The permission and a last known GPS fix are set before loading, so the bridge can report
        // that fix.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        VisxAdSDKManager manager = load();
        JavaScriptBridge bridge = manager.javaScriptBridge;
        DisplayMetrics metrics = host.activity.getResources().getDisplayMetrics();
        float density = metrics.density;

        JSONObject position = new JSONObject(bridge.getCurrentPosition());
        // Position sizes are reported in dp, as the container's pixel size divided by the density
        // and rounded.
        assertEquals(Math.round(manager.adViewContainer.getWidth() / density), position.getInt("width"));
        assertEquals(Math.round(manager.adViewContainer.getHeight() / density), position.getInt("height"));
        String defaultPosition = AdTestHost.scripts(manager.adView).stream()
                .filter(s -> s.startsWith("non_mraid.setDefaultPosition('")).findFirst().get();
        // The JSON sits between the first '{' and the last '}' of the script that sends the
        // default position; its 320x50 is the AdSize in dp.
        JSONObject placed = new JSONObject(defaultPosition.substring(defaultPosition.indexOf('{'), defaultPosition.lastIndexOf('}') + 1));
        assertEquals(320, placed.getInt("width"));
        assertEquals(50, placed.getInt("height"));
        JSONObject maxSize = new JSONObject(bridge.getMaxSize());
        assertEquals(Math.round(host.layout.getWidth() / density), maxSize.getInt("width"));
        JSONObject screen = new JSONObject(bridge.getScreenSize());
        assertEquals(Math.round(metrics.widthPixels / density), screen.getInt("width"));
        // The absolute screen size call returns its argument unchanged.
        assertEquals("{\"width\":1}", bridge.getAbsoluteScreenSize("{\"width\":1}"));
        assertEquals("portrait", new JSONObject(bridge.getCurrentAppOrientation()).getString("orientation"));
        JSONObject location = new JSONObject(bridge.getLocation());
        assertEquals(52.5, location.getDouble("lat"), 0);
        assertEquals("gps", location.getString("type"));

        // Once the permission is withdrawn, the location query after a new request answers "-1",
        // and the request keeps the ad view in place.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager.sendAdRequest();
        assertEquals("-1", bridge.getLocation());
        assertNotNull(manager.adView);
    }
}
