/*
 * Runs VideoActivity once without asserting anything: the player answers for any address, the
 * intent takes its extras from system properties, setup() starts and lays out the activity, the
 * looper clock moves on so playback begins, and the window is then drawn to a PNG.
 */
package com.normefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.normefen.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app's launcher screen, VideoActivity, with Robolectric as its host: the extras come
 * from -Dpath and -Dtitle, the simulated media player serves the URI as a device would, and after
 * a few seconds of playback a PNG of the screen is written under target/. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Every source reads as 600000 ms long and prepares 500 ms after the call, so any -Dpath
        // plays without being registered first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 500));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String extra : new String[] {"path", "title"}) {
            // An unset property adds no extra at all, which VideoActivity treats as a missing path
            // (the default address), not as an empty one.
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        Activity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Three seconds cover the 500 ms preparation, so by the capture playback has run about 2.5
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/video-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
