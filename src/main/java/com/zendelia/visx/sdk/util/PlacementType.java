package com.zendelia.visx.sdk.util;

/**
 * Where an ad is placed: inside the app's layout, or modally over it.
 */
public enum PlacementType {
    INLINE,
    INTERSTITIAL
}
