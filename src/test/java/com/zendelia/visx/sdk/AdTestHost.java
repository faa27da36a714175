/*
 * Gives each test a local ad server, a set-up Activity whose content is a LinearLayout, and a
 * tracker that turns every SDK callback into a string in events. Tests build a manager with build
 * or load. The static helpers then play the parts Robolectric leaves out: finishPage ends a page
 * load, onBridgeThread runs bridge calls off the main thread, and waitUntil runs the main looper
 * while real threads finish network work. scripts works only when RecordingWebView is registered
 * as a shadow through @Config; close stops the server.
 */
package com.zendelia.visx.sdk;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quanorel.sdk.CustomWebViewClient;
import com.quanorel.sdk.CustomWebViewClient;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.view.category.ActionTracker;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import adserver.LocalAdServer;

/**
 * A host app for the tests: the local ad server, an Activity with a layout that takes the loaded
 * ad, and a tracker that records the host's callbacks.
 */
public class AdTestHost implements AutoCloseable {

    /**
     * Records the scripts the SDK sends to a WebView; Robolectric's WebView runs none. Like the
     * WebView engine, it also takes the frame that the layout gives the view.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * A copy-on-write list, so a test can iterate the scripts while other threads add to them.
         */
        public final List<String> scripts = new CopyOnWriteArrayList<>();

        @RealObject
        private WebView webView;

        @ForType(View.class)
        interface ViewFrame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Only javascript: URLs are recorded, and without their prefix; every URL still goes
            // to ShadowWebView, so its own records stay complete.
            if (url.startsWith("javascript:")) {
                scripts.add(url.substring("javascript:".length()));
            }
            super.loadUrl(url);
        }
    }

    public final LocalAdServer server = new LocalAdServer();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final LinearLayout layout = new LinearLayout(activity);
    public final List<String> events = new CopyOnWriteArrayList<>();

    public final ActionTracker tracker = new ActionTracker() {
        @Override
        public void onAdRequestStarted(VisxAdManager sender) {
            events.add("requestStarted");
        }

        @Override
        public void onAdResponseReceived(VisxAdManager sender, String response) {
            events.add("responseReceived");
        }

        @Override
        public void onAdLoadingStarted(VisxAdManager sender) {
            events.add("loadingStarted");
        }

        @Override
        public void onAdLoadingFinished(VisxAdManager sender, String adContent) {
            events.add("finished");
            VisxAdSDKManager manager = (VisxAdSDKManager) sender;
            // Interstitials are not added. The parent check stops a second finish, for example
            // after a refresh, from adding a container that already has a parent, which addView
            // would refuse.
            if (!manager.interstitial && manager.getAdContainer().getParent() == null) {
                layout.addView(manager.getAdContainer());
            }
        }

        @Override
        public void onAdLoadingFailed(VisxAdManager sender, String status, boolean isFetchError) {
            events.add("failed:" + status);
        }

        @Override
        public void onAdSizeChanged(VisxAdManager sender) {
            events.add("sizeChanged");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("leftApplication");
        }
    };

    public AdTestHost() throws Exception {
        // The default is JVM-wide and is set before any manager exists, so every HTTPS connection
        // the SDK opens goes through the server's socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        activity.setContentView(layout);
    }

    public VisxAdSDKManager build(String url, AdSize adSize) {
        return (VisxAdSDKManager) new VisxAdManager.Builder()
                .context(activity)
                .visxAdUnitID(url)
                .adSize(adSize)
                .callback(tracker)
                .build();
    }

    /** Builds a manager for a registered unit and waits until its ad has loaded. */
    public VisxAdSDKManager load(String auid, AdSize adSize) {
        VisxAdSDKManager manager = build(server.url(auid), adSize);
        finishPage(manager);
        // events is never cleared, so a "finished" from an earlier load on this host also meets
        // this condition.
        waitUntil(() -> events.contains("finished"));
        return manager;
    }

    /**
     * Plays the WebView engine's part: waits for a page the SDK gives the ad view with a new
     * WebViewClient and tells that client that the page has finished.
     */
    public static void finishPage(VisxAdSDKManager manager) {
        // A pageLoaded of false marks a client that has not yet been told of its page, so after a
        // refresh this waits for the new client instead of finishing the old page again; the cast
        // requires the client to be a CustomWebViewClient.
        waitUntil(() -> manager.adView != null && shadowOf(manager.adView).getLastLoadDataWithBaseURL() != null
                && !((CustomWebViewClient) shadowOf(manager.adView).getWebViewClient()).pageLoaded);
        WebView adView = manager.adView;
        shadowOf(adView).getWebViewClient().onPageFinished(adView, shadowOf(adView).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes a bridge call the way a device's WebView does: on its own "JavaBridge" thread, which
     * has a Looper. What the call throws there fails the test.
     */
    public static void onBridgeThread(Runnable call) {
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        // FutureTask keeps what the call throws and get rethrows it wrapped, so a failure or a
        // 10-second timeout becomes an AssertionError on the test thread.
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Handler(bridgeThread.getLooper()).post(task);
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            bridgeThread.quit();
        }
        // Runs what the call posted to the main thread before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts the SDK has sent to a WebView. */
    public static List<String> scripts(WebView webView) {
        // Idles first, so scripts the SDK posted to the main looper get recorded; the cast fails
        // unless RecordingWebView is the active shadow.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecordingWebView) Shadow.extract(webView)).scripts;
    }

    /**
     * Runs the main looper, advancing its clock, until the condition holds. The network answers
     * on other threads, so this also waits for them, 10 seconds at most.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            // idleFor advances Robolectric's clock, so work posted with a delay also runs; the 5
            // ms sleep gives real time to threads outside the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public List<String> failures() {
        // For example, the events "requestStarted" and "failed:Please provide a valid URL." give
        // ["Please provide a valid URL."].
        List<String> failures = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith("failed:")) {
                failures.add(event.substring("failed:".length()));
            }
        }
        return failures;
    }

    @Override
    public void close() {
        server.close();
    }
}
