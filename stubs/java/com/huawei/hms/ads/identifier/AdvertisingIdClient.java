/*
 * Stand-in for Huawei's ad-id client (HMS Core), which cannot be had here. It answers like a
 * device without HMS Core, with an IOException, unless a test's own call has set an answer.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {

    private static Info deviceInfo;

    /** Makes the stand-in answer like a device with HMS Core; null restores the default. */
    public static void setDeviceInfo(Info info) {
        deviceInfo = info;
    }

    /**
     * The context is ignored here, whereas HMS Core's client uses it to reach the identifier
     * service.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (deviceInfo == null) {
            throw new IOException("HMS Core is not installed");
        }
        return deviceInfo;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
