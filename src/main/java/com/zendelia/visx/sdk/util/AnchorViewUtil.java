/*
 * Searches a view's ancestors, nearest first, for one that scrolls its content and returns the
 * first match.
 */
package com.zendelia.visx.sdk.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class AnchorViewUtil {

    public static View findScrollableParent(View initialViewGroup) {
        if (initialViewGroup != null) {
            // The search starts at the parent, so the passed view itself is never returned.
            ViewGroup currentViewGroup = (ViewGroup)initialViewGroup.getParent();

            while (currentViewGroup != null) {
                // Only ScrollView, RecyclerView and their subclasses count.
                if (currentViewGroup instanceof ScrollView || currentViewGroup instanceof RecyclerView) {
                    return currentViewGroup;
                } else {
                    // At the root the parent is no longer a ViewGroup, which ends the loop with
                    // null.
                    if (currentViewGroup.getParent() instanceof ViewGroup) {
                        currentViewGroup = (ViewGroup) currentViewGroup.getParent();
                    } else {
                        currentViewGroup = null;
                    }
                }
            }
        } else {
            Log.w("VISX_SDK", "Initial ViewGroup for auto-detect anchorView is null" );
        }

        return null;
    }
}
