/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): the posting service. It answers
 * from the account's token and the stored sign-in, and hands the result to the callback.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
    private final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    /**
     * Here nothing is sent and only the token, stored sign-in and callback matter; the SDK posts
     * the content with its format, location and flags to Tencent Weibo first.
     */
    public void addWeibo(Context context, String content, String format, double longitude, double latitude,
                         int syncflag, int compatibleflag, HttpCallback callback, Class<?> mClass, int resultType) {
        String token = account.getAccessToken();
        ModelResult result;
        if (token == null || token.isEmpty()) {
            result = new ModelResult(false, false, "未授权，请先登录", null);
        } else if (expiresAt(context) < System.currentTimeMillis() / 1000L) {
            result = new ModelResult(false, true, "授权已过期，请重新授权", null);
        } else {
            result = new ModelResult(true, false, null, content);
        }
        callback.onResult(result);
    }

    /** Seconds since the epoch at which the stored sign-in expires; 0 where none is stored. */
    private static long expiresAt(Context context) {
        try {
            return Long.parseLong(Util.getSharePersistent(context, "AUTHORIZETIME"))
                    + Long.parseLong(Util.getSharePersistent(context, "EXPIRES_IN"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
