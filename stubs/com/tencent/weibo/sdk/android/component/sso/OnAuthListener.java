/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): what the SSO sign-in reports.
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onAuthFail(int result, String err);

    void onAuthPassed(String name, WeiboToken token);
}
