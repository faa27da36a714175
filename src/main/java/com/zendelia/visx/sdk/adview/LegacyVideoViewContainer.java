/*
 * A RelativeLayout offering the setters of a video view (URI, media controller, prepared, error
 * and click listeners) and a VideoViewListener callback for pause and play, with each setter
 * logging its call first.
 */
package com.zendelia.visx.sdk.adview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.MediaController;
import android.widget.RelativeLayout;

public class LegacyVideoViewContainer extends RelativeLayout {

    public LegacyVideoViewContainer(Context context) {
        super(context);
    }

    public void setVideoURI(Uri uri) {
        Log.i("--->", "LegacyVideoViewContainer setVideoURI(): " + uri);
        throw null;
    }

    public void setMediaController(MediaController controller) {
        Log.i("--->", "LegacyVideoViewContainer setMediaController()");
        throw null;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        Log.i("--->", "LegacyVideoViewContainer setOnPreparedListener()");
        throw null;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        Log.i("--->", "LegacyVideoViewContainer setOnErrorListener()");
        throw null;
    }

    public void setVideoViewListener(VideoViewListener videoViewListener) {
        Log.i("--->", "LegacyVideoViewContainer setVideoViewListener()");
        this.videoViewListener = videoViewListener;
        throw null;
    }

    /**
     * Assigned by setVideoViewListener, and public, so callers can also write it directly.
     */
    public VideoViewListener videoViewListener;


    @Override
    public void setOnClickListener(OnClickListener l) {
        Log.i("--->", "LegacyVideoViewContainer setOnClickListener()");
        throw null;
    }

    /**
     * Callbacks for the two playback states, pause and play; an instance is stored in
     * videoViewListener.
     */
    public interface VideoViewListener {
        void onPause();

        void onPlay();
    }
}
