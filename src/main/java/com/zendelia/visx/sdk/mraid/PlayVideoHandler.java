package com.zendelia.visx.sdk.mraid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zendelia.visx.sdk.VisxAdSDKManager;

/**
 * Hands a video URI to an external player, turning on window hardware acceleration first if
 * neither the window nor the manifest has it.
 */
public final class PlayVideoHandler {

    /**
     * Uses native android player.
     *
     * @param adManager VisxAdManager
     * @param uriString String
     */
    public static void playVideo(final VisxAdSDKManager adManager, final String uriString) {
        // Check whether hardware acceleration is available
        boolean hardwareAccelerated = false;

        final Activity activity = (Activity) adManager.context;

        Window window = activity.getWindow();
        if (null != window) {
            // The window flag is checked first. A null window leaves the value false, so the
            // manifest is consulted.
            hardwareAccelerated = ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
        } else {
            Log.i("VISX_SDK", "Hardware acceleration not found in Activity");
        }

        // Not set on the window - check the manifest
        if (!hardwareAccelerated) {
            try {
                // If the activity is not found, the value stays false and acceleration is
                // requested below.
                ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);

                hardwareAccelerated = ((activityInfo.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0);
            } catch (final PackageManager.NameNotFoundException e) {
                Log.i("VISX_SDK", "Hardware accelerated not found in MANIFEST");
            }
        }

        // Enable hardware acceleration if it is not already on
        if (!hardwareAccelerated) {
            // Posted to the UI thread and not awaited, so the player may start before the flag is
            // applied.
            activity.runOnUiThread(() -> PlayVideoHandler.enableHardwareAcceleration(adManager));
        }

        // A null or empty URI, or a device without a video player, is only logged, and no error
        // reaches the ad.
        if (!TextUtils.isEmpty(uriString)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(uriString), "video/*");

            try {
                adManager.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("VISX_SDK", "No app found to play the video. Native video player not called.");
            }
        }
        else {
            Log.w("VISX_SDK", "URI String for video is NULL or empty. Native video player not called.");
        }
    }

    public static void enableHardwareAcceleration(final VisxAdSDKManager adManager) {
        Activity act = (Activity) adManager.context;
        // Using the same value as flag and mask sets only this bit and leaves other window flags
        // untouched.
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
