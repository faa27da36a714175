/*
 * Static helpers that return screen rectangles through DisplayUtil.getViewScreenRect, either of a
 * given view or of the Activity's root view when no view is given, plus the global visible
 * rectangle of a view.
 */
package com.zendelia.visx.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.zendelia.visx.sdk.util.DisplayUtil;

public class DimensionManager {
    public static Rect getViewRect(Context context, View adView) {

        Rect viewRect;
        if (adView != null) {
            viewRect = DisplayUtil.getViewScreenRect(adView);

        } else {
            // The context must be an Activity here, or the cast throws ClassCastException;
            // getRootViewRect has the same requirement.
            Activity activity = (Activity) context;
            viewRect = DisplayUtil.getViewScreenRect(activity.findViewById(android.R.id.content).getRootView());
        }
        return viewRect;
    }

    public static Rect getRootViewRect(Context context) {
        Activity activity = (Activity) context;
        return DisplayUtil.getViewScreenRect(activity.findViewById(android.R.id.content).getRootView());

    }

    public static Rect getGlobalRect(View view) {
        Rect dimensionRect = new Rect();
        // The rectangle is returned whether or not any part of the view is visible, since the
        // boolean result of this call is not checked.
        view.getGlobalVisibleRect(dimensionRect);
        return dimensionRect;
    }


}
