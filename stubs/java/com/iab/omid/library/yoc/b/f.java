/*
 * Stand-in for the Open Measurement SDK build that the SDK imports, which cannot be had here.
 * Only the members that the SDK calls; the session classes are plain and measure nothing.
 */
package com.iab.omid.library.yoc.b;

public final class f {
    private static final f INSTANCE = new f();

    public com.iab.omid.library.yoc.a.d e_2;

    public static f a() {
        return INSTANCE;
    }
}
