/*
 * Stand-in for the Tencent Weibo Android SDK (served by no registry here; its sign-in and
 * posting service is not reachable): the web sign-in page. It signs
 * in at once: a new token and its sign-in values are stored as the app reads them, and the
 * screen returns RESULT_OK.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

public class Authorize extends Activity {
    /** Seconds that a token stays valid. */
    private static final long EXPIRES_IN = 7 * 24 * 3600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.saveSharePersistent(this, "ACCESS_TOKEN", UUID.randomUUID().toString());
        Util.saveSharePersistent(this, "EXPIRES_IN", String.valueOf(EXPIRES_IN));
        Util.saveSharePersistent(this, "OPEN_ID", UUID.randomUUID().toString());
        Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
        setResult(RESULT_OK);
        finish();
    }
}
