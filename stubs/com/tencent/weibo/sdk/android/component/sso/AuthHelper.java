/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): the SSO sign-in through the
 * Tencent Weibo client app. No such client is on this device, so auth() reports that to the
 * registered listener, which turns to the web sign-in (Authorize).
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
    private static OnAuthListener listener;

    /**
     * appid and appSecret are ignored here; the SDK passes them to the client app.
     */
    public static void register(Context context, long appid, String appSecret, OnAuthListener l) {
        listener = l;
    }

    public static void unregister(Context context) {
        listener = null;
    }

    public static boolean auth(Context context, String extra) {
        OnAuthListener l = listener;
        if (l != null) {
            l.onWeiBoNotInstalled();
        }
        return false;
    }
}
