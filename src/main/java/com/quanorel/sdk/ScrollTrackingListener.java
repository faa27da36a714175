/*
 * Forwards RecyclerView scroll movement to the page's mraid.visxOnScroll function, with the fixed
 * upper and lower bounds given at construction. The running offset lives in a static field of
 * ReactiveScrollingHandler, so every listener instance shares it.
 */
package com.quanorel.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendelia.visx.sdk.adview.ReactiveScrollingHandler;
import com.zendelia.visx.sdk.adview.VisxAdView;
import com.zendelia.visx.sdk.util.DisplayUtil;

public final class ScrollTrackingListener extends RecyclerView.OnScrollListener {

    public final Context context;
    public final VisxAdView adView;
    public final int scrollUpperBound;
    public final int scrollLowerBound;

    public ScrollTrackingListener(Context context, VisxAdView adView, int scrollUpperBound, int scrollLowerBound) {
        this.context = context;
        this.adView = adView;
        this.scrollUpperBound = scrollUpperBound;
        this.scrollLowerBound = scrollLowerBound;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // dy is converted to dp and added to the shared total, and the absolute value is sent. A
        // total of -40 dp is therefore sent as 40.
        ReactiveScrollingHandler.initialScrollY += DisplayUtil.pxToDp(dy, this.context);
        int scrollY = Math.abs(ReactiveScrollingHandler.initialScrollY);

        if (adView != null) {
            adView.evaluateJs("mraid.visxOnScroll(" + scrollUpperBound + ", " + scrollLowerBound + ", " + scrollY + ", " + DisplayUtil.pxToDp(dy, context) + ");");
        }
    }
}
