/*
 * Runs one ad placement from request to display: sendAdRequest gathers device, app, consent and
 * location values into a process-wide targeting object, builds a query URL and queues an HTTP
 * connection whose result goes to internalTracker. renderAd then puts a WebView into the container
 * and loads the returned markup. That markup gets a measurement script and an environment script,
 * and the page runs an MRAID init script built from the placement size, type and feature flags.
 * Layout, close-region, label and understitial helpers change the views afterwards, using the UI
 * thread of the Activity held in context. initAdView must run before renderAd so that adView,
 * javaScriptBridge and the container callback exist. Many members are public because collaborators
 * built with this manager read and write them. The ready flag makes refresh, resume, cancelRefresh
 * and setAdActionTracker do nothing until it is set.
 */
package com.zendelia.visx.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.iab.omid.library.yoc.adsession.AdSession;
import com.iab.omid.library.yoc.d.a;
import com.quanorel.sdk.HtmlInjector;
import com.quanorel.sdk.CustomWebChromeClient;
import com.quanorel.sdk.CustomWebViewClient;
import com.quanorel.sdk.MraidJavaScriptInterface;
import com.quanorel.sdk.LegacyEnhancedJsBridge;
import com.quanorel.sdk.LegacyVideoHandler;
import com.quanorel.sdk.ServerRequestTask;
import com.quanorel.sdk.AdViewCallback;
import com.zendelia.visx.sdk.adview.DimensionManager;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.adview.VisxContainerWrapperView;
import com.zendelia.visx.sdk.adview.effect.UnderstitialHandler;
import com.zendelia.visx.sdk.backfilling.BackfillingMediationHandler;
import com.zendelia.visx.sdk.connection.BaseNetworkManager;
import com.zendelia.visx.sdk.connection.ConnectionManager;
import com.zendelia.visx.sdk.connection.HttpConnection;
import com.zendelia.visx.sdk.media.AudioFocusHandler;
import com.zendelia.visx.sdk.media.MediaVolumeHelper;
import com.zendelia.visx.sdk.mraid.EnhancedMraidProperties;
import com.zendelia.visx.sdk.mraid.MraidProperties;
import com.zendelia.visx.sdk.targeting.VISXAdTargeting;
import com.zendelia.visx.sdk.util.DisplayUtil;
import com.zendelia.visx.sdk.util.LocationHelper;
import com.zendelia.visx.sdk.view.VisxInterstitialActivity;
import com.zendelia.visx.sdk.view.category.ActionTracker;
import com.zendelia.visx.sdk.view.category.AdActionTracker;
import com.zendelia.visx.sdk.view.category.IdleAdActionTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the VisxAdManager lifecycle calls (load, refresh, pause, resume, stop, interstitial
 * display, understitial attachment) for a single ad unit; nearly every field is public so objects
 * constructed with this manager can share its state directly.
 */
public class VisxAdSDKManager extends VisxAdManager {

    /**
     * Global JavaScript names under which primaryBridge and mraidBridge are exposed to the page;
     * both initAdView and renderAd register them, so page scripts must use exactly these names.
     */
    private static final String VISX_BRIDGE_NAME = "add_bridge";
    private static final String MRAID_BRIDGE_NAME = "add_bridge2";
    private static final String LOG_TAG = "VISX_SDK";
    /**
     * Base URL for loadDataWithBaseURL in renderAd; relative URLs inside the ad markup resolve
     * against this host, and the page takes it as its origin.
     */
    private static final String BASE_URL = "https://mobile-sdk-android.visx.net";

    /**
     * Static and shared by every manager in the process, keyed by ad unit id;
     * showModalInterstitial stores the container here under the same id it passes in the
     * interstitial intent.
     */
    public static HashMap<String, VisxAdViewContainer> interstitialContainers = new HashMap<>();
    public static HashMap<String, VisxAdViewContainer> containerCache = new HashMap<>();

    public Context context;
    /**
     * Sent as the app_domain query parameter, but only when the default endpoint is used.
     */
    public String appDomain = "";
    /**
     * Created by initAdView or renderAd and set to null by stop and clearAdViews, which is why
     * most methods test it for null before touching it.
     */
    public VisxAdView adView;

    public VisxAdViewContainer adViewContainer;

    public VisxContainerWrapperView containerWrapper;
    public AdSession adSession;
    public BackfillingMediationHandler backfillingHandler;
    /**
     * Reset to null each time renderAd loads new markup.
     */
    public EnhancedMraidProperties.AlertData alertData = null;
    public AudioFocusHandler audioFocusHandler;
    /**
     * The one pending auto-refresh runnable; refresh removes the old one before posting a new one,
     * so at most one is queued on mainHandler at a time.
     */
    public AutoRefreshTask refreshTask;
    /**
     * Created lazily by the first renderAd and reused by later renders; setCloseRegionVisible and
     * setCloseRegionActive expect it to exist.
     */
    public CloseEventRegion closeRegion = null;
    public EnhancedMraidProperties.CloseButtonPosition closeButtonPosition = EnhancedMraidProperties.CloseButtonPosition.TOP_RIGHT;
    public EnhancedMraidProperties.AdPosition adPosition = EnhancedMraidProperties.AdPosition.TOP;
    public ContentObserver contentObserver = null;

    // Extra query parameters and the endpoint used for the ad request.
    public HashMap<String, String> extraParams = new HashMap<>();
    /**
     * When true, adUnitId is used as the whole request URL and no query parameters are added to
     * it.
     */
    public boolean customEndpoint = false;
    /**
     * Only when true does renderAd show adLabel through the wrapper, and even then an earlier
     * overrideAdLabel call suppresses it.
     */
    public boolean showAdLabel = false;

    /**
     * interstitial switches sizing to the full root view, turns on the close region, and turns on
     * interstitial callbacks on adActionTracker.
     */
    public boolean mediationAdView = false, interstitial = false;

    /**
     * Gate for refresh, resume, cancelRefresh and setAdActionTracker: while false, each of them
     * returns at once with no effect.
     */
    public boolean ready = false;

    /**
     * Empty until setPlacementType runs; setPlacementType stores "banner" for empty input, and
     * renderAd and updatePlacementEffect also fall back to "banner" when it is empty.
     */
    public String placementType = "";
    /**
     * After renderAd, adMarkup and html both hold the markup with the injected scripts, and
     * initScript holds the MRAID setup calls for the page.
     */
    public String initScript, adMarkup, html;
    /**
     * An empty or null value makes sendAdRequest send a fixed constant id, while renderAd writes
     * the raw value into the page's MRAID_ENV object.
     */
    public String advertisingId;
    public MraidProperties.ExpandProperties expandProperties;
    public String adLabel = "";
    public String adUnitId = "";

    /**
     * Placement size in dp; boxed so that refreshLayout can skip resizing while either value is
     * still unset.
     */
    public Integer placementWidth = null;
    public Integer placementHeight = null;
    /**
     * Upper bound in pixels for the inline ad size in applyLayoutSize; a dimension of 0 means that
     * side has no bound.
     */
    public Size maxSize = new Size(0, 0);
    /**
     * Offsets in dp; refreshLayout uses them as the container size, and showUnderstitial uses
     * heightOffset as the understitial-mini container height.
     */
    public int widthOffset = 0, heightOffset = 0;
    public OrientationPropertyHandler orientationHandler;
    /**
     * Starts as LOADING; EXPANDED makes resizeForPlacement fill the whole root view.
     */
    public MraidProperties.State mraidState = MraidProperties.State.LOADING;
    public LegacyVideoHandler videoHandler;
    public View anchorView;
    /**
     * Receives the failures that requestAdvertisingId catches; it must be set before loadAd,
     * because the catch blocks call it without a null check.
     */
    public ActionTracker actionTracker = null;
    public JavaScriptBridge javaScriptBridge;
    public boolean adLabelOverridden = false;
    public List<String> landingPageUrls;
    /**
     * True until the first reloadAd, which only clears it; later inline reloads reset the
     * placement to banner size before requesting.
     */
    public boolean initialLoad = true;
    public boolean scrollListenerPresent = false;
    public boolean inline = true;
    /**
     * Volatile map of feature flags that renderAd serialises to JSON and passes to
     * internal.setFeatureSupport.
     */
    public volatile HashMap<String, Boolean> featureSupport;

    // Core components
    public MraidJavaScriptInterface mraidBridge = new MraidJavaScriptInterface(this);
    /**
     * Built with this manager; sendAdRequest hands it to the HTTP listener and renderAd reports
     * loading to it.
     */
    public InternalActionTrackerImpl internalTracker = new InternalActionTrackerImpl(this);
    public final LegacyEnhancedJsBridge primaryBridge = new LegacyEnhancedJsBridge(this);
    // Communication handlers
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Second main-looper handler that carries only the pending server request, so reloadAd and
     * stop can cancel it separately from the refresh task on mainHandler.
     */
    public Handler postHandler = new Handler(Looper.getMainLooper());
    // State flags
    public boolean useCustomClose = false;
    /**
     * stop sets stopped to true before it tears anything down.
     */
    public boolean loaded = false;
    public boolean stopped = false;
    /**
     * Set by refresh and cleared by cancelRefresh or the first touch on the ad; pause leaves it
     * set, so resume can post the refresh task again.
     */
    public boolean refreshScheduled = false;
    /**
     * doNotTrack and limitAdTracking are sent as "1" or "0" in the dnt and lmt query parameters.
     */
    public boolean doNotTrack = false;
    public boolean limitAdTracking = false;

    public int defaultWidth = 0;

    // Placement height used when an inline ad is reloaded
    public int defaultHeight = 0;
    /**
     * Refresh delay in seconds; refresh never stores less than 8, and resume posts the task again
     * with this delay.
     */
    public int refreshIntervalSec = 8;
    /**
     * Volatile retry budget; reloadAd sets it to 3 for each new request.
     */
    public volatile int triesLeft = 1;
    /**
     * Starts as a no-op tracker, so interstitial callbacks always have a target, even when
     * setAdActionTracker was skipped or ignored because ready was false.
     */
    public AdActionTracker adActionTracker = new IdleAdActionTracker();
    // Async processing
    public volatile Runnable pendingRunnable;

    /**
     * initAdView installs this callback on adViewContainer.
     */
    public final VisxAdViewContainer.Callback containerCallback = new AdViewCallback(this);

    /**
     * Reports the media volume to the creative as a percentage of the music stream's maximum.
     */
    public final MediaVolumeHelper.MediaChangeCallback mediaChangeCallback = new MediaVolumeHelper.MediaChangeCallback() {

        @Override
        public void onVolumeChange() {
            // Skips the update when the view or context is gone, for example after stop.
            if (adView != null && context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int streamType = AudioManager.STREAM_MUSIC;
                int maxVolume = audioManager.getStreamMaxVolume(streamType);
                int currentVolumeLevel = audioManager.getStreamVolume(streamType);
                // Turns the level into a percentage: level 5 of a maximum of 15 gives 33.33…,
                // which is sent as Java prints the double, with all of its digits.
                double currentVolume = ((double) currentVolumeLevel / maxVolume) * 100;
                adView.evaluateJs("mraid.audioVolumeChange(" + currentVolume + ");");

            }
        }

    };

    /**
     * Click handler that renderAd installs on the close region: it clears the focused element,
     * closes through the JavaScript bridge, tells the page with a closeAd event, and then runs the
     * modal-closed callback.
     */
    private void onCloseClick(View v) {
        if (interstitial) {
            Log.i("--->", "LegacyVideoViewHandler stopVideoPlayback()");
        }
        // Runs before the adView null check below, so adView must still exist when the close
        // region is clicked.
        adView.setFocusedElementType("");
        javaScriptBridge.close();

        if (adView != null) {
            adView.evaluateJs("mraid.fireEvent('closeAd');");
        }
        // notifyModalClosed also fires the interstitial-closed tracking when the container has a
        // modal callback.
        notifyModalClosed();
    }

    /**
     * One-shot touch listener: the first touch unregisters it, cancels the pending auto-refresh,
     * clears refreshScheduled and stops the page's duration timer. Returning false leaves the
     * touch unconsumed, so the WebView still handles it; renderAd registers it again for each new
     * creative.
     */
    private boolean onWebViewTouch(View v, MotionEvent event) {
        adView.setOnTouchListener(null);
        if (mainHandler != null && refreshTask != null) {
            mainHandler.removeCallbacks(refreshTask);
        }
        refreshScheduled = false;
        // The script checks that non_mraid.stopDurationTimer exists before calling it, so
        // creatives without it raise no script error.
        adView.evaluateJs(
                "if (non_mraid.stopDurationTimer) { non_mraid.stopDurationTimer(); }");
        return false;
    }

    //Helper method to ensure this is always running on UI thread
    public final void runOnUiThread(Runnable runnable) {
        // Casts context to Activity, so context must be an Activity; with a null context or
        // runnable the work is dropped and only a warning is logged.
        if (context != null && runnable != null) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            Log.w(LOG_TAG, "runOnUiThread Context and/or Runnable null");
        }
    }

    /**
     * Only for ScrollView or RecyclerView anchors that have an understitial handler: the container
     * goes back to full width and content height, and then the effect is removed from the anchor.
     */
    public final void resetUnderstitialEffect() {
        runOnUiThread(() -> {
            if ((anchorView instanceof ScrollView || anchorView instanceof RecyclerView) &&
                adViewContainer != null && adViewContainer.getUnderstitialHandler() != null) {
                adViewContainer.updateSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adViewContainer.getUnderstitialHandler().disableUnderstitialEffect(anchorView);
            }
        });
    }

    /**
     * Starts the advertising-id fetch, which loadAd relies on as the first step of loading. When
     * Google Play services reports SUCCESS, the fetch gets one fixed code and any throwable is
     * reported to actionTracker as a final load failure. Otherwise it gets a different fixed code
     * and no catch is in place.
     */
    public final void requestAdvertisingId() {
        int result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        // The RuntimeException handler must come before Exception to give its own message; Error
        // is also caught, so even linkage failures become a load failure instead of a crash.
        if (result == ConnectionResult.SUCCESS) {
            try {
                AdvertisingIDTask.fetchAdvertisingId(this, 1111);
            } catch (RuntimeException e) {
                actionTracker.onAdLoadingFailed(this, "VIS.X SDK failed : " +
                        "RuntimeException.", true);
                Log.e(LOG_TAG, "AdRequest runtime exception ", e);
            } catch (Exception e) {
                actionTracker.onAdLoadingFailed(this, "VIS.X SDK failed : Caught Exception.",
                        true);
                Log.e(LOG_TAG, "AdRequest exception ", e);
            } catch (Error e) {
                actionTracker.onAdLoadingFailed(this, "VIS.X SDK failed : Uncaught Error.", true);
                Log.e(LOG_TAG, "AdRequest error ", e);
            }
        } else {
            AdvertisingIDTask.fetchAdvertisingId(this, 2222);
        }
    }

    /**
     * Sets up automatic ad refresh
     *
     * @param second Refresh interval in seconds (minimum 8 sec)
     */
    @Override
    public void refresh(int second) {
        // If ready is not true, prevent any function in this class from being called.
        if(!ready) {
            return;
        }
        // Set before the task is posted, so resume can post it again after a pause.
        refreshScheduled = true;
        // Applies the 8-second floor: refresh(5) waits 8 s (8000 ms), and refresh(30) waits 30 s
        // (30000 ms).
        refreshIntervalSec = Math.max(second, 8);

        // Cancel existing refresh
        if (mainHandler != null && refreshTask != null) {
            // Removing the previous task first means a second refresh call restarts the countdown
            // and never leaves two tasks pending.
            mainHandler.removeCallbacks(refreshTask);
        }

        // Create and post new refresh task
        refreshTask = new AutoRefreshTask(this, refreshIntervalSec);
        if (mainHandler != null) {
            // The delay is counted from now, so each refresh call starts a full interval.
            mainHandler.postDelayed(refreshTask, this.refreshIntervalSec * 1000);
        }
    }

    @Override
    public void loadAd() {
        // Loading always begins with the advertising-id lookup; the ad request itself is sent
        // later.
        requestAdvertisingId();
    }

    /**
     * Cancels scheduled ad refresh
     */
    public void cancelRefresh() {
        // If ready is not true, prevent any function in this class from being called.
        if(!ready) {
            return;
        }
        // Besides stopping auto-refresh, this calls reloadAd and so starts a new server request;
        // initAdView relies on that when ready is already true.
        if (mainHandler != null && refreshTask != null) {
            mainHandler.removeCallbacks(refreshTask);
        }
        refreshScheduled = false;
        reloadAd();
    }

    /**
     * Resumes from pause state
     */
    @Override
    public void resume() {
        // If ready is not true, prevent any function in this class from being called.
        if(!ready) {
            return;
        }

        // Posts the existing task again with the full interval, not the time that was left when
        // pause ran; without a prior refresh call nothing is posted.
        if (refreshScheduled) {
            mainHandler.postDelayed(refreshTask, this.refreshIntervalSec * 1000);
        }
    }

    @Override
    public void stop() {
        // Teardown order: mark stopped, unregister the observer, cancel scheduled work, end the
        // measurement session, release audio focus and backfill, clear listeners, then destroy the
        // WebView.
        stopped = true;

        // Unregister content observer
        synchronized (this) {
            // Locked on this manager so the observer is not unregistered while another
            // synchronized section runs, such as sendAdRequest.
            if (context != null && contentObserver != null) {
                context.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
            }
        }

        if (mainHandler != null && refreshTask != null) {
            mainHandler.removeCallbacks(refreshTask);
        }

        // Removes both queued messages with what 0 and the pending server request, so no request
        // starts after stop.
        postHandler.removeMessages(0);
        postHandler.removeCallbacks(pendingRunnable);

        if (adSession != null) {
            adSession.a();
            // Set to null so a second stop call skips the session calls.
            adSession = null;
        }

        if (audioFocusHandler != null) {
            audioFocusHandler.abandonFocus();
            audioFocusHandler = null;
        }
        if (backfillingHandler != null) {
            backfillingHandler.destroy();
        }
        // Clear listeners
        if (UnderstitialHandler.scrollChangeListeners != null) {
            // These listener collections are static on UnderstitialHandler, so clearing them
            // affects every placement in the process, not only this one.
            UnderstitialHandler.scrollChangeListeners.clear();
        }
        if (UnderstitialHandler.recyclerScrollListeners != null) {
            UnderstitialHandler.recyclerScrollListeners.clear();
        }

        // Views are torn down only when both the container and the WebView exist; the JavaScript
        // bridge is destroyed only in that case too.
        if (adViewContainer != null && adView != null) {
            adViewContainer.removeAllViews();
            adViewContainer.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            // Loading about:blank before destroy stops any media or scripts the creative was still
            // running.
            adView.loadUrl("about:blank");
            adView.destroy();
            adView = null;

            if (javaScriptBridge != null) {
                javaScriptBridge.destroy();
            }
        }
    }

    /**
     * Gets ad container view
     *
     * @return Ad container
     */
    @Override
    public VisxAdViewContainer getVisxAdViewContainer() {
        return adViewContainer;
    }

    /**
     * Gets ad container wrapper view
     *
     * @return Container wrapper
     */
    @Override
    public View getAdContainer() {
        // Returns the outer wrapper view, which holds the label and the container;
        // getVisxAdViewContainer returns the inner container.
        return containerWrapper;
    }

    /**
     * Gets context
     *
     * @return Application context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Gets screen density
     *
     * @return Screen density
     */
    public float getDensity() {
        // Needs a non-null context; the close-region sizing code calls this for dp-to-pixel
        // conversion.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Overrides the ad label shown by the wrapper view.
     *
     * @param label
     */
    public void overrideAdLabel(String label) {
        // A null label is ignored and the flag stays as it was; a non-null one sets
        // adLabelOverridden, so later renders skip the configured adLabel.
        if (label != null) {
            adLabelOverridden = true;
            runOnUiThread(() -> {
                if (containerWrapper != null) {
                    containerWrapper.setAdvertisingLabel(label);
                }
            });
        }
    }

    /**
     * Sets the brand markup of the wrapper view.
     *
     * @param label set custom Ad Label
     */
    public void setAdLabel(String label) {
        // Sets the wrapper's brand markup and leaves adLabelOverridden as it is, unlike
        // overrideAdLabel.
        runOnUiThread(() -> {
            if (containerWrapper != null) {
                containerWrapper.setBrandMarkup(label);
            }
        });
    }

    /**
     * Reloads the advertisement
     */
    public void reloadAd() {
        // Only inline reloads after the first load reset the placement: banner type, width taken
        // from the anchor view's current pixel width converted to dp, height set back to
        // defaultHeight, understitial effect removed, and the view moved back to the top.
        if (inline && !initialLoad) {
            setPlacementType("banner");
            placementWidth = DisplayUtil.pxToDp(DimensionManager.getViewRect(context, anchorView).width(), context);
            placementHeight = defaultHeight;
            resetUnderstitialEffect();
            if (adView != null) {
                adView.setY(0.0f);
            }
        } else {
            // The first reload only clears the flag, so a freshly built placement keeps the size
            // it was given.
            initialLoad = false;
        }

        // Cancels any request that was posted but has not run yet before posting a new
        // ServerRequestTask, so rapid reloads result in one request.
        postHandler.removeMessages(0);
        postHandler.removeCallbacks(pendingRunnable);
        pendingRunnable = new ServerRequestTask(this);
        postHandler.post(pendingRunnable);
        // Three tries: a failure that is not final is tried again while tries are left.
        triesLeft = 3;

        // Puts the orientation handler back to an unlocked state so the next creative starts with
        // no orientation lock or saved orientation.
        if (orientationHandler != null) {
            orientationHandler.orientationMode = "none";
            orientationHandler.allowOrientationChange = true;
            orientationHandler.savedOrientation = -999;
            orientationHandler.orientationChanged = false;
        }

    }

    /**
     * Pauses the manager
     */
    @Override
    public void pause() {
        // Cancels the refresh task but leaves refreshScheduled set, so resume can post it again.
        if (mainHandler != null && refreshTask != null) {
            mainHandler.removeCallbacks(refreshTask);
        }
        if (adView != null) {
            // Plays the first video if it is paused and then pauses it, so it ends paused either
            // way; pages without a video element are left alone.
            adView.evaluateJs("var vid = document.querySelector('video');if(vid) {if(vid.paused) {vid.play();} vid.pause();}");
        }
    }

    @Override
    public void setAdActionTracker(AdActionTracker tracker) {
        // If ready is not true, prevent any function in this class from being called.
        if(!ready) {
            // While ready is false the tracker is not stored, and the idle default stays in place.
            return;
        }

        adActionTracker = tracker;
    }

    /**
     * Synchronized, so concurrent calls build their requests one at a time on the shared targeting
     * singleton. It collects location, ids, app and consent data, builds the query, and queues an
     * HTTP connection on ConnectionManager. In landscape orientation nothing is sent.
     */
    public synchronized void sendAdRequest() throws PackageManager.NameNotFoundException, IOException {
        // Location is read only when fine-location permission is held; the last known fixes are
        // used and no new fix is requested.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.locationAvailable = true;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // With both fixes, the one with the larger timestamp wins: a GPS fix from 1000 ms
                // and a network fix from 2000 ms keep the network fix.
                if (gpsLocation != null && networkLocation != null) {
                    // Use the most recent fix
                    if (gpsLocation.getTime() > networkLocation.getTime()) {
                        LocationHelper.updateLocation(gpsLocation);
                    } else {
                        LocationHelper.updateLocation(networkLocation);
                    }
                } else {
                    // With a single fix that one is used; with none, LocationHelper keeps whatever
                    // coordinates it already held.
                    if (gpsLocation != null) {
                        LocationHelper.updateLocation(gpsLocation);
                    } else if (networkLocation != null) {
                        LocationHelper.updateLocation(networkLocation);
                    }
                }
            }
        } else {
            // Only the availability flag is cleared here; the coordinates read below still come
            // from LocationHelper's current values.
            LocationHelper.locationAvailable = false;
            Log.v("--->", "Permission NOT Granted (SDK Check)");
        }

        // Process-wide singleton created on first use; each request overwrites its fields and its
        // customParams entries.
        if (VISXAdTargeting.instance == null) {
            VISXAdTargeting.instance = new VISXAdTargeting();
        }
        VISXAdTargeting adTargeting = VISXAdTargeting.instance;

        String ifa = advertisingId;
        // TextUtils.isEmpty treats null and "" alike, so both send the fixed constant id.
        if (TextUtils.isEmpty(ifa)) {
            adTargeting.deviceUuid = "00000000-0000-0000-0000-000000000000";
        } else {
            adTargeting.deviceUuid = ifa;
        }
        // The dnt value is "1" when the app has set doNotTrack, "0" otherwise.
        if (doNotTrack) {
            adTargeting.doNotTrack = "1";
        } else {
            adTargeting.doNotTrack = "0";
        }
        if (limitAdTracking) {
            adTargeting.limitAdTracking = "1";
        } else {
            adTargeting.limitAdTracking = "0";
        }
        // String.valueOf turns the stored coordinates into text for the lat and lon parameters.
        adTargeting.latitude = String.valueOf(LocationHelper.latitude);
        adTargeting.longitude = String.valueOf(LocationHelper.longitude);
        String deviceUuid = adTargeting.deviceUuid;
        // Get UA
        String ua = new WebView(context).getSettings().getUserAgentString();
        // Get App Bundle
        PackageManager manager = context.getPackageManager();
        // Throws NameNotFoundException to the caller if the app's own package cannot be resolved.
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
        String bundleID = info.packageName;
        String storeURL = "";
        //Get App Store URL
        try {
            // Builds the store listing URL from the package name; a lookup failure here is only
            // printed and leaves storeURL empty.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String pkgName = packageInfo.packageName;
            storeURL = "https://play.google.com/store/apps/details?id=" + pkgName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Get App Name
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A labelRes of 0 means the label is a literal string, so nonLocalizedLabel is used;
        // otherwise the label resource is resolved in the current locale.
        int stringId = applicationInfo.labelRes;
        String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        //Get App Version
        String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        //Get GDPR status from default shared prefs
        int gdprApplyInt = PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0);
        Log.i("--->", "SDK LAYER - GDPR APPLY: " + gdprApplyInt);
        // The consent values come from the default shared preferences under the IAB TCF keys,
        // defaulting to 0 and an empty string when the app has not stored them.
        String gdprApply = String.valueOf(gdprApplyInt);
        // Get GPDR consent status from default shared prefs
        String gdprConsent = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", "");
        Log.i("--->", "SDK LAYER - GDPR CONSENT STRING: " + gdprConsent);

        // Fixed identifiers of this SDK build, sent as wrapperType and wrapperVersion on every
        // request.
        String wrapperType = "visx_sdk_android";
        String wrapperVersion = "1.5.2";
        String ip = "";

        // Real display metrics give the full screen in pixels, including system bars, plus the
        // density as the pixel ratio.
        String evw = String.valueOf(DisplayUtil.getRealDisplayMetrics((Activity) context).widthPixels);
        String evh = String.valueOf(DisplayUtil.getRealDisplayMetrics((Activity) context).heightPixels);
        String pxRatio = String.valueOf(DisplayUtil.getRealDisplayMetrics((Activity) context).density);
        String exp = "300";
        String lmt = adTargeting.limitAdTracking;
        String dnt = adTargeting.doNotTrack;
        String omidpn = "Yoc";
        String omidpv = "1.3.17-Yoc";
        String lat = adTargeting.latitude;
        String lon = adTargeting.longitude;
        String ltype;

        if (!TextUtils.isEmpty(adTargeting.latitude) && !TextUtils.isEmpty(adTargeting.longitude)) {
            ltype = "1";
        } else {
            ltype = "2";
        }

        // Device orientation parameter: "p" by default, "l" when the configuration is landscape.
        String edo = "p";

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Landscape orientation
            edo = "l";
        }

        String schain = "";
        String ts = String.valueOf(Calendar.getInstance().getTimeInMillis());

        // Only when customParams exists are these values written into it; they replace any custom
        // values with the same names set earlier.
        if (adTargeting.customParams != null) {
            adTargeting.customParams.put("ifa", deviceUuid);
            adTargeting.customParams.put("ua", ua);
            adTargeting.customParams.put("bi", bundleID);
            adTargeting.customParams.put("asu", storeURL);
            adTargeting.customParams.put("an", appName);
            adTargeting.customParams.put("app_ver", appVersion);
            adTargeting.customParams.put("gdpr_applies", gdprApply);
            adTargeting.customParams.put("gdpr_consent", gdprConsent);
            adTargeting.customParams.put("wrapperType", wrapperType);
            adTargeting.customParams.put("wrapperVersion", wrapperVersion);
            adTargeting.customParams.put("wrapper_variant", "AAR");
            adTargeting.customParams.put("ip", ip);
            adTargeting.customParams.put("evw", evw);
            adTargeting.customParams.put("evh", evh);
            adTargeting.customParams.put("pxratio", pxRatio);
            adTargeting.customParams.put("exp", exp);
            adTargeting.customParams.put("lmt", lmt);
            adTargeting.customParams.put("dnt", dnt);
            adTargeting.customParams.put("omidpn", omidpn);
            adTargeting.customParams.put("omidpv", omidpv);
            adTargeting.customParams.put("lat", lat);
            adTargeting.customParams.put("lon", lon);
            adTargeting.customParams.put("ltype", ltype);
            adTargeting.customParams.put("edo", edo);
            adTargeting.customParams.put("schain", schain);
        }

        Map<String, String> urlParams = adTargeting.customParams;
        HashMap<String, String> filteredQueryParams = new HashMap<>();
        // Add query params
        for (Map.Entry<String, String> param : extraParams.entrySet()) {
            // Skips entries whose key or value is null or empty.
            String key = param.getKey();
            String value = param.getValue();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            try {
                // Only keys are encoded here, and values are encoded later with all other
                // parameters: key "a b" becomes "a+b". UTF-8 is always supported in Java, so the
                // catch is not reached.
                key = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // pass
            }

            filteredQueryParams.put(key, value);
        }
        // Merge order decides conflicts: targeting values first, then auid and app_domain, then
        // extras, so an extra named "auid" replaces the ad unit id. With a custom endpoint params
        // stays null and no query is built.
        Map<String, String> params = null;
        if (!customEndpoint) {
            params = new HashMap<>();
            params.putAll(urlParams);
            params.put("auid", adUnitId);
            params.put("app_domain", appDomain);

            params.putAll(filteredQueryParams);
        }
        String adsServerURL;
        if (!customEndpoint) {
            adsServerURL = "https://t.visx.net/adj";
        } else {
            adsServerURL = adUnitId;
        }
        boolean isPortrait;

        // Only portrait orientation sends a request; otherwise an error and a warning are logged
        // and no tracker callback fires.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
            Log.e("--->", "VIS.X SDK Does not support Landscape mode");
        }

        if (isPortrait) {
            // The listener wraps internalTracker, so the connection's result is reported there.
            BaseNetworkManager.HttpMessageHandler requestListener = new BaseNetworkManager.HttpMessageHandler(internalTracker);
            HttpConnection connection = new HttpConnection(requestListener);

            String responseUrl = adsServerURL;
            // Builds "base?name=value&…": auid "123" and an "My App" give "…?auid=123&an=My+App",
            // in HashMap iteration order and not in insertion order. A null value leaves "name="
            // with nothing after it.
            if (params != null && !params.isEmpty()) {
                String paramSeparator = "?";
                StringBuilder queryBuilder = new StringBuilder(adsServerURL);
                queryBuilder.append(paramSeparator); // separate query from base url with ?

                // Loop over and build all the params.
                int index = 0;
                for (String paramName : params.keySet()) {
                    String paramValue = params.get(paramName);
                    queryBuilder.append(paramName); // Appending param name
                    queryBuilder.append("=");

                    if (paramValue != null) {
                        try {
                            paramValue = URLEncoder.encode(paramValue, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // pass
                        }
                        queryBuilder.append(paramValue); // Appending param value
                    }

                    // Only append & on non-last param
                    if (index != params.size() - 1) {
                        // The ampersand is written only between parameters: the index is compared
                        // with size minus one, so no trailing separator is left.
                        queryBuilder.append("&");
                    }
                    index++;
                }
                responseUrl = queryBuilder.toString();
            }

            connection.url = responseUrl;
            // Process-wide connection manager created on first use; this request always joins
            // pendingConnections.
            if (ConnectionManager.instance == null) {
                ConnectionManager.instance = new ConnectionManager();
            }
            ConnectionManager connectionManager = ConnectionManager.instance;
            connectionManager.pendingConnections.add(connection);
            // Start the next request unless too many are already running
            if (connectionManager.activeConnections.size() < 10) {
                // processQueue is called only while fewer than 10 connections are active;
                // otherwise the new connection waits in pendingConnections.
                connectionManager.processQueue();
            }
            Log.i("--->", "HttpConnection create with method: 0" + " url: " + responseUrl+" data: " + null);

            Log.i("--->", "HttpConnection get with url: " + responseUrl);

            // Called with null right after queuing, before any response has arrived.
            internalTracker.onAdRequestStarted(null);
        } else {
            Log.w(LOG_TAG, "When orientation is locked and app is NOT in Portrait orientation, creative is not provided");
        }
    }

    public void resizeForPlacement() {
        // A dimension of 1 or the EXPANDED state means "fill": a 1×250 placement is resized to the
        // root view's full width and height.
        if (placementWidth == 1 || placementHeight == 1 || mraidState == MraidProperties.State.EXPANDED) {
            if (adView != null) {
                runOnUiThread(() -> {
                    if (adViewContainer == null) return;

                    adViewContainer.updateSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Rect displayedArea = DimensionManager.getRootViewRect(context);
                    adView.resizeView(displayedArea.width(), displayedArea.height());
                });
            } else {
                // Without a WebView the container is hidden.
                adViewContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies layout size to ad view
     * Handles scaling based on ad type and container dimensions
     */
    public void applyLayoutSize() {
        // Fits the ad to its bounds: interstitials take the whole root view, and inline ads scale
        // down proportionally to maxSize. Example: 960×750 px with maxSize 720×1000 gives factor
        // 0.75 and 720×562. With maxSize 1080×600 the width fits, the height ratio 0.8 applies,
        // and the result is 768×600.
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();

        if (interstitial) {
            Rect displayedArea = DimensionManager.getRootViewRect(context);
            layoutParams.height = displayedArea.height();
            layoutParams.width = displayedArea.width();
        } else {
            // Scale dimension to current display density
            int displayW = DisplayUtil.dpToPx(placementWidth, context);
            int displayH = DisplayUtil.dpToPx(placementHeight, context);

            // maxSize stays 0x0 until the container reports its first size; until then the
            // placement keeps its own size.
            int maxW = maxSize.getWidth();
            int maxH = maxSize.getHeight();

            int newWidth = displayW;
            int newHeight = displayH;

            double factor = 1;

            // The width bound applies only when it is set and exceeded, and it sets the factor the
            // height check compares against.
            if (maxW > 0 && displayW > maxW) {
                factor = (double) maxW / displayW;
                newWidth = maxW;
                newHeight = (int) (displayH * factor);
            }

            // The height bound replaces the width result only when its ratio is stricter; it
            // scales from the original size, so the smaller of the two ratios wins.
            if (maxH > 0 && displayH > maxH && (double) maxH / displayH < factor) {
                newWidth = (int) (displayW * ((double) maxH / displayH));
                newHeight = maxH;
            }

            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
        }

        // Layout parameters are computed on the calling thread but applied on the UI thread, and
        // only if the views still exist then.
        runOnUiThread(() -> {
            if (adView != null && adViewContainer != null) {
                adView.setLayoutParams(layoutParams);
                adViewContainer.updateSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * Renders the ad
     * Builds the MRAID init script, injects the OMID script into the markup and loads it
     */
    @SuppressLint("ClickableViewAccessibility")
    public void renderAd() {
        if (interstitial) {
            // For interstitials, marks the orientation as changed before the new creative loads.
            orientationHandler.orientationChanged = true;
        }

        // Notify the start of rendering
        internalTracker.onAdLoadingStarted(this);

        // Clear existing ad view
        if (adView != null) {
            // Removes the old WebView from the container before it is reloaded and added again
            // below.
            adViewContainer.removeView(adView);
        }

        // Reset video handler
        if (videoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler videoComplete()");
            // A new video handler is made only when one already existed, so any earlier video
            // state is dropped.
            videoHandler = new LegacyVideoHandler(this);
        }

        // Setup view container
        if (javaScriptBridge.container == null) {
            // If no container was set, the bridge uses the Activity's decor view.
            javaScriptBridge.container = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }

        javaScriptBridge.container.removeView(null);

        // An existing WebView is reloaded and reused; a new one is built only after stop or
        // clearAdViews has set adView to null.
        if (adView != null) {
            adView.reload();
        } else {
            adView = new VisxAdView(context, javaScriptBridge);
        }

        // Configure ad view
        adView.setId(50);
        // Registered again on every render, because onWebViewTouch removes itself after the first
        // touch.
        adView.setOnTouchListener(this::onWebViewTouch);

        // Add JavaScript interfaces
        adView.addJavascriptInterface(primaryBridge, VISX_BRIDGE_NAME);
        // Both bridges are added again to the reused or new WebView before the markup loads.
        adView.addJavascriptInterface(mraidBridge, MRAID_BRIDGE_NAME);
        adViewContainer.addCustomView(adView);
        // Each render clears any alert data left from the previous creative.
        alertData = null;

        // Set click settings
        adView.setClickable(true);

        // Set up HTML with MRAID support
        final StringBuilder initScriptBuilder = new StringBuilder();

        // Calculate screen size
        Size screenSize = new Size(DisplayUtil.getDisplayWidth((Activity) context), DisplayUtil.getDisplayHeight((Activity) context));

        // Set initial state
        initScriptBuilder.append("mraid.setState('" + MraidProperties.State.LOADING + "');");

        // Set screen size
        initScriptBuilder.append("non_mraid.setAbsSize('" + screenSize.getWidth() + "','" + screenSize.getHeight() + "');");

        // Set density
        initScriptBuilder.append("mraid.setDensity('" + DisplayUtil.getDensity(context) + "');");

        // Set placement dimensions
        String size = String.valueOf(placementWidth);
        // Both dimensions go through String.valueOf and are parsed back as integers for the
        // comparison below.
        String expSize = String.valueOf(placementHeight);
        String adWidth = String.valueOf(adViewContainer.getWidth());
        String adHeight = String.valueOf(adViewContainer.getHeight());

        // Placements larger than 1 in both dimensions report their own size twice: 320×50 gives
        // "(320, 50, 320, 50)". Otherwise the container's current pixel size comes second: 1×250
        // in a 1080×0 container gives "(1, 250, 1080, 0)".
        if (1 < Integer.parseInt(expSize) && 1 < Integer.parseInt(size)) {
            initScriptBuilder.append("mraid.initPlacementDimensions(" + size + ", " + expSize + ", " + size + ", " + expSize + ");");
        } else {
            initScriptBuilder.append("mraid.initPlacementDimensions(" + size + ", " + expSize + ", " + adWidth + ", " + adHeight + ");");
        }

        // Set placement type
        String placement = "banner";
        if (placementType != null && !placementType.isEmpty()) {
            placement = placementType;
        }
        // An empty placementType is announced to the page as "banner".
        initScriptBuilder.append("mraid.initPlacementEffect('" + placement + "');");

        // Setup expand properties
        expandProperties = new MraidProperties.ExpandProperties(
                DisplayUtil.pxToDp(screenSize.getWidth(), context),
                DisplayUtil.pxToDp(screenSize.getHeight(), context), false);

        // Set placement info
        String placementLocation = interstitial ? "interstitial" : "inline";
        initScriptBuilder.append("internal.setPlacementType('" + placementLocation + "');");

        // Set expand properties
        initScriptBuilder.append("internal.setExpandProperties(" +
                expandProperties.width + "," + expandProperties.height + ", false);");

        // Set feature support
        JSONObject json = new JSONObject(featureSupport);
        // featureSupport must be set before rendering, since it is turned into JSON here.
        initScriptBuilder.append("internal.setFeatureSupport(" + json.toString() + ");");

        // Set mediation status
        initScriptBuilder.append("mraid.setIsMediationAdView(" + mediationAdView + ");");

        // Kept in initScript for the page; it is not part of the loaded HTML.
        initScript = initScriptBuilder.toString();

        // Read the OMID script from the assets
        String omidScript;
        // Reads the whole asset into a buffer sized by available(); if the asset cannot be opened,
        // rendering stops with an UnsupportedOperationException.
        try (InputStream stream = context.getAssets().open("visx/omsdk-v1.js")) {
            byte[] buffer = new byte[stream.available()];
            int read = stream.read(buffer);
            omidScript = new String(buffer, 0, read, "UTF-8");
        } catch (IOException e) {
            throw new UnsupportedOperationException("Yikes, omid resource not found", e);
        }

        // Inject the OMID script into the HTML, followed by the MRAID environment object. It
        // carries the advertising id and limit-ad-tracking flag as they are at this moment.
        String script = "<script type=\"text/javascript\">" + omidScript + "</script>"
                + "<script type=\"text/javascript\">window.MRAID_ENV = {version: '3.0', sdk: 'VISX SDK', sdkVersion: '1.5.2', "
                + "appId: 'com.zendelia.visx.sdk', ifa: '" + advertisingId + "', limitAdTracking: "
                + limitAdTracking + "}</script>";
        a.a(adMarkup, "HTML is null or empty");

        // Collect the ranges of HTML comments in the markup
        ArrayList<int[]> commentRanges = new ArrayList<>();
        // Records each HTML comment as a pair of start index and index of its "-->": for "<!-- x
        // --><head>" that is {0, 7}, and scanning goes on from index 10. An unclosed comment runs
        // to the end of the markup, and scanning stops once no "<!--" remains.
        int position = 0;
        int length = adMarkup.length();
        while (position < length) {
            int commentStart = adMarkup.indexOf("<!--", position);
            if (commentStart >= 0) {
                int commentEnd = adMarkup.indexOf("-->", commentStart);
                if (commentEnd >= 0) {
                    commentRanges.add(new int[]{commentStart, commentEnd});
                    position = commentEnd + 3;
                    continue;
                }
                commentRanges.add(new int[]{commentStart, length});
            }
            position = length;
        }
        // The comment ranges go along with every injection attempt below.
        int[][] comments = commentRanges.toArray(new int[0][2]);

        StringBuilder htmlBuilder = new StringBuilder(adMarkup.length() + script.length() + 16);
        String injectedHtml;
        // Injection points are tried in a fixed order and the || chain stops at the first call
        // that returns true; its result is then read from htmlBuilder.
        if (HtmlInjector.injectAfter(adMarkup, htmlBuilder, HtmlInjector.FIRST_AFTER_PATTERN, script, comments)
                || HtmlInjector.injectBefore(adMarkup, htmlBuilder, HtmlInjector.FIRST_BEFORE_PATTERN, script, comments)
                || HtmlInjector.injectAfter(adMarkup, htmlBuilder, HtmlInjector.SECOND_AFTER_PATTERN, script, comments)
                || HtmlInjector.injectBefore(adMarkup, htmlBuilder, HtmlInjector.SECOND_BEFORE_PATTERN, script, comments)
                || HtmlInjector.injectAfter(adMarkup, htmlBuilder, HtmlInjector.THIRD_AFTER_PATTERN, script, comments)
                || HtmlInjector.injectBefore(adMarkup, htmlBuilder, HtmlInjector.THIRD_BEFORE_PATTERN, script, comments)
                || HtmlInjector.injectBefore(adMarkup, htmlBuilder, HtmlInjector.LAST_BEFORE_PATTERN, script, comments)) {
            injectedHtml = htmlBuilder.toString();
        } else {
            // No anchor found, prepend the script
            injectedHtml = script + adMarkup;
        }
        // adMarkup is replaced by the injected version, so it no longer holds the server markup
        // once rendering has run.
        adMarkup = injectedHtml;
        html = adMarkup;

        // Loads the markup as UTF-8 HTML under BASE_URL with no history URL.
        adView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);

        // Set web clients
        adView.setWebViewClient(new CustomWebViewClient(this));
        // New web clients are installed on each render, replacing the ones set by initAdView or
        // the previous render.
        adView.setWebChromeClient(new CustomWebChromeClient(this));

        // Set close button position
        closeButtonPosition = EnhancedMraidProperties.CloseButtonPosition.TOP_RIGHT;

        // Setup close region
        if (closeRegion == null) {
            // The close region and its click handler are created only once per manager.
            closeRegion = new CloseEventRegion(context);
            closeRegion.setOnClickListener(this::onCloseClick);
        }

        // Added to the container only when it has no parent yet, so renders after the first do not
        // add it a second time.
        if (closeRegion.getParent() == null) {
            adViewContainer.addCustomView(closeRegion);
        }

        // Active only for interstitials; inline placements keep the region inactive.
        setCloseRegionActive(interstitial);
        // Always TOP_RIGHT here, since closeButtonPosition is reset just before this call.
        setCloseButtonPosition(closeButtonPosition);

        // Display container
        adViewContainer.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);

        // Size the wrapper to its content
        containerWrapper.resizeView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Show the ad label unless it is disabled or overridden
        if (showAdLabel) {
            // The label from adLabel is shown only when showAdLabel is on and nothing has
            // overridden it.
            if (!adLabelOverridden) {
                containerWrapper.setExternalAdvertisingLabel(adLabel);
            } else {
                Log.w(LOG_TAG, "API or Creative is overriding Ad Label display");
            }
        }
    }

    /**
     * Sets the close button position
     *
     * @param closeButtonPosition Desired position for close button
     */
    public void setCloseButtonPosition(EnhancedMraidProperties.CloseButtonPosition closeButtonPosition) {
        // Needs the close region, the WebView and adPosition; it anchors the region to the
        // WebView's id, turns margins off, and sizes the region from the WebView's current pixel
        // height.
        if (closeRegion != null && adView != null && adPosition != null) {
            closeRegion.closeButtonPosition = closeButtonPosition;
            closeRegion.anchorId = adView.getId();
            closeRegion.adPosition = adPosition;
            closeRegion.marginsEnabled = false;
            closeRegion.density = getDensity();
            closeRegion.updateLayoutParams();
            closeRegion.setCloseRegionSize(adView.getHeight(), getDensity());
        } else {
            Log.w(LOG_TAG, "closeEventRegion and/or visxAdView and/or adPosition is NULL");
        }
    }

    /**
     * Shows or hides the close button
     *
     * @param visible Whether close button should be visible
     */
    public void setCloseRegionVisible(boolean visible) {
        // Expects renderAd to have created closeRegion; hiding it uses GONE, so it takes no layout
        // space.
        closeRegion.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeRegion.setCloseButtonVisible(visible);
        closeRegion.updateLayoutParams();
        if (adView != null) {
            closeRegion.setCloseRegionSize(adView.getHeight(), getDensity());
        }
    }

    /**
     * Sets whether close region is active
     *
     * @param active Whether close region should be active
     */
    public void setCloseRegionActive(boolean active) {
        // Expects closeRegion to exist; the size is recomputed only while the WebView is present.
        closeRegion.setCloseRegionActive(active);
        if (adView != null) {
            closeRegion.setCloseRegionSize(adView.getHeight(), getDensity());
        }
    }

    /**
     * Shows understitial effect
     */
    public void showUnderstitial() {
        // Picks the effect from placementType: "understitial" attaches the universal effect,
        // "understitial-mini" shrinks the container to heightOffset dp and attaches the mini
        // effect, and any other type removes the effect.
        if (anchorView != null && adViewContainer != null) {
            if (placementType.equals("understitial")) {
                UnderstitialHandler.attach(adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.UNIVERSAL, scrollListenerPresent);
            } else if (placementType.equals("understitial-mini")) {
                runOnUiThread(() -> {
                    if (adViewContainer != null) {
                        adViewContainer.updateSize(ViewGroup.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dpToPx(heightOffset, context));
                    }
                });
                // Removes every scroll listener on the RecyclerView, including any the app added,
                // before the mini handler attaches its own.
                if (anchorView instanceof RecyclerView) {
                    ((RecyclerView) anchorView).clearOnScrollListeners();
                }
                UnderstitialHandler.attach(adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.MINI, scrollListenerPresent);
            } else {
                resetUnderstitialEffect();
            }
        } else {
            // Without an anchor view or a container, this throws instead of returning quietly.
            Log.e("--->", "setUniversalAd() anchorView or container is null");
            throw new RuntimeException(
                    "Some required properties (anchorView or yocAdViewContainer) have null value");
        }
    }

    /**
     * Sets placement type
     *
     * @param placementType Type of placement to set
     */
    public void setPlacementType(String placementType) {
        // Null or empty input becomes "banner"; the value is sent to the page only when the views
        // already exist.
        if (!TextUtils.isEmpty(placementType)) {
            this.placementType = placementType;
        } else {
            this.placementType = "banner";
        }
        updatePlacementEffect();
    }

    /**
     * Collapses the WebView to 0×0 on the UI thread and runs the modal-closed callback there. For
     * inline ads the page's success callback is fired right away, without waiting for the UI
     * runnable.
     */
    public void closePlacement() {
        runOnUiThread(() -> {
            if (adView != null && adViewContainer != null) {
                adViewContainer.updateSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adView.resizeView(0, 0);
                notifyModalClosed();
            }
        });
        if (inline && adView != null) {
            adView.fireSuccess("visxClosePlacement");
        }
    }

    /**
     * Removes ad views
     */
    public void clearAdViews() {
        // The will-close tracking fires at once on the calling thread, before the views are
        // removed on the UI thread.
        if (interstitial) {
            adActionTracker.onInterstitialWillBeClosed();
        }
        runOnUiThread(() -> {
            // Nothing is removed unless the WebView, the container and the wrapper all exist.
            if (adView != null && adViewContainer != null && containerWrapper != null) {
                if (containerWrapper.getChildCount() > 0) {
                    containerWrapper.removeAllViews();
                }
                containerWrapper.setVisibility(View.GONE);

                if (adViewContainer.getChildCount() > 0) {
                    adViewContainer.removeAllViews();
                }
                adViewContainer.setVisibility(View.GONE);
                adView.loadUrl("about:blank");
                adView.setVisibility(View.GONE);
                adView.destroy();
                notifyModalClosed();
                // After this adView is null, so the next renderAd builds a new WebView.
                adView = null;
            }
        });
    }

    /**
     * Refreshes layout
     *
     * @param refreshAds         Whether to refresh ads
     * @param resetUnderstitials Whether to reset understitials
     */
    public void refreshLayout(boolean refreshAds, boolean resetUnderstitials) {
        runOnUiThread(() -> {
            // Skips the whole resize until both views, both placement dimensions and the context
            // exist.
            if (adView != null && adViewContainer != null && placementWidth != null && placementHeight != null && context != null) {
                // The WebView gets the placement size in pixels, and the container gets the offset
                // size in pixels.
                adView.resizeView(DisplayUtil.dpToPx(placementWidth, context), DisplayUtil.dpToPx(placementHeight, context));
                adViewContainer.updateSize(DisplayUtil.dpToPx(widthOffset, context), DisplayUtil.dpToPx(heightOffset, context));
                if (refreshAds) {
                    adView.invalidate();
                    adViewContainer.invalidate();
                }
                if (resetUnderstitials) {
                    // resetUnderstitialEffect posts its own runnable, so the effect is reset after
                    // this one finishes.
                    resetUnderstitialEffect();
                }
            }
        });
    }

    /**
     * Updates placement effect in view
     */
    public void updatePlacementEffect() {
        if (adViewContainer != null && adView != null) {
            String placement = "banner";
            if (placementType != null && !placementType.isEmpty()) {
                placement = placementType;
            }
            // Sends the placement type to the page; an empty type is sent as "banner".
            adView.evaluateJs("mraid.initPlacementEffect('" + placement + "');");
        }
    }

    /**
     * Notifies that modal view was closed
     */
    public void notifyModalClosed() {
        // Needs a non-null container; with no modal callback registered, neither the tracking nor
        // the close callback runs.
        if (adViewContainer.getModalViewCallback() != null) {
            // Tracking
            if (interstitial) {
                adActionTracker.onInterstitialClosed();
            }

            adViewContainer.getModalViewCallback().onClosed();
        }
    }

    /**
     * Initializes and configures the ad view
     */
    public void initAdView() {
        // Setup video and JavaScript handlers
        videoHandler = new LegacyVideoHandler(this);
        // The old bridge is destroyed before the replacement is made, and the new WebView is built
        // with the new bridge.
        if (javaScriptBridge != null) {
            javaScriptBridge.destroy();
        }
        javaScriptBridge = new JavaScriptBridge(this);

        // Create new ad view
        adView = new VisxAdView(context, javaScriptBridge);

        // Clean up previous views if any
        if (containerWrapper != null) {
            // Removes wrapper children that carry either of two fixed ids, checking the first, the
            // second and the last child in turn.
            if (containerWrapper.getChildAt(0) != null &&
                    containerWrapper.getChildAt(0).getId() == 10001) {
                containerWrapper.removeViewAt(0);
            }

            if (containerWrapper.getChildAt(1) != null &&
                    containerWrapper.getChildAt(1).getId() == 10002) {
                containerWrapper.removeViewAt(1);
            }

            // Checked again after the earlier removals, so a child with the second id at the end
            // is removed as well.
            if (containerWrapper.getChildAt(containerWrapper.getChildCount() - 1) != null &&
                    containerWrapper.getChildAt(containerWrapper.getChildCount() - 1).getId() == 10002) {
                containerWrapper.removeViewAt(containerWrapper.getChildCount() - 1);
            }
        }

        // Set web view options
        WebView.setWebContentsDebuggingEnabled(
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Turns WebView debugging on only for debuggable builds; the setting is static and so
        // applies to every WebView in the process.
        adView.addJavascriptInterface(primaryBridge, VISX_BRIDGE_NAME);
        adView.addJavascriptInterface(mraidBridge, MRAID_BRIDGE_NAME);
        adView.setWebViewClient(new CustomWebViewClient(this));
        adView.setWebChromeClient(new CustomWebChromeClient(this));
        // Lets creatives start media playback without a user gesture.
        adView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Set up container
        adViewContainer.setCallback(containerCallback);
        // The container sizes itself to the WebView added below.
        adViewContainer.updateSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Set dimensions
        if (inline || !interstitial) {
            // Inline or non-interstitial placements take their width from the anchor view, so
            // anchorView must be set; placementHeight keeps its earlier value.
            Rect r = DimensionManager.getViewRect(context, anchorView);
            placementWidth = DisplayUtil.pxToDp(r.width(), context);
        }

        //Scale dimension to current display density
        int width = DisplayUtil.dpToPx(placementWidth, context);
        // Both placement dimensions must already be set, since they are converted here.
        int height = DisplayUtil.dpToPx(placementHeight, context);

        adView.resizeView(width, height);
        adViewContainer.addCustomView(adView);

        // Initialize handlers
        cancelRefresh();
        // Created after cancelRefresh, so any orientation reset done by its reloadAd applies to
        // the previous handler, which this one replaces.
        orientationHandler = new OrientationPropertyHandler(this);
        audioFocusHandler = new AudioFocusHandler(context);
    }

    @Override
    public void setUnderstitial(View anchorView) {
        Log.d("--->", "YocAdVManager setUnderstitial()");
        // Stores the anchor for later reloads and attaches the standard understitial effect to it.
        this.anchorView = anchorView;
        UnderstitialHandler.attach(adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.STANDARD,
                scrollListenerPresent);
    }

    @Override
    public void setUnderstitialMini(View anchorView) {
        Log.d("--->", "VisxAdManager setUnderstitialMini()");
        // Same as setUnderstitial but with the mini effect.
        this.anchorView = anchorView;
        UnderstitialHandler.attach(adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.MINI,
                scrollListenerPresent);
    }

    @Override
    public void updateUnderstitialPosition() {
        // Runs the handler's scroll update again with its own effect type so the ad follows the
        // anchor's current scroll position.
        if (adViewContainer.getUnderstitialHandler() != null) {
            UnderstitialHandler understitialHandler = adViewContainer.getUnderstitialHandler();
            understitialHandler.onScrolled(understitialHandler.type);
        }
    }

    @Override
    public void showModalInterstitial() {

        // A backfill handler takes over showing when present; otherwise the interstitial Activity
        // is launched.
        if (backfillingHandler != null) {
            backfillingHandler.showInterstitial();

        } else {
            // The container is stored under the ad unit id before launch; the entry stays even
            // when the launch is skipped or fails.
            interstitialContainers.put(this.adUnitId, adViewContainer);
            Intent launchVisxInterstitialActivity = VisxInterstitialActivity.createIntent(context, this.adUnitId);

            try {
                // Skips the launch while the host Activity is finishing; only a debug message is
                // logged.
                if (((Activity) context).isFinishing()) {
                    Log.d(LOG_TAG, "Visx Interstitial start failed. Activity context starting " +
                            "the Modal Interstitial isFinishing");
                } else {
                    context.startActivity(launchVisxInterstitialActivity);
                }

            } catch (Exception e) {
                // Launch failures are logged and not rethrown, and no tracker callback fires.
                Log.d(LOG_TAG, "VisxInterstitialActivity start failed. ", e);
            }
        }
    }
}
