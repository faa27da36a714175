/*
 * Runnable that checks for a usable network and, if one is found, asks the SDK manager to send its
 * ad request. When there is no network, or the request throws, it uses up one of the manager's
 * triesLeft and posts a new task one second later through postHandler, replacing pendingRunnable.
 * When no tries remain, it reports a final loading failure to the action tracker instead.
 */
package com.quanorel.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.zendelia.visx.sdk.VisxAdSDKManager;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ServerRequestTask implements Runnable {

    public final VisxAdSDKManager sdkManager;

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        ConnectivityManager connectivityManager = (ConnectivityManager) sdkManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected;
        // Below API 23 the older active NetworkInfo is used. From API 23 on, getActiveNetwork and
        // its capabilities are used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            //noinspection deprecation
            isConnected = activeNetwork != null && activeNetwork.isConnected();
        } else {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = network != null ? connectivityManager.getNetworkCapabilities(network) : null;
            // A network with none of the four listed transports counts as offline.
            isConnected = network != null
                && networkCapabilities != null
                && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        }


        if (isConnected) {
            try {
                sdkManager.sendAdRequest();
            } catch (Exception e) {
                int NEXT_TRY_DELAY = 1; // in seconds
                Log.e("VISX-SDK", "Fatal error occurred on requesting server with message: "+e.getMessage()+". Next try in "+NEXT_TRY_DELAY+" seconds.");
                // The previously queued task is removed first, so at most one retry waits in the
                // handler.
                sdkManager.postHandler.removeCallbacks(sdkManager.pendingRunnable);
                sdkManager.triesLeft -= 1;
                // For example, with triesLeft at 3, the first two failures leave 2 and 1 and retry
                // each time. The third leaves 0 and reports failure with no further retry.
                if (sdkManager.triesLeft <= 0) {
                    Log.e("VISX-SDK", "Maximum number of request tries exceeded, aborting.");
                    sdkManager.actionTracker.onAdLoadingFailed(sdkManager, e.getMessage(), true);
                } else {
                    sdkManager.pendingRunnable = new ServerRequestTask(sdkManager);
                    sdkManager.postHandler.postDelayed(sdkManager.pendingRunnable, NEXT_TRY_DELAY * 1000L);
                }
                return;
            }
        } else {
            int NEXT_TRY_DELAY = 1; // in seconds
            Log.v("VISX-SDK", "No internet connection in ServerRequestTask.run(), next try in "+NEXT_TRY_DELAY+" seconds.");
            sdkManager.postHandler.removeCallbacks(sdkManager.pendingRunnable);
            sdkManager.triesLeft -= 1;
            if (sdkManager.triesLeft <= 0) {
                Log.e("VISX-SDK", "Maximum number of request tries exceeded, aborting.");
                // Same countdown as the exception path, but with a fixed message for the tracker.
                sdkManager.actionTracker.onAdLoadingFailed(sdkManager, "No network connection found.", true);
            } else {
                sdkManager.pendingRunnable = new ServerRequestTask(sdkManager);
                sdkManager.postHandler.postDelayed(sdkManager.pendingRunnable, NEXT_TRY_DELAY * 1000L);
            }
        }
    }
}
