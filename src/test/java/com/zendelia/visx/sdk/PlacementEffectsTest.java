/*
 * Checks the placement effects of an understitial-sized ad. In an understitial the container
 * scrolls with its anchor while the ad inside it is moved so that it stays at the anchor's top.
 * Other tests cover switching effects from the creative, two understitials on one ScrollView, a
 * RecyclerView anchor, anchors the SDK refuses, and a sticky ad on the decor view. pinnedY() works
 * out where a pinned ad should be, and tests compare the ad's y with it after each scroll.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zendelia.visx.sdk.adview.effect.UnderstitialHandler;
import com.zendelia.visx.sdk.util.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacementEffectsTest {

    private AdTestHost host;
    private VisxAdSDKManager manager;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        host.server.register("u", "<html><body>understitial</body></html>", null, null);
        manager = host.load("u", AdSize.UNDERSTITIAL_320x480);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the understitial keeps the ad's child: at the anchor's top, whatever the scroll. */
    private int pinnedY() {
        return pinnedY(manager);
    }

    private static int pinnedY(VisxAdSDKManager manager) {
        int[] location = new int[2];
        manager.adViewContainer.getLocationInWindow(location);
        // The pinned y is topBound minus the container's y in the window. For example, a topBound
        // of 100 with the container at 40 puts the ad at y 60 inside its container.
        return manager.adViewContainer.getUnderstitialHandler().topBound - location[1];
    }

    /** Moves the ad's wrapper from the host's layout into a long page. */
    private LinearLayout page() {
        host.layout.removeView(manager.containerWrapper);
        LinearLayout page = new LinearLayout(host.activity);
        page.setOrientation(LinearLayout.VERTICAL);
        // The 600 px spacer starts the ad below the 400 px viewport, and the 2000 px after it
        // leaves room to scroll the container past the top.
        page.addView(new View(host.activity), new LinearLayout.LayoutParams(-1, 600));
        page.addView(manager.containerWrapper);
        page.addView(new View(host.activity), new LinearLayout.LayoutParams(-1, 2000));
        return page;
    }

    @Test
    public void anUnderstitialKeepsTheAdPinnedWhileTheScrollViewScrolls() {
        ScrollView scrollView = new ScrollView(host.activity);
        scrollView.addView(page());
        host.layout.addView(scrollView, new LinearLayout.LayoutParams(-1, 400));
        idle();

        // The anchor is set only after the layout has been idled, so positions are already
        // measured when the pinning starts.
        manager.setUnderstitial(scrollView);
        scrollView.scrollTo(0, 300);
        idle();
        assertEquals(pinnedY(), (int) manager.adView.getY());
        scrollView.scrollTo(0, 500);
        idle();
        assertEquals(pinnedY(), (int) manager.adView.getY());

        // The creative's understitial effect sizes the container to the anchor's height.
        manager.javaScriptBridge.visxSetPlacementEffect("understitial", "320", "480", "0", "0");
        idle();
        scrollView.scrollTo(0, 450);
        idle();
        // The understitial effect sizes the container to 400, the height the ScrollView was given.
        assertEquals(400, manager.adViewContainer.getLayoutParams().height);
        assertEquals(pinnedY(), (int) manager.adView.getY());

        // Any other effect goes back to the given size.
        manager.javaScriptBridge.visxSetPlacementEffect("banner", "320", "50", "0", "0");
        idle();
        // A banner of 320x50 sets the ad's height to 50 dp in pixels.
        assertEquals(Math.round(50 * manager.getDensity()), manager.adView.getLayoutParams().height);
    }

    @Test
    public void anUnderstitialTurnedOffLeavesTheOthersOnItsScrollViewAtWork() {
        host.server.register("u2", "<html><body>second</body></html>", null, null);
        VisxAdSDKManager second = host.load("u2", AdSize.UNDERSTITIAL_320x480);
        LinearLayout page = page();
        host.layout.removeView(second.containerWrapper);
        // Index 2 puts the second wrapper right after the first one, ahead of the 2000 px spacer.
        page.addView(second.containerWrapper, 2);
        ScrollView scrollView = new ScrollView(host.activity);
        scrollView.addView(page);
        host.layout.addView(scrollView, new LinearLayout.LayoutParams(-1, 400));
        idle();
        manager.setUnderstitial(scrollView);
        second.setUnderstitial(scrollView);

        // Turning off the first ad freezes it, while the second, which listens on the same
        // ScrollView, keeps pinning as the view scrolls.
        manager.resetUnderstitialEffect();
        float turnedOffY = manager.adView.getY();
        scrollView.scrollTo(0, 700);
        idle();
        assertEquals(pinnedY(second), (int) second.adView.getY());
        assertEquals(turnedOffY, manager.adView.getY(), 0);

        // The other ad takes the effect again; the one turned off stays where it is.
        second.setUnderstitial(scrollView);
        scrollView.scrollTo(0, 900);
        idle();
        assertEquals(pinnedY(second), (int) second.adView.getY());
        assertEquals(turnedOffY, manager.adView.getY(), 0);
    }

    @Test
    public void anUnderstitialFollowsARecyclerViewWithALinearLayoutManager() {
        RecyclerView recyclerView = new RecyclerView(host.activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(host.activity));
        LinearLayout page = page();
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The single item's holder wraps the same long page, so the RecyclerView scrolls
                // that page as its content.
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        host.layout.addView(recyclerView, new LinearLayout.LayoutParams(-1, 400));
        idle();

        // setUnderstitialMini sets the MINI type. The test then switches the type to STANDARD by
        // hand and checks that the next scrollBy, and a direct updateUnderstitialPosition, both
        // keep the ad pinned.
        manager.setUnderstitialMini(recyclerView);
        recyclerView.scrollBy(0, 200);
        idle();
        assertTrue(manager.adViewContainer.getUnderstitialHandler().type == UnderstitialHandler.UnderstitialType.MINI);
        manager.adViewContainer.getUnderstitialHandler().type = UnderstitialHandler.UnderstitialType.STANDARD;
        recyclerView.scrollBy(0, 100);
        idle();
        assertEquals(pinnedY(), (int) manager.adView.getY());
        manager.updateUnderstitialPosition();
        assertEquals(pinnedY(), (int) manager.adView.getY());
    }

    @Test
    public void otherAnchorsAndLayoutManagersAreRefused() {
        RecyclerView grid = new RecyclerView(host.activity);
        grid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // A staggered grid LayoutManager and a plain FrameLayout anchor are both refused with a
        // RuntimeException, each with its own message.
        assertTrue(assertThrows(RuntimeException.class, () -> manager.setUnderstitial(grid))
                .getMessage().startsWith("Unhandled LayoutManager"));
        assertTrue(assertThrows(RuntimeException.class, () -> manager.setUnderstitial(new FrameLayout(host.activity)))
                .getMessage().startsWith("Unsupported view type element"));
    }

    @Test
    public void aStickyAdSitsOnTheDecorViewUntilItsCloseButtonClearsIt() {
        // The sticky effect moves the container into a view on the decor view. With 50 as the last
        // argument, the container's y is the sticky view's measured height minus 50 dp in pixels.
        manager.javaScriptBridge.visxSetPlacementEffect("sticky", "320", "50", "0", "50");
        idle();

        ViewGroup sticky = (ViewGroup) manager.adViewContainer.getParent();
        assertSame(host.activity.getWindow().getDecorView(), sticky.getParent());
        assertEquals(sticky.getMeasuredHeight() - 50 * manager.getDensity(), manager.adViewContainer.getY(), 0);
        // The close button is the container's last child; clicking it clears the ad view and
        // raises sizeChanged.
        Button close = (Button) manager.adViewContainer.getChildAt(manager.adViewContainer.getChildCount() - 1);
        close.performClick();
        idle();
        assertNull(manager.adView);
        assertTrue(host.events.contains("sizeChanged"));
    }
}
