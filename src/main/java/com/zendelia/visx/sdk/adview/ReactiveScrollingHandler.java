/*
 * Reports a ScrollView's scroll state to the ad's JavaScript by calling mraid.visxOnScroll with
 * the maximum scroll, a total delta, the current scroll and the last step, all in dp, once at
 * setup and again on every scroll change. The counters are static fields, so all tracked views
 * share one position history.
 */
package com.zendelia.visx.sdk.adview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class ReactiveScrollingHandler {

    public static int initialScrollY = 0;
    public static int scrollY = 0;
    public static int previousScrollY = 0;
    public static int scrollDelta = 0;

    public static void setupScrollTracking(View view, VisxAdView adView, Context context, int adSizeHeight) {
        // The view must be a ScrollView, or this cast throws ClassCastException.
        ScrollView scrollView = (ScrollView) view;
        View scrollViewInnerChild = scrollView.getChildAt(0);
        if (scrollViewInnerChild != null) {
            int childHeight = scrollViewInnerChild.getHeight();
            // Child height 3000 px, ad height 250 px and density 2.5 give 2750 px, rounded to 1100
            // dp; totalScrollDelta is computed the same way, so both arguments are equal.
            float maxScrollY = (childHeight - adSizeHeight);
            int maxDpScrollY = Math.round(maxScrollY / context.getResources().getDisplayMetrics().density);
            int totalScrollDelta = Math.round(maxScrollY / context.getResources().getDisplayMetrics().density);
            adView.evaluateJs("mraid.visxOnScroll(" + maxDpScrollY + ", " + totalScrollDelta + ", " + Math.round((view.getScrollY() / context.getResources().getDisplayMetrics().density)) + ", " + scrollDelta + ");");
            view.getViewTreeObserver().addOnScrollChangedListener(() -> onScrollChanged(view, context, adView, maxDpScrollY, totalScrollDelta));
        } else Log.w("VISX_SDK", "Scroll view child at 0 position is NULL");

    }

    public static void onScrollChanged(View view, Context context, VisxAdView adView, int maxScrollY, int totalScrollDelta) {
        scrollY = Math.round(view.getScrollY() / context.getResources().getDisplayMetrics().density);
        // With 120 dp now and 100 dp before, the delta is 20; scrolling back up gives a negative
        // value.
        scrollDelta = scrollY - previousScrollY;
        previousScrollY = scrollY;
        if (adView != null) {
            adView.evaluateJs("mraid.visxOnScroll(" + maxScrollY + ", " + totalScrollDelta + ", " + Math.round((view.getScrollY() / context.getResources().getDisplayMetrics().density)) + ", " + scrollDelta + ");");
        }
    }
}
