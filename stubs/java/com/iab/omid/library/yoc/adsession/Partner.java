/*
 * Stand-in for the Open Measurement SDK build that the SDK imports, which cannot be had here.
 * Only the members that the SDK calls; the session classes are plain and measure nothing.
 */
package com.iab.omid.library.yoc.adsession;

public final class Partner {
    public final String name;
    public final String version;

    /**
     * This constructor checks nothing, unlike the Open Measurement SDK's createPartner, which
     * rejects an empty name or version.
     */
    public Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
