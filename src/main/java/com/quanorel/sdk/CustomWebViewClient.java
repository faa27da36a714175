/*
 * Drives the ad WebView held by the shared manager: it intercepts navigation, serves some requests
 * locally and finishes ad setup once the first page has loaded. On that first page it runs the
 * init script, moves MRAID state to DEFAULT, fires ready, shows the view, registers a volume
 * observer, looks up a scrollable anchor and, when a session object is present, builds and starts
 * a new measurement ad session. Link taps go through handleUrl, which sends web, phone and SMS
 * links to other apps. All state lives in the manager's fields.
 */
package com.quanorel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.iab.omid.library.yoc.Omid;
import com.iab.omid.library.yoc.adsession.AdSessionConfiguration;
import com.iab.omid.library.yoc.adsession.AdSessionContext;
import com.iab.omid.library.yoc.adsession.AdSessionContextType;
import com.iab.omid.library.yoc.adsession.CreativeType;
import com.iab.omid.library.yoc.adsession.ImpressionType;
import com.iab.omid.library.yoc.adsession.Owner;
import com.iab.omid.library.yoc.adsession.Partner;
import com.iab.omid.library.yoc.b_2;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.DimensionManager;
import com.zendelia.visx.sdk.media.MediaVolumeHelper;
import com.zendelia.visx.sdk.mraid.MraidProperties;
import com.zendelia.visx.sdk.util.AnchorViewUtil;
import com.zendelia.visx.sdk.util.Util;
import com.zendelia.visx.sdk.util.VISXLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class CustomWebViewClient extends WebViewClient {

    /**
     * Shared ad state; each callback here reads or writes its fields, including the landing-page
     * list set by the JavaScript bridge.
     */
    public final VisxAdSDKManager manager;
    /**
     * Set by the first onPageFinished and not cleared here, so this client finishes setup for one
     * page load only.
     */
    public boolean pageLoaded = false;

    public CustomWebViewClient(VisxAdSDKManager manager) {
        VISXLog.info("--->", "CustomWebViewClient CONSTRUCTOR");
        this.manager = manager;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i("--->", "CustomWebViewClient onLoadResource: " + url);
        super.onLoadResource(view, url);

        // Filled by the JavaScript bridge from a pipe-separated string; while it is null no
        // resource is diverted.
        List<String> landingPageUrls = manager.landingPageUrls;
        if (landingPageUrls == null) {
            return;
        }

        if (landingPageUrls.contains(url)) {
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }

            // Loading is stopped first so the ad view does not keep fetching the page while it is
            // handed to the bridge's openInBrowser.
            this.manager.adView.stopLoading();
            this.manager.javaScriptBridge.openInBrowser(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("--->", "CustomWebViewClient onPageFinished: " + url);

        // Guard against onPageFinished being handled more than once
        if (pageLoaded || this.manager.adView == null) {
            return;
        }
        // Marked before the setup steps so any later call returns at the guard above.
        pageLoaded = true;
        super.onPageFinished(view, url);

        // Keep this order: ready is fired last, after the init script and the DEFAULT state have
        // been sent to the view.
        this.manager.adView.evaluateJs(this.manager.initScript);

        this.manager.adView.setState(MraidProperties.State.DEFAULT);

        this.manager.adView.evaluateJs("mraid.fireEvent('ready');");

        this.manager.adView.getAbsoluteScreenSize();

        this.manager.mraidState = MraidProperties.State.DEFAULT;

        this.manager.internalTracker.onAdLoadingFinished(manager, "HTML Ad loaded in the VisxAdViewContainer.");


        this.manager.applyLayoutSize();
        this.manager.adView.setVisibility(View.VISIBLE);

        // Register a custom observer to check media volume changes
        synchronized (manager) {
            Context observedContext;
            if (!manager.stopped && (observedContext = manager.context) != null
                    && manager.contentObserver == null) {
                MediaVolumeHelper.MediaChangeCallback callback = manager.mediaChangeCallback;
                ((Activity) observedContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                MediaVolumeHelper.SettingsContentObserver observer = new MediaVolumeHelper.SettingsContentObserver(
                        new Handler(Looper.getMainLooper()), callback);
                // Registered on the application context's resolver for all system settings and
                // their descendants, with callbacks delivered on the main looper.
                observedContext.getApplicationContext().getContentResolver()
                        .registerContentObserver(Settings.System.CONTENT_URI, true, observer);
                manager.contentObserver = observer;
                // Runs the observer once right away instead of waiting for the first settings
                // change.
                observer.onChange(true);
            }
        }

        // Disable the tap highlight color
        this.manager.adView.evaluateJs("var s = document.createElement('style');" +
                "s.innerHTML = '* { -webkit-tap-highlight-color: rgba(0,0,0,0); }'; document.querySelector('head').appendChild(s);");

        // Only non-interstitial ads without an anchor look for one; if no scrollable ancestor
        // exists, a warning is logged and anchorView stays null.
        if (this.manager.anchorView == null && !this.manager.interstitial) {
            if (AnchorViewUtil.findScrollableParent(this.manager.getAdContainer()) != null) {
                this.manager.anchorView = AnchorViewUtil.findScrollableParent((ViewGroup) this.manager.getAdContainer().getParent());
            } else {
                Log.w("VISX_SDK", "Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view");
            }
        }

        // The anchor passed here may still be null when no scrollable parent was found.
        this.manager.adView.setDefaultPosition(DimensionManager.getViewRect(this.manager.context, this.manager.anchorView));

        // A session object must already be present; the block below then replaces
        // manager.adSession with a newly created one.
        if (this.manager.adSession != null) {
            CreativeType creativeType = CreativeType.HTML_DISPLAY;
            Context context = this.manager.context.getApplicationContext();
            b_2 omidState = Omid.a;
            Context applicationContext = context.getApplicationContext();
            com.iab.omid.library.yoc.d.a.a(applicationContext, "Application Context cannot be null");

            // One-time setup: while the flag read through Omid.a is false it is set to true,
            // objects are built around the application context and a Handler on the calling
            // thread's looper, and display density and the window manager go into static fields.
            if (!omidState.a) {
                omidState.a = true;
                com.iab.omid.library.yoc.b.f omidManager = com.iab.omid.library.yoc.b.f.a();
                com.iab.omid.library.yoc.a.a omidComponent = new com.iab.omid.library.yoc.a.a();
                Handler handler = new Handler();
                omidManager.e_2 = new com.iab.omid.library.yoc.a.d(handler, applicationContext, omidComponent, omidManager);
                com.iab.omid.library.yoc.b.b lifecycleCallbacks = com.iab.omid.library.yoc.b.b.a_3;

                if (applicationContext instanceof Application) {
                    ((Application) applicationContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                }

                com.iab.omid.library.yoc.d.b.c = applicationContext.getResources().getDisplayMetrics().density;
                com.iab.omid.library.yoc.d.b.a_3 = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
                com.iab.omid.library.yoc.b.d.a.b = applicationContext.getApplicationContext();
            }
            // A failed activation is only logged here; the check further down then throws.
            if (!Omid.a.a){
                Log.e("OM-SDK-Error", "Open Measurment SDK faild to activate");
            }
            ImpressionType impressionType = ImpressionType.BEGIN_TO_RENDER;
            Owner impressionOwner = Owner.JAVASCRIPT;
            Owner mediaEventsOwner = Owner.NONE;
            com.iab.omid.library.yoc.d.a.a(creativeType, "CreativeType is null");
            com.iab.omid.library.yoc.d.a.a(impressionType, "ImpressionType is null");
            com.iab.omid.library.yoc.d.a.a(impressionOwner, "Impression owner is null");
            // Configured as an HTML display creative whose begin-to-render impression is reported
            // from JavaScript, with no owner for media events.
            AdSessionConfiguration adSessionConfiguration = new AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, false);
            com.iab.omid.library.yoc.d.a.a("Yoc", "Name is null or empty");
            com.iab.omid.library.yoc.d.a.a("1.5.2", "Version is null or empty");
            Partner partner = new Partner("Yoc", "1.5.2");
            com.iab.omid.library.yoc.d.a.a(partner, "Partner is null");
            com.iab.omid.library.yoc.d.a.a(this.manager.adView, "WebView is null");

            AdSessionContext adSessionContext = new AdSessionContext(partner,
                    this.manager.adView, null,
                    null, null,
                    "",
                    AdSessionContextType.HTML);

            // Throws IllegalStateException out of onPageFinished when activation did not take
            // effect.
            if (!Omid.a.a) {
                throw new IllegalStateException("Method called before OM SDK activation");
            }
            com.iab.omid.library.yoc.d.a.a(adSessionConfiguration, "AdSessionConfiguration is null");
            com.iab.omid.library.yoc.d.a.a(adSessionContext, "AdSessionContext is null");
            com.iab.omid.library.yoc.adsession.a adSession = new com.iab.omid.library.yoc.adsession.a(adSessionConfiguration, adSessionContext);
            // The ad view is registered on the new session before it is stored in the manager and
            // c() is called on it.
            adSession.registerAdView(this.manager.adView);
            this.manager.adSession = adSession;
            adSession.c();

        } else {
            Log.w("VISX_SDK", "AdSession is NULL in startOMSDKSession");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both overloads share handleUrl; true stops the WebView from loading the URL itself.
        return handleUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null && request.getUrl() != null) {
            String url = request.getUrl().toString();

            // Requests to the SDK host whose URL contains mraid.js are answered from the bundled
            // visx/mraid.js asset; if the asset cannot be opened, the error is logged and the base
            // class handles the request.
            if (url.startsWith("https://mobile-sdk-android.visx.net") && url.contains("mraid.js")) {
                try {
                    return new WebResourceResponse("application/javascript",
                            "utf-8", this.manager.context.getResources().getAssets()
                            .open("visx/mraid.js"));
                } catch (IOException ioException) {
                    Log.e("--->", "Resource loading for request" + request.getUrl().toString() + " failed with message: " + ioException.getMessage(), ioException);
                }
            } else if (url.equals("https://mobile-sdk-android.visx.net/favicon.ico")) {
                // The favicon request gets an empty 204 response so it never reaches the network.
                return new WebResourceResponse(null, null, HttpURLConnection.HTTP_NO_CONTENT, "No Content", null, null);
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.e("VISX_SDK", "CustomWebViewClient " + "Web content rendering process killed: " + view.hashCode() + " detail: " + detail);

        // Only the death of the manager's own ad view is handled: its wrapper is emptied and true
        // keeps the app running; for any other view false leaves the system's default of ending
        // the app.
        if (this.manager.adView.equals(view)) {
            this.manager.containerWrapper.removeAllViews();
            return true;
        }
        return false;
    }

    @RequiresApi(api = 23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.w("VISX_SDK", "CustomWebViewClient " + "error: " + error.getDescription() + " error code: " +
                error.getErrorCode());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.w("VISX_SDK", "CustomWebViewClient " + "error: " + description + " error code: " + errorCode);
    }

    /**
     * Returns false to let the WebView load the URL, true when the URL was handed to another app
     * or dropped.
     */
    public final boolean handleUrl(String url) {
        Log.i("--->", "CustomWebViewClient shouldOverrideUrlLoading: " + url);

        Intent intent;

        if (url == null || url.isEmpty()) {
            return false;
        }

        if (url.startsWith("http:") || url.startsWith("https:")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.manager.context.startActivity(intent);
            // After the browser is started the ad container is shrunk to zero by zero.
            this.manager.containerWrapper.resizeView(0, 0);

            return true;

        } else if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            this.manager.context.startActivity(intent);
            return true;

        } else if (url.startsWith("sms:")) {
            // When SMS is not supported the link is swallowed: true is returned without starting
            // anything.
            if (!this.manager.featureSupport.get("sms")) {
                return true;
            }

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A body parameter moves into the sms_body extra: sms:123?body=Hi%20there becomes data
            // sms:123 with Hi%20there passed through Util.urlDecode; without ?body= the whole URL
            // is the data.
            String[] components = url.split("\\?body=");

            if (components.length > 1) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(components[0]));
                intent.putExtra("sms_body", Util.urlDecode(components[1]));
            }

            this.manager.context.startActivity(intent);
            return true;
        }
        // Any other scheme is loaded by the WebView itself.
        return false;
    }
}
