/*
 * Runs a minimal host Activity against the local ad server under Robolectric and prints the page
 * the SDK gives its ad view. The test registers unit "7", points HTTPS connections at the server's
 * socket factory and passes the unit URL to HostActivity through an Intent extra. onCreate builds
 * the ad manager with a logging tracker, and that tracker adds the ad container to the layout once
 * loading finishes. The emulated WebView loads nothing, so run polls the main looper until the ad
 * view has a page and then calls the SDK's WebViewClient itself to complete the load.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zendelia.visx.sdk.VisxAdManager;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.util.AdSize;
import com.zendelia.visx.sdk.view.category.ActionTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import javax.net.ssl.HttpsURLConnection;

import adserver.LocalAdServer;

/**
 * The shortest host app: an Activity that loads an inline ad from the local ad server and adds it
 * to its layout once it has loaded. Robolectric runs it; run it with
 * {@code mvn -B test -Dtest=InlineAdExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class InlineAdExample {

    /**
     * Builds its ad manager in onCreate, so the manager exists as soon as Robolectric's setup()
     * returns; adManager is public so the test can reach it.
     */
    public static class HostActivity extends Activity {
        public VisxAdManager adManager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            setContentView(layout);

            // The unit id is the URL taken from the "adUnitUrl" extra; without that extra,
            // getStringExtra gives null.
            adManager = new VisxAdManager.Builder()
                    .context(this)
                    .visxAdUnitID(getIntent().getStringExtra("adUnitUrl"))
                    .adSize(AdSize.SMARTPHONE_320x50)
                    .callback(new ActionTracker() {
                        @Override
                        public void onAdRequestStarted(VisxAdManager sender) {
                            System.out.println("onAdRequestStarted");
                        }

                        @Override
                        public void onAdResponseReceived(VisxAdManager sender, String response) {
                            System.out.println("onAdResponseReceived: " + response);
                        }

                        @Override
                        public void onAdLoadingStarted(VisxAdManager sender) {
                            System.out.println("onAdLoadingStarted");
                        }

                        @Override
                        public void onAdLoadingFinished(VisxAdManager sender, String adContent) {
                            System.out.println("onAdLoadingFinished: " + adContent);
                            // The container joins the layout only after a successful load, so a
                            // failed load leaves the layout empty; layout is the one captured from
                            // onCreate.
                            layout.addView(sender.getAdContainer());
                        }

                        @Override
                        public void onAdLoadingFailed(VisxAdManager sender, String status, boolean isFetchError) {
                            System.out.println("onAdLoadingFailed: " + status);
                        }

                        @Override
                        public void onAdSizeChanged(VisxAdManager sender) {
                            System.out.println("onAdSizeChanged");
                        }

                        @Override
                        public void onAdClicked() {
                            System.out.println("onAdClicked");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            System.out.println("onAdLeftApplication");
                        }
                    })
                    .build();
        }
    }

    @Test
    public void run() throws Exception {
        try (LocalAdServer server = new LocalAdServer()) {
            // Serves this markup for unit "7"; server.url("7") below gives the URL that reaches
            // it.
            server.register("7", "<html><head></head><body><h1>Hello from the ad</h1></body></html>", "Advertisement", null);
            // This sets the JVM-wide default, so every HttpsURLConnection created afterwards, the
            // SDK's included, uses the server's client socket factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());

            Intent intent = new Intent().putExtra("adUnitUrl", server.url("7"));
            // setup() drives the Activity through create, start and resume, so onCreate has run
            // and adManager is set.
            HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();

            // The device is online through wifi.
            ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

            // Robolectric's WebView neither loads pages nor runs scripts: the example plays the
            // engine's part and tells the SDK's WebViewClient that the page has finished.
            VisxAdSDKManager manager = (VisxAdSDKManager) host.adManager;
            ShadowWebView.LoadDataWithBaseURL page = null;
            // Polls for up to 10 seconds of real time: each round runs the main looper's pending
            // work and looks for the page, then sleeps 10 ms so threads outside the looper can
            // progress.
            for (long deadline = System.currentTimeMillis() + 10_000; page == null && System.currentTimeMillis() < deadline; ) {
                shadowOf(Looper.getMainLooper()).idle();
                // adView stays null until the SDK creates it, so it is checked before its shadow
                // is read.
                page = manager.adView == null ? null : shadowOf(manager.adView).getLastLoadDataWithBaseURL();
                Thread.sleep(10);
            }
            // Reached when 10 seconds pass without a page.
            if (page == null) {
                throw new AssertionError("The SDK gave the ad view no page");
            }
            WebView adView = manager.adView;
            // The base URL the SDK loaded with is passed back, as a real engine would report it;
            // idling afterwards runs whatever the client posted to the main thread.
            shadowOf(adView).getWebViewClient().onPageFinished(adView, page.baseUrl);
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("The ad view was given this page:\n" + page.data);
        }
    }
}
