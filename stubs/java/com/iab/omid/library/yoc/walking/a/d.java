/*
 * Stand-in for the Open Measurement SDK build that the SDK imports, which cannot be had here.
 * Only the members that the SDK calls; the session classes are plain and measure nothing.
 */
package com.iab.omid.library.yoc.walking.a;

public final class d implements Runnable {
    public final com.iab.omid.library.yoc.walking.b session;

    public d(com.iab.omid.library.yoc.walking.b session) {
        this.session = session;
    }

    @Override
    public void run() {
    }
}
