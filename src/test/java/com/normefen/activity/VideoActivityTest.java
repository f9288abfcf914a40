/*
 * Checks VideoActivity through Robolectric, where its VideoView plays on Android's MediaPlayer and
 * so on ShadowMediaPlayer. setUp registers the media for both addresses and catches each player as
 * it is made; start runs setup() and lets the player prepare and begin; the tests then move the
 * main looper's clock to advance playback and the screen's timed work. Buffering and info events
 * are fed in by hand through bufferUpdate and invokeInfoListener, and orientation changes only
 * through rotate, since requesting an orientation does not turn the emulated device.
 */
package com.normefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.conf.Config;
import com.normefen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String URL = "http://127.0.0.1/video.mp4";
    /**
     * The address VideoActivity must fall back to when no path extra is given; registered in setUp
     * so that fallback can prepare.
     */
    private static final String DEFAULT_URL =
            "http://play.vlook.cn:8080/down/servlet/VideoPlay?vid=7MwJ&client=pc&imei=615833c24ae9e9d69f862150d0cd469f";

    private ShadowMediaPlayer.MediaInfo media;
    private MediaPlayer player;
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    @Before
    public void setUp() {
        // The device's part: the media served at each address, 65 s long, prepared at once.
        media = new ShadowMediaPlayer.MediaInfo(65000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
        // Both addresses share media, so an error scheduled on it fires whichever address is
        // played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DEFAULT_URL), media);
        // VideoView makes its player as a field, so this catches it while the layout inflates;
        // each started activity replaces player with its own.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    private VideoActivity start(Intent intent) {
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        // Runs what is due now, including the zero-delay preparation, after which VideoView's
        // prepared listener starts playback.
        idle(0);
        return activity;
    }

    private VideoActivity start() {
        return start(new Intent().putExtra("path", URL).putExtra("title", "CCTV-1"));
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void bufferUpdate(int percent) {
        // VideoView registers its buffering lambda on the platform MediaPlayer, which keeps it in
        // this private field; calling it records the percentage in VideoView and then passes it to
        // the activity's listener.
        MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        listener.onBufferingUpdate(player, percent);
    }

    private void rotate(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        // The tests keep using activity and views found before the change, so they rely on
        // VideoActivity taking the new configuration in place rather than being recreated.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(0);
    }

    private int background(int id) {
        // The drawable resource the background was loaded from, which tells the play and pause
        // images apart.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensAndPlaysTheUri() {
        start();
        assertEquals("CCTV-1", text(R.id.live_detail_channel_name));
        View top = view(R.id.live_detail_top_layout);
        assertEquals(Config.WIDTH, top.getLayoutParams().width);
        // Portrait layout: full width and a third of the height by integer division, e.g. a height
        // of 800 gives 266.
        assertEquals(Config.HEIGHT / 3, top.getLayoutParams().height);
        assertEquals(Uri.parse(URL), shadowOf(player).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        int position = player.getCurrentPosition();
        idle(2000);
        // The shadow player's position follows the looper clock, so 2000 ms of idling adds exactly
        // 2000 ms.
        assertEquals(position + 2000, player.getCurrentPosition());
    }

    @Test
    public void missingPathPlaysTheDefaultAndEmptyPathCloses() {
        start(new Intent());
        assertEquals(Uri.parse(DEFAULT_URL), shadowOf(player).getSourceUri());
        assertFalse(activity.isFinishing());

        // A second activity in the same test: an empty path, unlike a missing one, must show the
        // address error and close.
        start(new Intent().putExtra("path", ""));
        assertEquals("视频地址错误！！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bufferingPausesAndShowsTheLoadingPager() {
        start();
        // Reaches VideoActivity through VideoView's info lambda; buffering start must pause
        // playback and show the loading views.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.live_detail_loading_pager).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.probar).getVisibility());
        bufferUpdate(45);
        assertEquals("45%", text(R.id.laodingtext));

        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, view(R.id.live_detail_loading_pager).getVisibility());
        assertEquals(View.GONE, view(R.id.probar).getVisibility());
    }

    @Test
    public void bufferingStartWhilePausedLeavesThePagerHidden() {
        start();
        player.pause();
        // The player was paused first, so buffering start must leave the loading pager hidden.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.GONE, view(R.id.live_detail_loading_pager).getVisibility());
    }

    @Test
    public void pauseButtonTogglesPlayback() {
        start();
        view(R.id.live_detail_pause_btn).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.video_play_btn_select_bg, background(R.id.live_detail_pause_btn));
        view(R.id.live_detail_pause_btn).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.video_pause_btn_select_bg, background(R.id.live_detail_pause_btn));
    }

    @Test
    public void tapShowsTheBarsAndRefreshesUntilTheyHide() {
        start();
        View topBar = view(R.id.live_detail_top_bar);
        View bottomBar = view(R.id.live_detail_bottom_bar);
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());
        // Five seconds of play, a known buffer level, then a pause, so the position stays at 5000
        // ms for the checks below.
        idle(5000);
        bufferUpdate(37);
        player.pause();

        view(R.id.live_detail_video_layout).performClick();
        // A tap on the video area must start an animation on each bar.
        assertNotNull(topBar.getAnimation());
        assertNotNull(bottomBar.getAnimation());
        idle(0);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        SeekBar seekBar = view(R.id.live_detail_seek_bar);
        assertEquals(1000, seekBar.getMax());
        // The bar runs 0 to 1000 over the duration: at 5000 ms that is 1000 * 5000 / 65000 = 76 by
        // integer division.
        assertEquals(1000 * player.getCurrentPosition() / 65000, seekBar.getProgress());
        // Secondary progress is the buffer percent on the same scale: 37 % of 1000 is 370.
        assertEquals(370, seekBar.getSecondaryProgress());
        // Times read hh:mm:ss: 5000 ms is 00:00:05 and the 65000 ms duration 00:01:05.
        assertEquals("00:00:05", text(R.id.live_detail_cur_time));
        assertEquals("00:01:05", text(R.id.live_detail_end_time));
        player.seekTo(20000);
        // While the bars show, the time label refreshes on its own; the player is paused, so it
        // shows exactly the seeked 20 s.
        idle(1000);
        assertEquals("00:00:20", text(R.id.live_detail_cur_time));

        idle(2000);
        // Three seconds after the tap the bars must have hidden.
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());
        player.seekTo(30000);
        idle(2000);
        // Once the bars hide the label stops refreshing, so it still shows 20 s after the seek to
        // 30 s.
        assertEquals("00:00:20", text(R.id.live_detail_cur_time));

        view(R.id.live_detail_video_layout).performClick();
        assertEquals(View.VISIBLE, topBar.getVisibility());
        view(R.id.live_detail_video_layout).performClick();
        assertEquals(View.GONE, topBar.getVisibility());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        start();
        view(R.id.live_detail_video_layout).performClick();
        idle(0);
        SeekBar seekBar = view(R.id.live_detail_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        // The listener is called by hand as a drag would: progress 500 of 1000 over 65000 ms is
        // 32500 ms, shown as 00:00:32 with the half second dropped.
        listener.onProgressChanged(seekBar, 500, true);
        assertEquals("00:00:32", text(R.id.live_detail_cur_time));
        listener.onStopTrackingTouch(seekBar);
        idle(0);
        // The player must be at 32500 ms once the drag stops and the looper runs.
        assertEquals(32500, player.getCurrentPosition());
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBack() {
        start();
        view(R.id.live_detail_full_screen).performClick();
        // The button requests landscape; rotate then supplies the matching configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("+land");
        View top = view(R.id.live_detail_top_layout);
        assertEquals(View.GONE, view(R.id.bom).getVisibility());
        // In landscape the sizes swap: the top area takes the long side as width and the short
        // side as height.
        assertEquals(Config.HEIGHT, top.getLayoutParams().width);
        assertEquals(Config.WIDTH, top.getLayoutParams().height);
        assertEquals(Config.HEIGHT, view(R.id.buffer).getWidth());
        int flags = activity.getWindow().getAttributes().flags;
        // Full screen is set through the window flags in landscape and cleared again in portrait.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        view(R.id.live_detail_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate("+port");
        assertEquals(View.VISIBLE, view(R.id.bom).getVisibility());
        assertEquals(Config.WIDTH, top.getLayoutParams().width);
        assertEquals(Config.HEIGHT / 3, top.getLayoutParams().height);
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void backTurnsLandscapeToPortraitThenCloses() {
        start();
        view(R.id.live_detail_full_screen).performClick();
        view(R.id.live_detail_video_back_btn).performClick();
        // No rotate is done here, so back must turn a landscape request to portrait and keep the
        // screen open without any configuration change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        view(R.id.live_detail_full_screen).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Once portrait is requested, back closes the screen.
        assertTrue(activity.isFinishing());

        start();
        view(R.id.live_detail_video_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playbackErrorButtonClosesTheScreen() {
        // An error 1000 ms into playback; idle(1500) passes it, and VideoView's error listener
        // shows its dialog.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        start();
        idle(1500);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // VideoView's dialog sets only a positive button, so the negative one stays GONE.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The click goes through OnErrorButtonClickListener to the activity, which must finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
