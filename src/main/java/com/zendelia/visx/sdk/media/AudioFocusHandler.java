/*
 * Releases audio focus via the AudioManager from the stored context. It uses the request-based
 * call on Android O and later and the legacy call with a null listener before that.
 */
package com.zendelia.visx.sdk.media;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHandler {
    public Context context;

    public AudioFocusRequest focusRequest;

    public AudioFocusHandler(Context context) {
        this.context = context;
    }


    public void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needs focusRequest set by the caller; clearing it makes a repeat call do nothing.
            if (focusRequest != null) {
                getAudioManager().abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            }
        } else {
            getAudioManager().abandonAudioFocus(null);
        }
    }

    public final AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
