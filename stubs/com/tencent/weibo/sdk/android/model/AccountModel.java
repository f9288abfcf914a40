/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): the signed-in account.
 */
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
    private final String accessToken;

    public AccountModel(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
