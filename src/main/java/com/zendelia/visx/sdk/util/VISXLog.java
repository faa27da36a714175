/*
 * Thin wrappers over Android logging; debug always uses the VISX_SDK tag.
 */
package com.zendelia.visx.sdk.util;

import android.util.Log;

public final class VISXLog {

    public static void debug(String message) {
        Log.d("VISX_SDK", message);
    }

    public static void info(String tag, String message) { Log.i(tag, message); }
}
