/*
 * Declares the listener for play, pause, mute and unmute clicks and an ImageButton subclass for
 * the controls, and receives view clicks and video play and pause events through the two
 * interfaces it implements.
 */
package com.zendelia.visx.sdk.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.zendelia.visx.sdk.adview.LegacyVideoViewContainer;

/**
 * A class to handle the video controls of an ad with video creative.
 */
public class LegacyVideoControls implements View.OnClickListener, LegacyVideoViewContainer.VideoViewListener {

    public interface VideoControlsListener {
        void onPlayClick();
        void onPauseClick();
        void onMuteClick();
        void onUnmuteClick();
    }
    /**
     * An inner class, so creating one needs an enclosing LegacyVideoControls instance as well as a
     * Context.
     */
    public class VideoControlButton extends ImageButton {
        public static int buttonId;

        public VideoControlButton(Context context) {
            super(context);
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            return;
        }
        throw null;
    }

    @Override
    public void onPlay() {
        throw null;
    }

    @Override
    public void onPause() {
        throw null;
    }

}
