/*
 * Locks the host Activity's screen orientation while an ad asks for it, and gives the old
 * orientation back afterwards. orientationMode holds "none", "portrait", "landscape" or another
 * value; -999 in savedOrientation marks that nothing is saved. applyOrientation saves the
 * Activity's requested orientation once and then forces the mode. restoreOrientation puts the
 * saved value back and clears it. resetState clears the fields without touching the Activity.
 */
package com.zendelia.visx.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import com.zendelia.visx.sdk.util.DisplayUtil;

public class OrientationPropertyHandler {
    /**
     * Holds -999 when nothing is saved.
     */
    public int savedOrientation;
    public boolean allowOrientationChange;
    public String orientationMode;
    public final VisxAdSDKManager sdkManager;
    public boolean orientationChanged;

    public OrientationPropertyHandler(VisxAdSDKManager sdkManager) {
        this.sdkManager = sdkManager;
        resetState();
    }

    /**
     * Does not touch the Activity, so any saved orientation is dropped, not restored. Call
     * restoreOrientation first if the Activity must get it back.
     */
    public final void resetState() {
        orientationMode = "none";
        allowOrientationChange = true;
        savedOrientation = -999;
        orientationChanged = false;
    }

    /**
     * Gives the Activity back the orientation that applyOrientation saved, and forgets it, as
     * reloadAd does.
     */
    public void restoreOrientation() {
        // Cleared even when nothing was saved.
        orientationChanged = false;
        if (savedOrientation != -999) {
            ((Activity) sdkManager.context).setRequestedOrientation(savedOrientation);
            // Back to the marker, so the next applyOrientation saves afresh.
            savedOrientation = -999;
        }
    }

    public void applyOrientation() {
        // Runs when orientation changes are not allowed or when a mode other than "none" is set. The cast
        // requires an Activity context, which build() checks.
        if (!allowOrientationChange || !orientationMode.equals("none")) {
            Activity activity = (Activity) sdkManager.context;

            // Saves only on the first call, so repeated calls never overwrite the original with a
            // forced value.
            if (savedOrientation == -999) {
                savedOrientation = activity.getRequestedOrientation();
            }

            if (orientationMode.equals("portrait")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientationMode.equals("landscape")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else { // lock to the current display rotation
                // Reached for any mode other than portrait or landscape, including "none" when
                // allowOrientationChange is false.
                boolean deviceNaturalDefault;
                final int displayRotation = DisplayUtil.getDisplay(activity).getRotation();

                // True when the device's natural orientation is portrait. A phone at ROTATION_0
                // that is 1080 wide and 1920 high gives true; a device that is wider than high at
                // ROTATION_0 gives false. A square display is always false.
                if (((displayRotation == Surface.ROTATION_0) || (displayRotation == Surface.ROTATION_180))
                        && (DisplayUtil.getDisplayHeight(activity) > DisplayUtil.getDisplayWidth(activity))) {
                    deviceNaturalDefault = true;
                } else if (((displayRotation == Surface.ROTATION_90) || (displayRotation == Surface.ROTATION_270))
                        && (DisplayUtil.getDisplayHeight(activity) < DisplayUtil.getDisplayWidth(activity))) {
                    deviceNaturalDefault = true;
                } else {
                    deviceNaturalDefault = false;
                }

                int orientation;

                // Maps the current rotation to the requested-orientation value that holds it.
                // Unknown rotations fall back to portrait.
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                        orientation = (deviceNaturalDefault) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    // A natural-portrait phone at ROTATION_90 maps to LANDSCAPE; a
                    // natural-landscape device at ROTATION_90 maps to REVERSE_PORTRAIT.
                    case Surface.ROTATION_90:
                        orientation = (deviceNaturalDefault) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation = (deviceNaturalDefault) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation = (deviceNaturalDefault) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }

                activity.setRequestedOrientation(orientation);
            }
        }
    }
}
