/*
 * Pairs an ad unit string with a list of int arrays for sizes, both kept in final fields set by
 * the constructor.
 */
package com.zendelia.visx.sdk.adapter.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * parameters for 3rd-party ad.
 */
public class Parameter {

    @NonNull
    public final String adunit;
    @NonNull
    public final List<int[]> sizes;

    public Parameter(@NonNull String adunit, @NonNull List<int[]> sizes) {
        this.adunit = adunit;
        this.sizes = sizes;
    }
}
