/*
 * Describes one third-party backfill source in final public fields set by the constructor: class
 * and package names, a label, and a string-to-string parameter map of the same type that
 * VisxMediationAdapter.loadAd takes.
 */
package com.zendelia.visx.sdk.adapter.model;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Data container for backfilling is only for one 3rd-party.
 */
public class Mediation {

    @NonNull
    public final String className;
    @NonNull
    public final String packageName;
    @NonNull
    public final String label;
    @NonNull
    public final Map<String, String> parameterMap;

    public Mediation(@NonNull String className, @NonNull String packageName, @NonNull String label, @NonNull Map<String, String> parameterMap) {
        this.className = className;
        this.packageName = packageName;
        this.label = label;
        this.parameterMap = parameterMap;
    }
}
