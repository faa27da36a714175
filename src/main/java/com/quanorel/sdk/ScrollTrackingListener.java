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
    public final int posX;
    public final int posY;

    public ScrollTrackingListener(Context context, VisxAdView adView, int posX, int posY) {
        this.context = context;
        this.adView = adView;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        ReactiveScrollingHandler.initialScrollY += DisplayUtil.pxToDp(dy, this.context);
        int visxScrollPosX = Math.abs(ReactiveScrollingHandler.initialScrollY);

        if (adView != null) {
            adView.evaluateJs("mraid.visxOnScroll(" + posX + ", " + posY + ", " + visxScrollPosX + ", " + DisplayUtil.pxToDp(dy, context) + ");");
        }
    }
}
