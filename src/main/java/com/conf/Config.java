/*
 * Takes the system display size once, when the class loads, and keeps its shorter side as WIDTH
 * and its longer as HEIGHT, whatever the rotation then.
 */
package com.conf;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕配置: the screen's width and height in pixels, as held in portrait.
 */
public class Config {
    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();
    public static int WIDTH = Math.min(METRICS.widthPixels, METRICS.heightPixels);
    public static int HEIGHT = Math.max(METRICS.widthPixels, METRICS.heightPixels);
}
