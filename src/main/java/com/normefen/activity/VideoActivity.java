/*
 * Plays one video stream in Vitamio's VideoView with custom top and bottom control bars, a seek
 * bar and a buffering overlay. onCreate reads the path, title and other extras, binds the views,
 * wires the listeners and hands the URI to the view. A Handler ties the bars together: show()
 * makes them visible, queues an UPDATE_PROGRESS refresh that reads position and duration through
 * setProgress() and repeats about once a second, and schedules HIDE_CONTROL_BARS; hide() stops the
 * refresh. The shared flags isShow, mDragging and ishp decide whether the refresh keeps
 * rescheduling and whether back leaves landscape or closes the screen.
 */
package com.normefen.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.InterstitialAd;
import com.conf.Config;
import com.normefen.R;
import com.normefen.enty.MyLoveVideo;
import com.normefen.enty.VideoBean;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;

/**
 * 视频播放界面
 */
public class VideoActivity extends ActionBarActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener
{
    private Context ctx;
    private Uri uri;
    private ProgressBar pb;
    private TextView downloadRateView, loadRateView;
    private MediaController controller;
    /**
     * Shown in portrait and set to GONE in landscape by onConfigurationChanged.
     */
    private LinearLayout bom;
    // 返回按钮
    private ImageView live_detail_video_back_btn;
    // 显示直播名字
    private TextView live_detail_channel_name;

    // 中间loading控件
    private RelativeLayout live_detail_loading_pager;
    // 显示百分比
    private TextView laodingtext;

    // 全屏切换按钮
    private Button live_detail_full_screen;
    // 顶部的控件
    private FrameLayout mVideoLayout;
    private RelativeLayout mLoadingPager;
    private RelativeLayout mBottomBar;
    // 暂停与开始按钮
    private Button mPauseBtn;
    // 拖动条
    private SeekBar mProgressBar;
    // 当前播放时间和停止时间
    private TextView mCurTime, mEndTime;
    /**
     * True while the user's finger is on the seek bar. The UPDATE_PROGRESS loop stops rescheduling
     * itself while it is set.
     */
    private boolean mDragging;
    // 总时间
    private long mDuration;
    private VideoView mVideoView;
    // 播放url
    private String path =
            "http://play.vlook.cn:8080/down/servlet/VideoPlay?vid=7MwJ&client=pc&imei=615833c24ae9e9d69f862150d0cd469f";
    // 视频播放界面的控件
    private RelativeLayout live_detail_top_bar;
    private RelativeLayout live_detail_top_layout;
    // 显示顶部控件
    private Animation anim_top_in;
    // 隐藏顶部控件
    private Animation anim_top_out;
    // 显示底部控件
    private Animation anim_bottom_in;
    // 隐藏底部控件
    private Animation anim_bottom_out;
    private MyLoveVideo mlove;
    private VideoBean videoBean;
    private String title="";
    private String id;
    // TAG
    private String tag = "VideoActivity";
    /**
     * True after this screen requests landscape. The full-screen button toggles it, and the back
     * button and back key check it to return to portrait instead of closing.
     */
    private boolean ishp = false;
    /**
     * Whether the control bars are showing. A tap on the video area shows or hides the bars based
     * on it, and UPDATE_PROGRESS reschedules itself only while it is true.
     */
    private boolean isShow=false;
    /**
     * Set by onConfigurationChanged: true in landscape, false in portrait.
     */
    private boolean isFull=false;
    // 插屏广告
    private InterstitialAd interAd;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras may be absent. The fields below then keep their initial values.
        Bundle bundle = getIntent().getExtras();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setContentView(R.layout.activity_video);
        Log.i("info", "==================landscape");
        ctx = this;
       anim_top_in = AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
       anim_top_out = AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
       anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
       anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
        if (bundle != null) {
            path = bundle.getString("path");
            title=bundle.getString("title");
            id =bundle.getString("id");
            videoBean=(VideoBean) bundle.getSerializable("videoBean");
        }
        // 如果视频地址为空则使用默认地址
        if (path == null) {
            path =
                    "http://play.vlook.cn:8080/down/servlet/VideoPlay?vid=7MwJ&client=pc&imei=615833c24ae9e9d69f862150d0cd469f";
        }

        // Views are bound and playback is started only when the Vitamio libraries check returns
        // true. Otherwise none of the fields below are set, which is why updatePausePlay guards
        // against a null button.
        if (LibsChecker.checkVitamioLibs(this)) {
            setContentView(R.layout.activity_video);
            live_detail_top_layout = (RelativeLayout) findViewById(R.id.live_detail_top_layout);
            live_detail_loading_pager = (RelativeLayout) findViewById(R.id.live_detail_loading_pager);
            bom = (LinearLayout) findViewById(R.id.bom);
            live_detail_full_screen = (Button) findViewById(R.id.live_detail_full_screen);
            pb = (ProgressBar) findViewById(R.id.probar);
            laodingtext = (TextView) findViewById(R.id.laodingtext);
            mProgressBar = (SeekBar) findViewById(R.id.live_detail_seek_bar);
            // The bar uses a 0 to 1000 scale, not milliseconds. The seek listener and setProgress
            // convert with mDuration, so for a 200000 ms video a value of 250 means 50000 ms.
            mProgressBar.setMax(1000);
            mVideoView = (VideoView) findViewById(R.id.buffer);
            // 计算顶部布局显示的大小
            live_detail_top_layout.setLayoutParams(new LinearLayout.LayoutParams(Config.WIDTH, Config.HEIGHT / 3));
            mVideoLayout = (FrameLayout) findViewById(R.id.live_detail_video_layout);
            mBottomBar = (RelativeLayout) findViewById(R.id.live_detail_bottom_bar);

            // 暂停与开始按钮初始化
            mPauseBtn = (Button) findViewById(R.id.live_detail_pause_btn);
            // 顶部控件的初始化
            live_detail_top_bar = (RelativeLayout) findViewById(R.id.live_detail_top_bar);
            // 返回按钮
            live_detail_video_back_btn = (ImageView) findViewById(R.id.live_detail_video_back_btn);
            // 电视台名字的控件
            live_detail_channel_name = (TextView) findViewById(R.id.live_detail_channel_name);
            // 当前播放位置
            mCurTime = (TextView) findViewById(R.id.live_detail_cur_time);
            // 结束播放位置
            mEndTime = (TextView) findViewById(R.id.live_detail_end_time);
            live_detail_channel_name.setText(title);
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    Log.i("=========", "=======195======");
                    // 调用显示控制栏方法
                    show(OVER_TIME);
                    Log.i("=========", "====SeekBar===progress==197====" +bar.getProgress());
                    // Converts the 0 to 1000 bar value back to milliseconds. For example, 600 on a
                    // 90000 ms video seeks to 90000 * 600 / 1000 = 54000 ms.
                    mVideoView.seekTo(mDuration * bar.getProgress() / 1000);
                    // show() above has just queued an immediate UPDATE_PROGRESS. It is dropped
                    // here, and the refresh restarts one second later, after mDragging is cleared
                    // so that tick can reschedule itself.
                    mHandler.removeMessages(UPDATE_PROGRESS);
                    mDragging = false;
                    mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);

                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                    // 当开始拖动的时候去掉显示条的定时
                    Log.i("=========", "=======206======");
                    // Set before show() so the UPDATE_PROGRESS that show() queues does not
                    // reschedule itself while dragging.
                    mDragging = true;
                    // 设置固定的显示为1个钟
                    show(3600000);
                    // 停止进度刷新
                    mHandler.removeMessages(UPDATE_PROGRESS);

                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                    Log.i("=========", "====SeekBar===progress===218===" + progress);
                    // Calls from setProgress() during a refresh arrive with fromuser false and are
                    // ignored. Only a drag rewrites the time label here.
                    if (!fromuser) {
                        return;
                    } else {
                        Log.i("=========", "=======214======");
                        // 当进度条拉动的时候
                        long position = mDuration * progress / 1000;
                        Log.i("=========", "====SeekBar===progress======" + progress);
                        Log.i("=========", "====SeekBar===219======" + position);
                        mCurTime.setText(generateTime(position));
                    }
                }

            });

            mPauseBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 暂停于开始
                    doPauseResume();
                }
            });
            live_detail_video_back_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 如果横屏那么就竖屏
                    if (ishp) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ishp = false;

                    } else {
                        // 销毁当前activity的视图
                        finish();

                    }
                }
            });
            // A tap anywhere on the video area toggles the control bars. A shown bar set hides
            // itself after OVER_TIME.
            mVideoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Log.i("====", "==============mVideoLayout===========");
                    if (isShow) {
                        Log.i("====", "==============253===========");
                        hide();
                    } else {
                        Log.i("====", "==============256===========");
                        show();
                    }

                }
            });
            // A null path was already replaced by the default address above, so only an empty
            // string is rejected here.
            if ("".equals(path)) {
                // Tell the user to provide a media file URL.
                Toast.makeText(ctx, "视频地址错误！！", Toast.LENGTH_LONG).show();
                finish();

            } else {
                uri = Uri.parse(path);
                mVideoView.requestFocus();
                mVideoView.setOnInfoListener(this);
                mVideoView.setBufferSize(1024 / 2);
                mVideoView.setOnBufferingUpdateListener(this);
                // Closes the screen when the user presses the error button of the video view.
                mVideoView.setOnErrorButtonClickListener(new VideoView.OnErrorButtonClickListener() {
                    @Override
                    public void OnErrorButtonClick() {
                        finish();
                    }
                });
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setPlaybackSpeed(1.0f);
                    }
                });
                mVideoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                // Setting the URI starts loading. Buffering progress then reaches
                // onBufferingUpdate and onInfo through the listeners set above.
                mVideoView.setVideoURI(uri);
            }

            live_detail_full_screen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Requests the opposite orientation. The layout change itself happens in
                    // onConfigurationChanged.
                    if (!ishp) {
                        // 设置当前为横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ishp = true;
                    } else {
                        // 设置当前为竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ishp = false;
                    }
                }
            });
            Log.i(tag, "===========onCreate=========");
        }
    }

    @Override
    protected void onResume() {
        Log.i(tag, "===========onResume=========");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(tag, "===========onPause=========");
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press, so holding the key does not toggle
        // repeatedly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.i(tag, "===========ishp=========" + ishp);
            if (ishp) {
                // 如果是横屏  仅仅将横屏变成竖屏即可
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ishp = false;
                // Returns without calling super, so this press only rotates to portrait and does
                // not also close the screen.
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(tag, "===========onConfigurationChanged=========");
        // Reads the orientation from the current resources rather than from newConfig. Landscape
        // and portrait each get a branch; any other value leaves the layout as it is.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // 设置布局方向为横向，并允许全屏
            bom.setVisibility(View.GONE);
            Log.i("info", "=============landscape" + Config.WIDTH + "===" + Config.HEIGHT);

            // Swaps Config.WIDTH and Config.HEIGHT so the video area takes the whole rotated
            // screen.
            live_detail_top_layout.setLayoutParams(new LinearLayout.LayoutParams(Config.HEIGHT, Config.WIDTH));

            // Asks the video view to lay out again in scale mode for the enlarged area.
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);

            isFull = true;
            // Full-screen flags hide the status bar in landscape. The portrait branch clears both
            // flags again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // 设置布局为竖方向
            bom.setVisibility(View.VISIBLE);
            Log.i("info", "============portrait");
            live_detail_top_layout.setLayoutParams(new LinearLayout.LayoutParams(Config.WIDTH, Config.HEIGHT / 3));
            // 设置当前的全屏状态
            isFull = false;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(tag, "===========onRestoreInstanceState=========");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(tag, "===========onSaveInstanceState=========");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Shows the percentage the player reports while it loads, as text in the loading overlay.
        laodingtext.setText(percent + "%");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i(tag, "===========onInfo=========" + what);
        switch (what) {
            // Pauses only if playing and shows the overlay. A video the user paused stays paused,
            // and the overlay stays hidden.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    live_detail_loading_pager.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Playback starts again only where the buffering start above paused it.
                if (live_detail_loading_pager.getVisibility() == View.VISIBLE) {
                    mVideoView.start();
                }
                pb.setVisibility(View.GONE);
                live_detail_loading_pager.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Returning true marks every info event as handled, including the ones the default branch
        // ignores.
        return true;
    }
    /**
     * UPDATE_PROGRESS drives the once-a-second progress refresh. HIDE_CONTROL_BARS hides the
     * control bars.
     */
    private static final int UPDATE_PROGRESS = 1;
    private static final int HIDE_CONTROL_BARS = 2;
    /**
     * Delay in milliseconds before shown control bars hide themselves.
     */
    private static final int OVER_TIME = 3000;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // setProgress returns the current position in milliseconds, which is used for
                    // the delay below.
                    long pos = setProgress();
                    Log.i("========", "=======91======" + pos);
                    // Rescheduling stops while dragging or once the bars are hidden. show() or the
                    // seek release restarts it.
                    if (!mDragging && isShow) {
                        msg = obtainMessage(UPDATE_PROGRESS);
                        // Aligns the next refresh with the next whole second of playback. For
                        // example, at 12340 ms it waits 1000 - 340 = 660 ms.
                        sendMessageDelayed(msg, 1000-(pos%1000));
                        // 每个一秒更改状态
                        updatePausePlay();
                    }
                    break;
                case HIDE_CONTROL_BARS:// 隐藏播放控制栏
                    Log.i("====", "==============103===========");
                    hide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 显示底部操作界面
     */
    private void show() {
        show(OVER_TIME);
    }

    /**
     * 显示底部操作界面
     * @param timeout
     */
    private void show(int timeout) {
        // The bars animate in only when they are hidden. When they already show, a call only
        // refreshes the state and restarts the hide timer.
        if (!isShow) {
            // 显示下部按钮条
            mBottomBar.setVisibility(View.VISIBLE);
            mBottomBar.startAnimation(anim_bottom_in);
            // 显示顶部按钮条
            live_detail_top_bar.setVisibility(View.VISIBLE);
            live_detail_top_bar.startAnimation(anim_top_in);
            Log.i("====", "==============354===========");
        }
        isShow = true;
        updatePausePlay();
        // Refreshes the bar and times at once, without waiting a second.
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        // A timeout of 0 leaves the bars up with no auto hide. Removing the pending hide first
        // keeps only one queued, so each call pushes the hide back by timeout.
        if (timeout != 0) {
            mHandler.removeMessages(HIDE_CONTROL_BARS);
            Log.i("====", "==============466===========" +timeout);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_CONTROL_BARS), timeout);
        }
    }

    private void updatePausePlay() {
        // The button is null when the Vitamio check in onCreate failed.
        if (mPauseBtn == null) {
            return;
        }

        if (mVideoView.isPlaying()) {
            mPauseBtn.setBackgroundResource(R.drawable.video_pause_btn_select_bg);
        } else {
            mPauseBtn.setBackgroundResource(R.drawable.video_play_btn_select_bg);
        }
    }

    private void hide() {
        // Stops the refresh first, so no tick reschedules itself after the bars are gone.
        if (isShow) {
            mHandler.removeMessages(UPDATE_PROGRESS);
            // 隐藏下部按钮条
            mBottomBar.clearAnimation();

            mBottomBar.setAnimation(anim_bottom_out);
            mBottomBar.startAnimation(anim_bottom_out);
            // Visibility is set to GONE right after the out animation starts.
            mBottomBar.setVisibility(View.GONE);
            // 隐藏顶部按钮条
            live_detail_top_bar.startAnimation(anim_top_out);
            live_detail_top_bar.setVisibility(View.GONE);
            Log.i("====", "==============394===========");
        }
        isShow = false;
    }

    /**
     * 暂停与开始
     */
    private void doPauseResume() {
        // Toggles between pausing and starting based on the player's current state, then updates
        // the button image to match.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();

        } else {
            mVideoView.start();

        }
        updatePausePlay();
    }

    private String generateTime(long time) {
        // Formats milliseconds as hh:mm:ss. For example, 3725000 gives hour 1, minute 62 - 60 = 2
        // and second 3725 - 3600 - 120 = 5, which prints "01:02:05".
        long day = time / (1000 * 3600 * 24);
        long hour = time / (1000 * 60 * 60);
        long miniute = time / (1000 * 60) - 24 * 60 * day - 60 * hour;
        long second = time / 1000 - 24 * 60 * 60 * day - 60 * 60 * hour - 60 * miniute;
        // The "00" pattern pads each part to two digits, for example 5 becomes "05".
        DecimalFormat df = new DecimalFormat("00");
        return new StringBuilder().append(df.format(hour)).append(":").append(df.format(miniute)).append(":")
                               .append(df.format(second)).toString();
    }

    private long setProgress() {

        // 重写设置滚动条

        final long position = mVideoView.getCurrentPosition();
        // The duration is read on every tick. The seek listener relies on this value to convert
        // bar positions.
        mDuration = mVideoView.getDuration();
        Log.i("====", "========523===l1===" + position);
        Log.i("====", "========523===mDuration===" + mDuration);
        if (mCurTime != null) {

            // 设置播放进度条的当前进度

            if (mDuration > 0) {
                final int progressValue = (int) (1000 * position / mDuration);
                mProgressBar.setProgress(progressValue);
                Log.i("====", "===SeekBar=====523== l2====" + progressValue);

            }
            int percent = mVideoView.getBufferPercentage();
            // The buffer percent times 10 matches the 0 to 1000 seek bar scale, so 37% becomes
            // 370.
            // seekbar显示第二进度条
            mProgressBar.setSecondaryProgress(10 * percent);

            // Both labels are rewritten on each tick. That includes the end time, since the
            // duration can change after loading.
            if (mEndTime != null) {
                String endTime = generateTime(mDuration);
                String currentTime = generateTime(position);
                mEndTime.setText(endTime);
                mCurTime.setText(currentTime);
            }
        }
        // Returned so the Handler can line up its next tick with the second boundary.
        return position;
    }

}
