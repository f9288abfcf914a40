/*
 * Lets the user edit text passed in the shareContent extra and post it to Tencent Weibo through
 * WeiboAPI, with the outcome reported in onResult. onCreate loads the stored access token and
 * starts authorization when none is stored. A token then arrives either through the single sign-on
 * listener in auth() or, after the fallback Authorize screen, through onActivityResult with
 * request code 2; both paths rebuild weiboAPI. The change-account button wipes the stored values
 * and reopens the screen with the current text, which forces authorization again. The Umeng
 * analytics agent is told of each resume and pause.
 */
package com.normefen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.normefen.R;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.util.Log;

import java.io.UnsupportedEncodingException;

public class forwardingActivity extends BaseActivity implements View.OnClickListener, HttpCallback {
    String TAG = forwardingActivity.class.getSimpleName();

    private WeiboAPI weiboAPI;

    private String    accessToken;
    private Context   context;
    Button            cancelshare;
    EditText          myeditor;
    String            shareContent;
    Button            change_id;
    String            response;

    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取认证信息
        accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
        // With no stored token, authorization starts, but the setup below still runs with that
        // token. A token stored by the Authorize screen is picked up in onActivityResult, one
        // from single sign-on in onAuthPassed.
        if (accessToken == null || "".equals(accessToken)) {
            // The app key and secret come from the SDK config properties. The key must parse as a
            // number for Long.valueOf.
            long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
            String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
            auth(appid, app_secket);
        }
        // This application context is used for posting, and the change-account button uses it to
        // clear the stored values.
        context = getApplicationContext();
        AccountModel account = new AccountModel(accessToken);
        weiboAPI = new WeiboAPI(account);

        Intent intent = getIntent();
        // The text handed in by the caller prefills the editor, where the user can change it
        // before posting.
        shareContent = intent.getStringExtra("shareContent");
        setContentView(R.layout.forwarding);
        myeditor = (EditText) findViewById(R.id.myedit_text);
        myeditor.setText(shareContent);
        findViewById(R.id.share).setOnClickListener(this);
        cancelshare = (Button) findViewById(R.id.cancelshare);
        cancelshare.setOnClickListener(this);
        findViewById(R.id.change_id).setOnClickListener(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /* 生命周期 */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share:
            String shareText = myeditor.getText().toString();
            int weibo_length;
            try {
                // 微博字数计算
                weibo_length = shareText.getBytes("gbk").length / 2; // 得到字数（包含中英字符）
                if (weibo_length > 140) {
                    Toast.makeText(this, "请重新输入少于140个字的内容", Toast.LENGTH_SHORT).show();
                } else {
                    double longitude = 0.0;
                    double latitude = 0.0;
                    // Passes this activity as the HTTP callback, so the reply arrives in onResult.
                    // The coordinates are sent as zero.
                    weiboAPI.addWeibo(context, shareText, "json", longitude, latitude, 0, 0, this, null, 4);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            break;
        case R.id.cancelshare:
            finish();
            break;
        case R.id.change_id:
            // With the stored values cleared, the new instance finds no token in onCreate and
            // authorizes again. The text typed so far is carried over in the extra.
            Util.clearSharePersistent(context);
            Intent intent = new Intent(this, forwardingActivity.class);
            intent.putExtra("shareContent", myeditor.getText().toString());
            startActivity(intent);
            finish();
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the Authorize screen started from auth(). resultCode is not
        // checked; only the stored token decides whether the screen stays open or closes.
        if (requestCode == 2) {
            accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
            if (accessToken == null || "".equals(accessToken)) {
                finish();
            } else {
                context = getApplicationContext();
                AccountModel account = new AccountModel(accessToken);
                weiboAPI = new WeiboAPI(account);
            }
        }
    }

    private void auth(long appid, String app_secket) {
        final Context context = getApplicationContext();
        // The listener is registered before AuthHelper.auth is called at the end of this method,
        // and each outcome unregisters it.
        AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

            @Override
            public void onWeiBoNotInstalled() {
                // When the Weibo app is missing, the listener falls back to the Authorize screen
                // with request code 2, and onActivityResult picks up the result.
                AuthHelper.unregister(forwardingActivity.this);
                Intent intent = new Intent(forwardingActivity.this, Authorize.class);
                startActivityForResult(intent, 2);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                Toast.makeText(forwardingActivity.this, "onWeiboVersionMisMatch", Toast.LENGTH_SHORT).show();
                AuthHelper.unregister(forwardingActivity.this);
                Intent intent = new Intent(forwardingActivity.this, Authorize.class);
                startActivityForResult(intent, 2);
            }

            @Override
            public void onAuthFail(int result, String err) {
                // Shows the failure code and closes the screen without posting.
                Toast.makeText(forwardingActivity.this, "result : " + result, Toast.LENGTH_SHORT).show();
                AuthHelper.unregister(forwardingActivity.this);
                finish();
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // Stores the token under the same keys that onCreate and onActivityResult read.
                // The refresh token is stored empty and the authorization time is stored in
                // seconds.
                Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
                Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
                Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
                AuthHelper.unregister(forwardingActivity.this);
                accessToken = token.accessToken;
                // Rebuilds the API so that a post made after this uses the new token.
                weiboAPI = new WeiboAPI(new AccountModel(accessToken));
            }
        });
        AuthHelper.auth(this, "");
    }

    @Override
    public void onResult(Object object) {
        // A null result is ignored. An expired authorization and a failed post both show the
        // server's error message.
        if (object != null) {
            ModelResult result = (ModelResult) object;
            if (result.isExpires()) { // 授权过期
                Toast.makeText(this, result.getError_message(), Toast.LENGTH_SHORT).show();
            } else { // 未过期
                if (result.isSuccess()) {
                    Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
                    Log.d("发送成功", object.toString());
                    // The screen closes only on success, so after a failure the text stays in the
                    // editor for another try.
                    finish();

                } else { // 发送失败
                    Toast.makeText(this, result.getError_message(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    
}
