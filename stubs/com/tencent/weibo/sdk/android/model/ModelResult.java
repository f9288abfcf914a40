/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): the posting service's answer.
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
    private final boolean success;
    private final boolean expires;
    private final String error_message;
    private final Object obj;

    public ModelResult(boolean success, boolean expires, String error_message, Object obj) {
        this.success = success;
        this.expires = expires;
        this.error_message = error_message;
        this.obj = obj;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isExpires() {
        return expires;
    }

    public String getError_message() {
        return error_message;
    }

    @Override
    public String toString() {
        return "ModelResult{success=" + success + ", obj=" + obj + "}";
    }
}
