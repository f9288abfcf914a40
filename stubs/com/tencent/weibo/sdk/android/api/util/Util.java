/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): the sign-in values, kept in the app's SharedPreferences,
 * and the app's Weibo settings, read from config.properties on the class path.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {
    private static final String PREFERENCES = "weibo_sdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getSharePersistent(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static void clearSharePersistent(Context context) {
        preferences(context).edit().clear().commit();
    }

    public static Properties getConfig() {
        Properties config = new Properties();
        try (InputStream in = Util.class.getResourceAsStream("/config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("config.properties can't be read", e);
        }
        return config;
    }
}
