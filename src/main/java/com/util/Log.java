/*
 * Passes debug messages unchanged to Android's own Log.d.
 */
package com.util;

/**
 * 日志工具: writes to Android's log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
