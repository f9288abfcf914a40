/*
 * Stand-in for the Vitamio video library's VideoView (Vitamio is served by no registry here):
 * a SurfaceView that plays a URI through the stand-in MediaPlayer, which hands the work on to
 * android.media.MediaPlayer.
 */
package io.vov.vitamio.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    /** Scales the video to fit the view's parent, keeping the video's aspect. */
    public static final int VIDEO_LAYOUT_SCALE = 1;

    public interface OnErrorButtonClickListener {
        void OnErrorButtonClick();
    }

    private final MediaPlayer player = new MediaPlayer();
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private OnErrorButtonClickListener onErrorButtonClickListener;
    private int bufferPercentage;
    private int bufferSize;
    private int videoLayout;
    private float aspectRatio;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        player.setOnPreparedListener(mp -> {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
            player.start();
        });
        player.setOnInfoListener((mp, what, extra) ->
                onInfoListener != null && onInfoListener.onInfo(player, what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> {
            bufferPercentage = percent;
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(player, percent);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            showError();
            return true;
        });
    }

    public void setVideoURI(Uri uri) {
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException e) {
            showError();
        }
    }

    private void showError() {
        new AlertDialog.Builder(getContext()).setMessage("无法播放此视频").setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (onErrorButtonClickListener != null) {
                        onErrorButtonClickListener.OnErrorButtonClick();
                    }
                }).show();
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorButtonClickListener(OnErrorButtonClickListener l) {
        onErrorButtonClickListener = l;
    }

    public void setBufferSize(int size) {
        // Stored but never read here; Vitamio's VideoView passes the size on to its player's
        // buffering.
        bufferSize = size;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(long ms) {
        player.seekTo((int) ms);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        float ratio = aspectRatio;
        if (ratio <= 0 && player.getVideoHeight() > 0) {
            ratio = (float) player.getVideoWidth() / player.getVideoHeight();
        }
        // Only VIDEO_LAYOUT_SCALE changes the size here, e.g. a 1080 by 1920 spec with ratio 16/9
        // gives 1080 by 607; Vitamio also handles its origin, stretch and zoom layouts.
        if (videoLayout == VIDEO_LAYOUT_SCALE && ratio > 0 && height > 0) {
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }
}
