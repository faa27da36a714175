/*
 * Stand-in for the Open Measurement SDK build that the SDK imports, which cannot be had here.
 * Only the members that the SDK calls; the session classes are plain and measure nothing.
 */
package com.iab.omid.library.yoc.a;

import android.content.Context;
import android.os.Handler;

public final class d {
    public final Handler handler;
    public final Context context;

    public d(Handler handler, Context context, a component, com.iab.omid.library.yoc.b.f owner) {
        this.handler = handler;
        this.context = context;
    }
}
