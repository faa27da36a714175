/*
 * Keeps the last known location in static fields shared by all callers; latitude and longitude
 * stay at -999.9 until updateLocation runs.
 */
package com.zendelia.visx.sdk.util;

import android.location.Location;

import java.util.concurrent.TimeUnit;

public final class LocationHelper {

    public static String provider = "";
    public static boolean locationAvailable = false;
    public static double latitude = -999.9;
    public static double longitude = -999.9;
    public static float accuracy = 0;
    public static long ageSeconds = 0;

    public static void updateLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        provider = location.getProvider();
        accuracy = location.getAccuracy();
        // Age is truncated to whole seconds, e.g. a fix taken 2500 ms ago gives 2.
        long ageMilliSeconds = System.currentTimeMillis() - location.getTime();
        ageSeconds = TimeUnit.MILLISECONDS.toSeconds(ageMilliSeconds);

    }
}
