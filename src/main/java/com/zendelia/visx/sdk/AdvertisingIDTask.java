/*
 * Reads the device advertising ID and its limit-ad-tracking flag on a background thread and writes
 * both into the shared VisxAdSDKManager. fetchAdvertisingId creates a single-thread executor and
 * runs fetchAdvertisingIdForProvider on it. That method picks the identifier client by provider
 * code and stores the results. It then posts initAdView to the main thread and shuts down the
 * executor it was handed. Because initAdView is queued only after the lookup, it runs after
 * advertisingId and limitAdTracking have been written.
 */
package com.zendelia.visx.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdvertisingIDTask {

    /**
     * Returns at once; the lookup and the later initAdView both happen asynchronously. Each call
     * makes its own executor, which the task shuts down itself.
     */
    public static void fetchAdvertisingId(final VisxAdSDKManager sdkManager, int provider) {
        ExecutorService exec = Executors.newSingleThreadExecutor();

        exec.execute(() -> {
            fetchAdvertisingIdForProvider(provider, sdkManager, exec);
        });
    }

    /**
     * Must run off the main thread, since the Play Services lookup throws IllegalStateException
     * there, which is caught below. Provider 1111 uses the Google Play Services client, 2222 the
     * Huawei client, and any other value skips the lookup.
     */
    public static void fetchAdvertisingIdForProvider(final int provider, final VisxAdSDKManager sdkManager, final ExecutorService exec) {
        switch (provider) {
            case 1111:
                // Advertiser ID from Google Play Services
                try {
                    com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo =
                            com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(sdkManager.context);
                    // limitAdTracking is written in both branches and the ID is stored either way,
                    // so readers must check the flag before using the ID.
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        sdkManager.limitAdTracking = false;
                    } else {
                        Log.d("VISX_SDK", "User has limited ad tracking - not using advertiser ID.");
                        sdkManager.limitAdTracking = true;
                    }
                    sdkManager.advertisingId = adInfo.getId();
                } catch (IOException e) {
                    Log.d("VISX_SDK", "Connection to Google Play Services has failed with IOException - not using advertiser ID.");
                } catch (IllegalStateException e) {
                    Log.d("VISX_SDK", "Advertiser ID acquiration procedure called from wrong thread - not using advertiser ID.");
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.d("VISX_SDK", "GooglePlayServicesNotAvailableException - not using advertiser ID.");
                } catch (GooglePlayServicesRepairableException e) {
                    Log.d("VISX_SDK", "GooglePlayServicesRepairableException - not using advertiser ID.");
                } catch (Exception e) {
                    Log.d("VISX_SDK", "Advertiser ID acquiration procedure fails - not using advertiser ID. Error:" + e.getMessage());
                }
                break;
            case 2222:
                try {
                    // Only IOException is caught in this branch.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(sdkManager.context);
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        sdkManager.limitAdTracking = false;
                    } else {
                        Log.d("VISX_SDK", "User has limited ad tracking - not using advertiser ID.");
                        sdkManager.limitAdTracking = true;
                    }
                    sdkManager.advertisingId = adInfo.getId();
                } catch (IOException e) {
                    Log.d("VISX_SDK", "Connection to Huawei Services has failed with IOException - not using advertiser ID.");
                }
                break;
            default:
                Log.w("VISX_SDK", "No Advertisement Provider found");
                break;
        }

        // initAdView is posted after the switch, so it runs for every provider code and for every
        // caught failure. It runs on the main looper because it touches views.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // initAdView runs on the main UI thread
        mainHandler.post(sdkManager::initAdView);
        // shutdown does not interrupt this running task; it lets the executor's thread end once
        // the task returns.
        exec.shutdown();
    }
}
