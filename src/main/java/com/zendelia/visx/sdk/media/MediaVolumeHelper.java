/*
 * Wraps a ContentObserver so that each volume change reaches a MediaChangeCallback; the Handler
 * passed in chooses the thread on which onChange, and so the callback, runs.
 */
package com.zendelia.visx.sdk.media;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes the system settings, where the stream volumes are kept, and reports each change.
 */
public final class MediaVolumeHelper {

    public interface MediaChangeCallback {
        void onVolumeChange();
    }

    public static class SettingsContentObserver extends ContentObserver {

        public final MediaChangeCallback callback;

        public SettingsContentObserver(Handler handler, MediaChangeCallback callback) {
            super(handler);
            this.callback = callback;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The callback runs on every change, whatever selfChange is.
            super.onChange(selfChange);
            callback.onVolumeChange();
        }
    }
}
