/*
 * Describes an ad slot as a width and height paired with a placement type, with ready-made
 * presets. The getters read the public fields as they are at call time, so reassigning size or
 * placementType changes what later calls return.
 */
package com.zendelia.visx.sdk.util;

import android.util.Size;

public class AdSize {

    public Size size;
    public PlacementType placementType;

    /**
     * Each preset is built by the two-argument constructor; presets sharing dimensions and type,
     * such as HALFPAGE_300x600 and UNDERSTITIAL_300x600, are still separate objects, and equals,
     * not being overridden, compares identity.
     */
    public static final AdSize SMARTPHONE_300x50 = new AdSize(new Size(300, 50), PlacementType.INLINE);
    public static final AdSize SMARTPHONE_300x75 = new AdSize(new Size(300, 75), PlacementType.INLINE);
    public static final AdSize SMARTPHONE_300x150 = new AdSize(new Size(300, 150), PlacementType.INLINE);
    public static final AdSize SMARTPHONE_320x50 = new AdSize(new Size(320, 50), PlacementType.INLINE);
    public static final AdSize BILLBOARD_970x250 = new AdSize(new Size(970, 250), PlacementType.INLINE);
    public static final AdSize LEADERBOARD_728x90 = new AdSize(new Size(728, 90), PlacementType.INLINE);
    public static final AdSize PUSHDOWN_970x90 = new AdSize(new Size(970, 90), PlacementType.INLINE);

    public static final AdSize HALFPAGE_300x600 = new AdSize(new Size(300, 600), PlacementType.INLINE);
    public static final AdSize PORTRAIT_300x1050 = new AdSize(new Size(300, 1050), PlacementType.INLINE);
    public static final AdSize SKYSCRAPER_160x60 = new AdSize(new Size(160, 60), PlacementType.INLINE);
    public static final AdSize UNDERSTITIAL_320x480 = new AdSize(new Size(320, 480), PlacementType.INLINE);
    public static final AdSize UNDERSTITIAL_300x600 = new AdSize(new Size(300, 600), PlacementType.INLINE);
    public static final AdSize MEDIUM_RECTANGLE_300x150 = new AdSize(new Size(300, 150), PlacementType.INLINE);
    public static final AdSize MEDIUM_RECTANGLE_300x250 = new AdSize(new Size(300, 250), PlacementType.INLINE);
    public static final AdSize UNDERSTITIAL_300x250 = new AdSize(new Size(300, 250), PlacementType.INLINE);

    /**
     * Interstitial presets differ from the inline ones only in placementType; INTERSTITIAL_320x480
     * has the same size as UNDERSTITIAL_320x480.
     */
    public static final AdSize INTERSTITIAL_1x1 = new AdSize(new Size(1, 1), PlacementType.INTERSTITIAL);
    public static final AdSize INTERSTITIAL_320x480 = new AdSize(new Size(320, 480), PlacementType.INTERSTITIAL);
    public static final AdSize INTERSTITIAL_300x600 = new AdSize(new Size(300, 600), PlacementType.INTERSTITIAL);



    public AdSize(Size size, PlacementType placementType) {
        this.size = size;
        this.placementType = placementType;
    }

    /**
     * Defaults the placement to INLINE, so new AdSize(s) matches new AdSize(s,
     * PlacementType.INLINE).
     */
    public AdSize(Size size) {
        this.size = size;
        this.placementType = PlacementType.INLINE;
    }

    /**
     * Throws NullPointerException when size is null.
     */
    public int getWidth() {
        return this.size.getWidth();
    }
    public int getHeight() {
        return this.size.getHeight();
    }
    public PlacementType getPlacementType() {
        return this.placementType;
    }
}
