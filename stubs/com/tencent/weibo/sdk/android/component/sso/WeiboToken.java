/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): the token that the SSO sign-in hands back.
 */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
    public String accessToken;
    public long expiresIn;
    public String openID;
}
