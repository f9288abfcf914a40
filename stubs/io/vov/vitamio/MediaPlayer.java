/*
 * Stand-in for the Vitamio video library's MediaPlayer (Vitamio is served by no registry here):
 * android.media.MediaPlayer with Vitamio's listener types and playback speed.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer extends android.media.MediaPlayer {
    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public void setPlaybackSpeed(float speed) {
        // Uses PlaybackParams (API 23) here; Vitamio's native player sets speed itself.
        setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
}
