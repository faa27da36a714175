/*
 * Checks how the SDK works through the mediation list in an ad response: it tries the named
 * adapters in order, passes over a class it cannot find, moves on when an adapter reports no ad,
 * and shows the view of the first adapter that has one. It also checks that the load fails once
 * the list runs out or when a named class is not an adapter. Both stub adapters record their calls
 * in one shared static list. Each stub posts its listener callbacks to the main looper, so the
 * outcome arrives after loadAd has returned, as it would from a real network.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendelia.visx.sdk.adapter.VisxMediationAdapter;
import com.zendelia.visx.sdk.mediation.VISXMediationEventListener;
import com.zendelia.visx.sdk.util.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /**
     * The list is static because the response names adapters by class, so the test never holds the
     * adapter instances. It keeps the order of calls across both stubs and is cleared before each
     * test.
     */
    static final List<String> calls = new ArrayList<>();

    /** A host app's adapter whose network has no ad. */
    public static class NoFillAdapter implements VisxMediationAdapter {
        @Override
        public void loadAd(Map<String, String> parameterMap, Context context, VISXMediationEventListener listener) {
            calls.add("noFill.loadAd");
            // The no-fill answer is posted rather than called inline, so the SDK sees it only
            // after loadAd has returned.
            new Handler(Looper.getMainLooper()).post(listener::mediationFailWithNoAd);
        }

        @Override
        public void show() {
            calls.add("noFill.show");
        }

        @Override
        public void destroy() {
            calls.add("noFill.destroy");
        }
    }

    /** A host app's adapter that shows its network's ad. */
    public static class FillingAdapter implements VisxMediationAdapter {
        /**
         * The view is kept static so a test can check that the SDK placed this exact view into its
         * container.
         */
        static ViewGroup adView;

        @Override
        public void loadAd(Map<String, String> parameterMap, Context context, VISXMediationEventListener listener) {
            // The adunit value comes from the entry's "parameter" object, which shows that object
            // reaching the adapter as its map; every entry here gives "/123/mediated".
            calls.add("filling.loadAd:" + parameterMap.get("adunit"));
            adView = new FrameLayout(context);
            // The view is handed over with showAd before onAdLoaded is reported, all in one posted
            // task.
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.showAd(adView);
                listener.onAdLoaded();
                listener.onAdLeftApplication();
            });
        }

        @Override
        public void show() {
            calls.add("filling.show");
        }

        @Override
        public void destroy() {
            calls.add("filling.destroy");
        }
    }

    private AdTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
        // Because the list is static it would otherwise carry calls over from the previous test.
        calls.clear();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The package joined with a name such as MediationTest$NoFillAdapter gives the binary name of
     * a nested class of this test.
     */
    private static String entry(String className) {
        return "{\"className\":\"" + className + "\",\"packageName\":\"com.zendelia.visx.sdk\",\"label\":\"x\","
                + "\"parameter\":{\"adunit\":\"/123/mediated\"}}";
    }

    /**
     * Registers a response for the auid whose JSON has show_ad true and one mediation entry per
     * class name, in the order given, then builds a 320x50 manager that loads from that URL.
     */
    private VisxAdSDKManager mediate(String auid, String... classNames) {
        List<String> entries = new ArrayList<>();
        for (String className : classNames) {
            entries.add(entry(className));
        }
        host.server.register(auid, null, null, "{\"show_ad\":true,\"mediation\":[" + String.join(",", entries) + "]}");
        return host.build(host.server.url(auid), AdSize.SMARTPHONE_320x50);
    }

    @Test
    public void theFirstAdapterWithAnAdIsShownAfterTheOthersHadNone() {
        // The missing class sits between the two stubs, so mediation has to pass over it to reach
        // the filling adapter.
        VisxAdSDKManager manager = mediate("b", "MediationTest$NoFillAdapter", "NoSuchAdapter", "MediationTest$FillingAdapter");

        AdTestHost.waitUntil(() -> host.events.contains("finished"));

        // Only two loadAd calls are recorded, because the missing class never yields an adapter to
        // call.
        assertEquals(List.of("noFill.loadAd", "filling.loadAd:/123/mediated"), calls);
        assertSame(FillingAdapter.adView, manager.adViewContainer.getChildAt(0));
        manager.showModalInterstitial();
        manager.stop();
        // The first two entries are the loadAd calls, so entries 2 and 3 show that
        // showModalInterstitial reached the adapter's show and stop reached its destroy.
        assertEquals(List.of("filling.show", "filling.destroy"), calls.subList(2, 4));

        // The next response's mediation starts at its own first adapter.
        calls.clear();
        host.events.clear();
        // This list starts with the filling adapter, so a single loadAd call proves the position
        // reached in the previous mediation was not carried over.
        mediate("f", "MediationTest$FillingAdapter", "MediationTest$NoFillAdapter");
        // A failure also ends the wait, so a broken mediation fails the assertion below rather
        // than hanging the test.
        AdTestHost.waitUntil(() -> host.events.contains("finished") || !host.failures().isEmpty());
        assertEquals(List.of("filling.loadAd:/123/mediated"), calls);
    }

    @Test
    public void pastTheLastAdapterOrForANonAdapterTheLoadFails() {
        // With one adapter that has no ad, nothing is left to try, and the load fails.
        mediate("n", "MediationTest$NoFillAdapter");
        AdTestHost.waitUntil(() -> !host.failures().isEmpty());
        assertTrue(host.failures().get(0).endsWith("Mediation failed, adapter class not present"));

        host.events.clear();
        // The test class itself is found but does not implement the adapter interface.
        mediate("s", "MediationTest");
        AdTestHost.waitUntil(() -> !host.failures().isEmpty());
        assertTrue(host.failures().get(0).endsWith("adapter does not implements VisxMediationAdapter interface."));
    }
}
