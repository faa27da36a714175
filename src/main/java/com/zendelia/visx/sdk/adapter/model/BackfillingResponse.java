/*
 * Holds a backfill answer in final public fields set once by the constructor: a custom options
 * string, the Mediation entries for third-party sources and a showAd flag.
 */
package com.zendelia.visx.sdk.adapter.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Data container for backfilling 3rd-party.
 */
public class BackfillingResponse {

    @NonNull
    public final String customOptions;
    @NonNull
    public final List<Mediation> mediation;
    public final boolean showAd;

    public BackfillingResponse(@NonNull String customOptions, @NonNull List<Mediation> mediation, boolean showAd) {
        this.customOptions = customOptions;
        this.mediation = mediation;
        this.showAd = showAd;
    }
}
