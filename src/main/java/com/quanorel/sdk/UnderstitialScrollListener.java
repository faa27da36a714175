/*
 * Relays every RecyclerView scroll callback to an understitial handler, calling its onScrolled
 * with the handler's own type field whatever the scroll distance.
 */
package com.quanorel.sdk;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendelia.visx.sdk.adview.effect.UnderstitialHandler;

public class UnderstitialScrollListener extends RecyclerView.OnScrollListener {

    public final UnderstitialHandler handler;

    public UnderstitialScrollListener(UnderstitialHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        handler.onScrolled(handler.type);
    }
}
