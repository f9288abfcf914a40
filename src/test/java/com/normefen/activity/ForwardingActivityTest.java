/*
 * Checks forwardingActivity, the screen that posts typed text to Tencent Weibo, by driving it
 * through Robolectric against the Weibo SDK classes and two test shadows. Sign-in lives in the
 * SharedPreferences that Util writes: signIn seeds it, Authorize fills it when run, and WeiboAPI
 * reads it when share clicks the button, answering with the toast each test checks. A test that
 * needs a sign-in must call signIn before start, because the screen asks for one while it starts
 * when none is stored.
 */
package com.normefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.normefen.R;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForwardingActivityTest {
    /**
     * The test application; Util keeps the sign-in in its SharedPreferences, the same store the
     * screen reads, and Robolectric gives each test a fresh one.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are replaced on every start, so a test that starts a second screen checks it
     * through the same helpers.
     */
    private ActivityController<forwardingActivity> controller;
    private forwardingActivity activity;

    private forwardingActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the sign-in
        // request and Umeng's onResume have happened when it returns.
        controller = Robolectric.buildActivity(forwardingActivity.class, intent).setup();
        return activity = controller.get();
    }

    private forwardingActivity start(String shareContent) {
        return start(new Intent(app, forwardingActivity.class).putExtra("shareContent", shareContent));
    }

    /** A sign-in stored as the app stores it, made the given seconds ago and valid for an hour. */
    private void signIn(long secondsAgo) {
        Util.saveSharePersistent(app, "ACCESS_TOKEN", "token");
        Util.saveSharePersistent(app, "EXPIRES_IN", "3600");
        // Seconds, like EXPIRES_IN: with secondsAgo 7200 the sign-in ends at now - 7200 + 3600, an
        // hour before now, which WeiboAPI reports as expired, while 0 leaves an hour to run.
        Util.saveSharePersistent(app, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo));
    }

    private EditText editor() {
        return (EditText) activity.findViewById(R.id.myedit_text);
    }

    private void share(String text) {
        editor().setText(text);
        // performClick runs the listener at once, and WeiboAPI calls back right away, so the
        // answer has been shown as a toast when share returns.
        activity.findViewById(R.id.share).performClick();
    }

    private static String repeat(String s, int n) {
        // new char[n] holds n NUL characters and each becomes s, so repeat("字", 3) gives "字字字" and
        // n = 0 gives "".
        return new String(new char[n]).replace("\0", s);
    }

    /** Records what the app tells Umeng's MobclickAgent. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Nothing here clears calls, so the one test that installs this shadow relies on it
         * starting empty.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onResume(Context context) {
            calls.add("onResume");
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("onPause");
        }
    }

    @Test
    @Config(shadows = ShadowMobclickAgent.class)
    public void opensWithTheShareContentAndTellsUmeng() {
        signIn(0);
        start("分享的内容");
        assertEquals("分享的内容", editor().getText().toString());
        // With a stored sign-in the screen must start nothing, in particular no Authorize.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("onResume"), ShadowMobclickAgent.calls);
        // Pausing and resuming must report onPause then onResume, in that order, after the first
        // onResume.
        controller.pause().resume();
        assertEquals(Arrays.asList("onResume", "onPause", "onResume"), ShadowMobclickAgent.calls);
    }

    @Test
    public void signsInThroughAuthorizeAndUsesTheStoredToken() {
        start("text");
        // With no sign-in stored, starting the screen must request Authorize for a result with
        // request code 2.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Authorize.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.requestCode);

        // Authorize's onCreate stores a fresh token and the sign-in values, sets RESULT_OK and
        // finishes, all during setup().
        Authorize authorize = Robolectric.buildActivity(Authorize.class, request.intent).setup().get();
        assertTrue(authorize.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(authorize).getResultCode());
        assertFalse(Util.getSharePersistent(app, "ACCESS_TOKEN").isEmpty());
        // Robolectric does not hand one activity's result to another, so the test delivers
        // RESULT_OK itself; the share then passes only if the screen reads the token Authorize
        // stored.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        share("text");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The Tencent Weibo client's part: keeps the app's sign-in listener for the test to answer. */
    @Implements(AuthHelper.class)
    public static class ShadowAuthHelper {
        /**
         * Set by register while the screen is created; every test that installs this shadow starts
         * the screen first, so it holds that screen's listener.
         */
        static OnAuthListener listener;

        @Implementation
        protected static void register(Context context, long appid, String appSecret, OnAuthListener l) {
            listener = l;
        }

        @Implementation
        protected static boolean auth(Context context, String extra) {
            // Returns true and leaves the listener alone, where AuthHelper's own auth calls
            // onWeiBoNotInstalled at once and returns false; the test then answers in the client's
            // place.
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowAuthHelper.class)
    public void singleSignOnTokenIsUsedForSharing() {
        start("text");
        WeiboToken token = new WeiboToken();
        token.accessToken = "sso";
        token.expiresIn = 3600;
        // No Authorize runs here, so the share passes only if the screen stores this token and its
        // sign-in values: WeiboAPI also reads AUTHORIZETIME and EXPIRES_IN, and without them its
        // expiry is 0, which reads as expired.
        ShadowAuthHelper.listener.onAuthPassed("name", token);
        share("text");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowAuthHelper.class)
    public void clientVersionMismatchSignsInOnTheWebAndUsesThatToken() {
        start("text");
        // A version mismatch must send the screen to Authorize for a result, as a missing client
        // does.
        ShadowAuthHelper.listener.onWeiboVersionMisMatch();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Robolectric.buildActivity(Authorize.class, request.intent).setup();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        share("text");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInThatStoresNoTokenClosesTheScreen() {
        start("text");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Authorize never ran, so no token is stored, and a cancelled sign-in must close the
        // screen.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharingBeforeSignInFailsAndKeepsTheText() {
        start("text");
        // With no token WeiboAPI takes its first branch and reports the not-signed-in message; the
        // typed text must stay in the editor.
        share("still here");
        assertEquals("未授权，请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("still here", editor().getText().toString());
    }

    @Test
    public void sharesTextsOf140AtMost() {
        signIn(0);
        start("");
        // 141 CJK characters are refused while 281 ASCII letters below are sent, so the screen's
        // limit does not count every character as one; a plain length check would refuse both.
        share(repeat("字", 141));
        assertEquals("请重新输入少于140个字的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        share(repeat("a", 281));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredTokenShowsTheErrorAndKeepsTheText() {
        // WeiboAPI finds a token but AUTHORIZETIME + EXPIRES_IN lies an hour before now, so it
        // takes the expiry branch; the text must stay.
        signIn(7200);
        start("");
        share("text");
        assertEquals("授权已过期，请重新授权", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("text", editor().getText().toString());
    }

    @Test
    public void cancelClosesTheScreen() {
        signIn(0);
        start("");
        activity.findViewById(R.id.cancelshare).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeAccountClearsTheTokenAndSignsInAgain() {
        signIn(0);
        start("old");
        editor().setText("typed");
        activity.findViewById(R.id.change_id).performClick();
        // Util gives "" for a missing key too, so this holds whether the token was removed or set
        // to empty.
        assertEquals("", Util.getSharePersistent(app, "ACCESS_TOKEN"));
        // The screen must restart itself carrying the text now in the editor, not the shareContent
        // it opened with.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(forwardingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("typed", next.getStringExtra("shareContent"));

        // The new screen finds no token, so it must show the carried text and ask Authorize again.
        start(next);
        assertEquals("typed", editor().getText().toString());
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Authorize.class.getName(), signIn.getComponent().getClassName());
    }
}
