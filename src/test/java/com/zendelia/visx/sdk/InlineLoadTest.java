/*
 * Exercises inline ad loading against AdTestHost's local server: the order of host events, the
 * injected page, the label, the evaluated scripts and the laid-out size. Failures are checked
 * through the messages the host collects. Message handling is also tested directly with hand-built
 * messages, and the request URL is tested by parking the request in ConnectionManager's pending
 * queue. ConnectionManager.instance is static and replaced by requestParams, so tearDown clears it
 * to keep queued connections from reaching the next test.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.zendelia.visx.sdk.connection.BaseNetworkManager;
import com.zendelia.visx.sdk.connection.ConnectionManager;
import com.zendelia.visx.sdk.connection.HttpConnection;
import com.zendelia.visx.sdk.util.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTestHost.RecordingWebView.class)
public class InlineLoadTest {

    private AdTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new AdTestHost();
    }

    @After
    public void tearDown() {
        host.close();
        ConnectionManager.instance = null;
    }

    @Test
    public void loadsAnInlineAdWithItsLabel() {
        // The register arguments are the ad id, the markup, an optional label and an optional raw
        // error body.
        host.server.register("7", "<html><head></head><body>creative</body></html>", "Sponsored", null);

        VisxAdSDKManager manager = host.load("7", AdSize.SMARTPHONE_320x50);

        // A successful load reports exactly these four events, in this order.
        assertEquals(List.of("requestStarted", "responseReceived", "loadingStarted", "finished"), host.events);
        String html = shadowOf(manager.adView).getLastLoadDataWithBaseURL().data;
        // The OMID script is the first thing inside head, ahead of the MRAID environment script.
        assertTrue(html, html.startsWith("<html><head><script type=\"text/javascript\">/* Stand-in for the Open Measurement"));
        assertTrue(html.endsWith("</script></head><body>creative</body></html>"));
        // The MRAID environment is part of the page, so the creative finds it when it loads.
        int environment = html.indexOf("<script type=\"text/javascript\">window.MRAID_ENV = {version: '3.0'");
        // The environment must sit after the page start and before "</head>", so it exists before
        // the creative's body runs.
        assertTrue(html, environment > 0 && environment < html.indexOf("</head>"));
        assertTrue(manager.adLabelOverridden);
        // The label view is loaded with Base64-encoded data; decoding it shows the server's label
        // inside a span.
        assertTrue(new String(Base64.decode(shadowOf(manager.containerWrapper.advertisingLabelView).getLastLoadData().data, Base64.DEFAULT)).contains(">Sponsored</span>"));
        assertNotNull(manager.contentObserver);
        List<String> scripts = AdTestHost.scripts(manager.adView);
        assertTrue(scripts.contains(manager.initScript));
        assertTrue(scripts.contains("mraid.setState('default');"));
        assertTrue(scripts.stream().anyMatch(s -> s.startsWith("mraid.audioVolumeChange(")));
        // The ad keeps its placement size, 320x50 dp, once laid out in the host's layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Converts 50 dp to pixels; at density 1.5, for example, Math.round(75.0) gives 75.
        int height = Math.round(50 * manager.getDensity());
        assertEquals(height, manager.adView.getLayoutParams().height);
        assertEquals(height, manager.maxSize.getHeight());
    }

    @Test
    public void failuresReachOnAdLoadingFailedWithTheirMessage() throws Exception {
        // Null markup gives "no ad", and so does a label without markup; a malformed JSON error
        // body is reported as an internal server error.
        host.server.register("nothing", null, null, null);
        host.server.register("labelOnly", null, "Sponsored", null);
        host.server.register("broken", null, null, "{not json");
        int closedPort;
        // Binds a free port and closes it at once, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        assertFailures(host.server.url("nothing"), "There is currently no ad available.");
        assertFailures(host.server.url("labelOnly"), "There is currently no ad available.");
        // "unknown" was never registered, so the server reports the ad space as not found.
        assertFailures(host.server.url("unknown"), "The requested ad space could not be found.");
        // A server error is tried three times.
        assertFailures(host.server.url("broken"), "An internal server error occurred.",
                "An internal server error occurred.", "An internal server error occurred.");
        assertFailures("https://localhost:" + closedPort + "/adj?auid=1", "Connection refused");

        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty network capabilities make the manager see no connection. It fails before sending
        // anything, and this message is compared exactly, without the " Error message: " prefix.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        host.events.clear();
        host.build(host.server.url("nothing"), AdSize.SMARTPHONE_320x50);
        AdTestHost.waitUntil(() -> !host.failures().isEmpty());
        assertEquals(List.of("No network connection found."), host.failures());
    }

    @Test
    public void anUnknownContentTypeOrAnEmptyPageFails() {
        VisxAdSDKManager manager = host.build(host.server.url("none"), AdSize.SMARTPHONE_320x50);
        // Feeding the handler directly skips the network, so only the handler's content-type and
        // empty-body checks are exercised.
        BaseNetworkManager.HttpMessageHandler handler = new BaseNetworkManager.HttpMessageHandler(manager.internalTracker);
        host.events.clear();

        handler.handleMessage(response("application/xml", "<ad/>"));
        handler.handleMessage(response("text/html", ""));

        // Both failures arrive in call order, each prefixed with " Error message: ".
        assertEquals(List.of(" Error message: Content type of the response not recognized",
                " Error message: received empty response from ad server"), host.failures());
    }

    /**
     * The body travels as the message object, and the content type and a 200 status travel in the
     * Bundle under the keys the handler reads.
     */
    private static Message response(String contentType, String body) {
        Message message = Message.obtain(null, 2, body);
        Bundle data = new Bundle();
        data.putString("contenttype_key", contentType);
        data.putInt("statuscode_key", 200);
        message.setData(data);
        return message;
    }

    /**
     * Waits until the number of failures matches the number of expected messages. It then checks,
     * in order, that each failure has the standard prefix and contains its message, and that no
     * load reached "finished".
     */
    private void assertFailures(String url, String... messages) {
        host.events.clear();
        host.build(url, AdSize.SMARTPHONE_320x50);
        AdTestHost.waitUntil(() -> host.failures().size() == messages.length);
        List<String> failures = host.failures();
        assertEquals(url + " " + failures, messages.length, failures.size());
        for (int i = 0; i < messages.length; i++) {
            assertTrue(failures.get(i), failures.get(i).startsWith(" Error message: ") && failures.get(i).contains(messages[i]));
        }
        assertFalse(host.events.contains("finished"));
    }

    @Test
    public void outsideDebugUrlModeTheRequestCarriesTheTargetingValues() throws Exception {
        VisxAdSDKManager manager = host.build("5", AdSize.SMARTPHONE_320x50);
        // With customEndpoint false, the URL is built from the auid "5" and the targeting values
        // instead of being used as given.
        manager.customEndpoint = false;
        manager.appDomain = "my.app";
        manager.extraParams = new HashMap<>();
        manager.extraParams.put("an", "Custom App");
        manager.extraParams.put("k y", "v&w");
        manager.extraParams.put("empty", "");
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "CONSENT").commit();

        List<String> params = requestParams(manager);
        // Values are form-encoded: the space becomes "+" and "&" becomes "%26", so a value cannot
        // split the query.
        assertTrue(params.containsAll(List.of("auid=5", "app_domain=my.app", "gdpr_applies=1",
                "gdpr_consent=CONSENT", "an=Custom+App", "k+y=v%26w", "wrapperVersion=1.5.2")));
        // A parameter with an empty value is left out entirely.
        assertFalse(params.stream().anyMatch(p -> p.startsWith("empty=")));
    }

    @Test
    public void theRequestCarriesTheUsersAndTheAppsDoNotTrackChoice() throws Exception {
        // A device whose user has not limited ad tracking.
        AdvertisingIdClient.setDeviceInfo(new AdvertisingIdClient.Info("ifa-1", false));
        try {
            VisxAdSDKManager manager = host.build("5", AdSize.SMARTPHONE_320x50);
            // The advertising id is fetched asynchronously, so the request is only built once the
            // manager holds it.
            AdTestHost.waitUntil(() -> "ifa-1".equals(manager.advertisingId));
            manager.customEndpoint = false;
            // "lmt=0" follows from the device info's false limit flag, and "dnt=0" from doNotTrack
            // still being false.
            assertTrue(requestParams(manager).containsAll(List.of("ifa=ifa-1", "lmt=0", "dnt=0")));

            manager.doNotTrack = true;
            assertTrue(requestParams(manager).contains("dnt=1"));
        } finally {
            // Clears the static device info so that later tests do not inherit this advertising
            // id.
            AdvertisingIdClient.setDeviceInfo(null);
        }
    }

    /** Sends the manager's ad request and returns the parameters of its URL. */
    private static List<String> requestParams(VisxAdSDKManager manager) throws Exception {
        // With ten requests running, the new one waits in the queue, where its URL can be read.
        ConnectionManager.instance = new ConnectionManager();
        // The ten placeholder connections fill the active list, so the new request is the first
        // entry in pendingConnections.
        for (int i = 0; i < 10; i++) {
            ConnectionManager.instance.activeConnections.add(new HttpConnection());
        }

        manager.sendAdRequest();

        String url = ConnectionManager.instance.pendingConnections.get(0).url;
        assertTrue(url, url.startsWith("https://t.visx.net/adj?"));
        // The query must not end in a dangling separator after its last parameter.
        assertFalse(url.endsWith("&"));
        return Arrays.asList(url.substring(url.indexOf('?') + 1).split("&"));
    }
}
