/*
 * Checks that VisxAdManager.Builder reports each invalid input through onAdLoadingFailed and
 * leaves that manager not ready. It also checks that valid input gives a ready manager with its
 * container structure in place. The tracker collects failure statuses in the order the builds run,
 * and neither test waits for network work.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.view.category.IdleActionTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty in each one.
     */
    private final List<String> failures = new ArrayList<>();

    private final IdleActionTracker tracker = new IdleActionTracker() {
        @Override
        public void onAdLoadingFailed(VisxAdManager sender, String status, boolean isFetchError) {
            failures.add(status);
        }
    };

    private VisxAdSDKManager build(Context context, String adUnitId, AdSize adSize) {
        return (VisxAdSDKManager) new VisxAdManager.Builder()
                .context(context)
                .visxAdUnitID(adUnitId)
                .adSize(adSize)
                .callback(tracker)
                .build();
    }

    @Test
    public void badInputsAreReportedAndLeaveTheManagerNotReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://localhost:1/adj?auid=1";

        // Each build has one bad input (an Application context, an empty unit id or a null size)
        // and otherwise valid input, so each reports exactly one status.
        VisxAdSDKManager noActivity = build(RuntimeEnvironment.getApplication(), url, AdSize.SMARTPHONE_320x50);
        VisxAdSDKManager noUnit = build(activity, "", AdSize.SMARTPHONE_320x50);
        VisxAdSDKManager noSize = build(activity, url, null);

        assertEquals(List.of("Parameter context has to be a valid Activity context.",
                "Please provide a valid URL.", "Please provide a valid AdSize."), failures);
        for (VisxAdSDKManager manager : List.of(noActivity, noUnit, noSize)) {
            assertFalse(manager.ready);
            // refresh(10) must schedule nothing on a manager that is not ready.
            manager.refresh(10);
            assertFalse(manager.refreshScheduled);
        }
    }

    @Test
    public void validInputsBuildAReadyManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        VisxAdSDKManager manager = build(activity, "https://localhost:1/adj?auid=1", AdSize.SMARTPHONE_320x50);

        assertTrue(failures.isEmpty());
        assertTrue(manager.ready);
        // getAdContainer hands out the outer wrapper, and the wrapper's first child is the ad view
        // container.
        assertEquals(manager.containerWrapper, manager.getAdContainer());
        assertEquals(manager.adViewContainer, manager.containerWrapper.getChildAt(0));
        // The host may lay the container out, and collapse it, before the ad view exists.
        manager.adViewContainer.layout(0, 0, 320, 50);
        manager.adViewContainer.layout(0, 0, 0, 0);
    }
}
