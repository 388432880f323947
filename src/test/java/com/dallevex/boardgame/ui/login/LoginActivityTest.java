/*
 * Covers the login screen: signing in through each platform button, uploading the platform avatar
 * on first login, the no-network toast, and the agreement link. A static Api observer records each
 * API outcome in events. signIn taps a button and waits for the first event. It then requires
 * action 100 carrying a UserInfo, a finishing activity and a stored session. The observer is added
 * before the activity is built and removed after it is destroyed, so each test sees only its own
 * events.
 */
package com.dallevex.boardgame.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.ui.login.loginentity.UserInfo;
import com.dallevex.boardgame.ui.web.WebActivity;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.social.loginshare.wechat.WXEntryActivity;
import com.jy.base.api.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    final List<Object[]> events = new ArrayList<>(); // {actionId, result or error text}
    /**
     * Errors are stored under the negated action id with the status appended to the text, so an
     * error on action 100 is recorded as -100.
     */
    final Api.ApiObserver observer = new Api.ApiObserver() {
        @Override
        public void onApiSuccess(int resId, Api.ApiResult result) {
            events.add(new Object[]{resId, result});
        }

        @Override
        public void onApiError(int resId, int status, String description) {
            events.add(new Object[]{-resId, description + status});
        }
    };
    ActivityController<LoginActivity> controller;

    @Before
    public void setUp() {
        // Registered before the activity is built, so no early outcome is missed.
        Api.addObserver(observer);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Api's observers are static: without this, later tests would keep adding to this test's
        // list.
        Api.removeObserver(observer);
        controller.pause().stop().destroy();
    }

    /** Taps a sign-in button as a new local platform account and waits for the login's outcome (action 100). */
    private Object signIn(String account, int button) throws Exception {
        // The account name set here is what the assertions below expect as the stored nickname.
        System.setProperty("stub.account", account);
        controller.get().findViewById(button).performClick();
        if (button == R.id.img_weixin) { // the WeChat stand-in answers by starting WXEntryActivity
            // The intent is passed to WXEntryActivity, which completes the login just as the app's
            // own answer would.
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        }
        assertTrue(TestUtil.waitFor(() -> !events.isEmpty()));
        assertEquals(100, events.get(0)[0]);
        assertTrue(events.get(0)[1] instanceof UserInfo); // a new player: 100 comes from updateAvatar
        // A successful login closes the login screen.
        assertTrue(controller.get().isFinishing());
        assertEquals(account, UserPrefs.getNickname());
        assertNotNull(UserPrefs.getUserId());
        assertNotNull(UserPrefs.getMcboxKey());
        assertTrue(UserPrefs.isLogin());
        return events.get(0)[1];
    }

    @Test
    public void weChatSignsInANewPlayer() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the package makes the package manager report WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        signIn("wx-player", R.id.img_weixin);
    }

    @Test
    public void weiboSignsInANewPlayer() throws Exception {
        signIn("wb-player", R.id.img_weibo);
    }

    @Test
    public void firstLoginUploadsThePlatformAvatar() throws Exception {
        UserInfo user = (UserInfo) signIn("avatar-qq", R.id.img_qq); // updateAvatar's reply
        String url = UserPrefs.getAvatarUrl();
        assertEquals(url, user.getAvatarUrl());
        // The stored URL must name this user's id as the file.
        assertTrue(url, url.startsWith("http://127.0.0.1/boardgame/boardgame/face/") && url.endsWith("/" + UserPrefs.getId() + ".jpg"));
        // loginavatar.jpg in the cache directory is the file that was uploaded.
        byte[] uploaded = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "loginavatar.jpg").toPath());
        try (InputStream in = new URL(url).openStream()) {
            // The buffer is one byte longer than the upload, so a longer file served back shows up
            // as a length mismatch.
            byte[] served = new byte[uploaded.length + 1];
            int n = 0;
            // The loop stops at end of stream, or when the buffer is full and read is asked for
            // zero bytes.
            for (int r; (r = in.read(served, n, served.length - n)) > 0; ) {
                n += r;
            }
            assertArrayEquals(uploaded, Arrays.copyOf(served, n));
        }
    }

    @Test
    public void noNetworkShowsTheToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the button must show a toast and call no API.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.get().findViewById(R.id.img_weibo).performClick();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }

    @Test
    public void agreementLinkOpensItsPage() {
        TextView rule = controller.get().findViewById(R.id.txt_rule_info);
        Spanned text = (Spanned) rule.getText();
        // Clicks the first clickable span in the agreement text, which must start WebActivity with
        // the agreement page's URL.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(rule);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/article/app/7.html", web.getStringExtra("extra_string_url"));
    }
}
