/*
 * Reads window and display sizes for an Activity, using WindowMetrics on API 30 and later and the
 * deprecated Display calls below it, and converts between pixels and density-independent pixels
 * with the resources' density.
 */
package com.zendelia.visx.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;

/**
 * Utilities that read the display's size and density.
 */
public class DisplayUtil {


    @SuppressWarnings("deprecation")
    public static int getDisplayWidth(@NonNull final Activity activity) {
        // Window bounds minus the left and right system bar insets, taken ignoring visibility so
        // hidden bars still count; e.g. bounds 2340 wide with a 126 px side bar give 2214.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Width without the system bar insets
            final WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
            );

            final int insetsWidth = insets.right + insets.left;

            final Rect bounds = metrics.getBounds();

            return bounds.width() - insetsWidth;
        }
        else {
            // Below API 30 the width comes from the default display's metrics, not from window
            // insets, so the two branches measure from different sources.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics.widthPixels;
        }

    }

    @SuppressWarnings("deprecation")
    public static int getDisplayHeight(@NonNull final Activity activity) {
        // Unlike the width, no insets are subtracted here, so on API 30 and later the height
        // includes the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            return metrics.getBounds().height();
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics.heightPixels;

        }
    }

    @SuppressWarnings("deprecation")
    public static DisplayMetrics getRealDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics cover the whole display, not only the area left to the app.
        getDisplay(activity).getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    @SuppressWarnings("deprecation")
    public static Display getDisplay(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getDisplay();
        }
        return activity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Rounds to the nearest whole value; at density 2.625, 100 px gives 38.1, so 38, and
     * dpToPx(38) gives 99.75, so 100.
     */
    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static Rect getViewScreenRect(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Rect rect = new Rect();
        // Screen coordinates: a view at (10, 200) sized 300x250 yields left 10, top 200, right
        // 310, bottom 450.
        rect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        return rect;
    }
}
