package com.dallevex.boardgame.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.AdInfo;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.network.ConnectionListener;
import com.dallevex.boardgame.network.ConnectionModule;
import com.dallevex.boardgame.network.GameConnection;
import com.dallevex.boardgame.network.GameRoomModule;
import com.dallevex.boardgame.network.GameRouteAdapter;
import com.dallevex.boardgame.ui.game.VideoGuideActivity;
import com.dallevex.boardgame.ui.game.scoring.GameRoom10Activity;
import com.dallevex.boardgame.ui.game.scoring.GameRoom6Activity;
import com.dallevex.boardgame.ui.login.LoginActivity;
import com.dallevex.boardgame.ui.login.UserSettingsActivity;
import com.dallevex.boardgame.ui.login.WeiboShareActivity;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.ui.main.banner.BannerPagerAdapter;
import com.dallevex.boardgame.ui.web.WebActivity;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.social.PlatformType;
import com.dallevex.social.ShareCallback;
import com.dallevex.social.SocialEngine;
import com.dallevex.social.loginshare.wechat.WXEntryActivity;
import com.jy.base.BaseApp;
import com.netease.pomelo.PomeloCallback;
import com.netease.pomelo.SocketPomeloClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's jobs, each from MainActivity (or StarActivity for the room link) with a signed-in
 * player. The room screens' part (ready, leaving) is played here through GameRoomModule.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each user-check outcome as "checked <roomId>" or "failed <message>". relaunch clears it
     * before building the activity, so index 0 is always the check of the latest launch.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the one live MainActivity; relaunch and tearDown destroy it before anything else is
     * built or torn down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Second player's socket, set by otherEnters or the sign-out test; tearDown disconnects it
     * only when set.
     */
    private SocketPomeloClient other;

    @Before
    public void setUp() throws Exception {
        // Also reset here, because some steps call performClick directly instead of going through
        // tap.
        forgetLastClick();
        assertTrue(TestUtil.waitFor(() -> BaseApp.getInstance().getCore().isComplete())); // the app has started
        // The permissions are granted up front, so no permission dialog gets in the way of
        // ordinary tests; the voice test denies RECORD_AUDIO again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the two user-check callbacks record anything; connect and reconnect are ignored.
        BaseApp.getInstance().getCore().getModule(ConnectionModule.class).addConnectionListener(new ConnectionListener() {
            public void onConnected() {
            }

            public void onReconnected() {
            }

            public void onUserChecked(boolean reconnect, boolean error, ResultCheckUser result) {
                // For a player left in a game this is that game's room, as
                // droppedPlayerIsOfferedToReenterTheGame checks.
                events.add("checked " + result.roomId);
            }

            public void onCheckUserFailed(String message) {
                events.add("failed " + message);
            }
        });
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.disconnect();
        }
        if (controller != null) {
            // Walks the activity down through pause, stop and destroy in order before the shared
            // connection below is closed.
            controller.pause().stop().destroy();
        }
        // The connection is a singleton that lives past a test, so it is closed here and each
        // test's launch connects again.
        GameConnection.getInstance().disconnect();
    }

    private static LoginRespone login(String account) throws Exception {
        // The account name doubles as the password.
        return TestUtil.login(account, account);
    }

    /** Signs the player in as LoginManager does, opens MainActivity and waits for the user check. */
    private void open(String account, boolean videoGuide) throws Exception {
        TestUtil.storeSession(login(account));
        // When true, the six-seat quick match shows the video guide before matching.
        PrefsHelper.setSystemVideoGuide(RuntimeEnvironment.getApplication(), videoGuide);
        relaunch(null);
    }

    private void relaunch(Intent intent) throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Dropping earlier starts means started() and getNextStartedActivity see only what this
        // launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        events.clear();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // The events list is the failure message, so a timeout shows what did arrive; a failed
        // check also ends the wait.
        assertTrue(events.toString(), TestUtil.waitFor(() -> events.size() > 0));
        // idle(0) runs tasks already due without moving the clock.
        idle(0);
    }

    private void idle(long ms) {
        // Runs every main-looper task due within ms, moving the looper's clock forward by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The app's double-click guard counts the wall clock in a static that outlives a test: a room
     * entry within a second of the last test's tap would be dropped.
     */
    private static void forgetLastClick() throws Exception {
        Field lastClick = UiUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so the target object is null.
        lastClick.setLong(null, 0);
    }

    /** Taps as a player does, a while after the last tap. */
    private void tap(android.view.View view) throws Exception {
        forgetLastClick();
        // 1100 ms is past the one-second window the guard uses, so the click is not dropped.
        idle(1100);
        view.performClick();
        // Runs what the click posted before the caller looks at dialogs or started activities.
        idle(0);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits out the matching dialog's delay and the server's reply for the next started activity. */
    private Intent started() throws Exception {
        // One-slot array because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        assertTrue(TestUtil.waitFor(() -> {
            // Each poll moves the clock 100 ms, so delayed tasks come due while waitFor repeats.
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // handed out once.
            idle(100);
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        }));
        return next[0];
    }

    private static ResultEnterRoom room(Intent intent) {
        // Room screens carry the enter-room result as a serializable under "result" in the
        // "bundle" extra.
        return (ResultEnterRoom) intent.getBundleExtra("bundle").getSerializable("result");
    }

    /** Another player on a socket of his own; returns the reply of his request. */
    private JSONObject otherRequests(String route, JSONObject msg) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        // Failure bodies also fill reply, so the wait ends on an error and the caller's checks of
        // its fields fail instead.
        other.request(route, msg, new PomeloCallback() {
            public void onSuccess(JSONObject body) {
                reply[0] = body;
            }

            public void onFailure(JSONObject body) {
                reply[0] = body;
            }
        });
        assertTrue(TestUtil.waitFor(() -> reply[0] != null));
        return reply[0];
    }

    private long otherEnters(String account) throws Exception {
        LoginRespone him = login(account);
        other = new SocketPomeloClient("127.0.0.1", Integer.getInteger("stub.game.port", 3014));
        other.open();
        assertTrue(TestUtil.waitFor(other::isConnected));
        long id = Long.parseLong(him.getUser().getId());
        // The entry reply is not checked; only the returned id is used by callers.
        otherRequests("connector.entryHandler.entry", GameRoomModule.RequestBuilder.forPlayer(id).withField("token", him.getMcboxKey()));
        return id;
    }

    /** Creates a 6-seat room from the home tab's dialog; returns the room screen's intent. */
    private Intent createRoom() throws Exception {
        tap(main.findViewById(R.id.create_room));
        // The first dialog button opens the seat choice; room_6 is then tapped through tap so the
        // click guard lets it through.
        dialog().findViewById(R.id.btn_create_room).performClick();
        tap(dialog().findViewById(R.id.room_6));
        return started();
    }

    /** Plays the room screen's part: ready and match (robots fill the seats), then the game's pushes. */
    private void playUntil(long roomId, final String until) throws Exception {
        GameRoomModule rooms = BaseApp.getInstance().getCore().getModule(GameRoomModule.class);
        final List<String> seen = new ArrayList<>();
        rooms.addListener(new GameRouteAdapter() {
            public void onGameStarted(com.dallevex.boardgame.api.entity.RouteResultCard r) {
                seen.add("started");
            }

            public void onGameEnd() {
                seen.add("ended");
            }
        });
        // Ready goes in before the match request, both for the signed-in player.
        rooms.ready(UserPrefs.getUserIdAsLong(), roomId);
        rooms.startMatch(roomId, 1);
        // The condition is tried in a second waitFor after the first times out, giving a full game
        // to its end twice the wait.
        assertTrue(seen.toString(), TestUtil.waitFor(() -> seen.contains(until)) || TestUtil.waitFor(() -> seen.contains(until)));
    }

    @Test
    public void quickMatchAfterTheVideoGuideOpensTheSixSeatRoom() throws Exception {
        // true makes the first six-seat tap open the video guide.
        open("quick", true);
        tap(main.findViewById(R.id.room_6_layout));
        Intent guide = started();
        assertEquals(VideoGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is started for a result, with request code 1.
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Activity video = Robolectric.buildActivity(VideoGuideActivity.class, guide).setup().get();
        // Backing out of the guide returns RESULT_FIRST_USER and clears the guide pref.
        video.onBackPressed();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(video).getResultCode());
        assertFalse(PrefsHelper.getSystemVideoGuide(main));
        // Separately built activities do not pass results to each other, so the guide's result is
        // handed to main by hand.
        shadowOf(main).receiveResult(guide, Activity.RESULT_FIRST_USER, null);

        assertTrue(dialog().isShowing()); // the matching dialog, then the room
        Intent room = started();
        assertEquals(GameRoom6Activity.class.getName(), room.getComponent().getClassName());
        // Six-seat rooms have roomType 1; the nine-seat test expects 2.
        assertEquals(1, room(room).roomType);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void matchTimerCountsAndCloseCancelsTheMatch() throws Exception {
        open("cancel", false);
        tap(main.findViewById(R.id.room_6_layout));
        Dialog matching = dialog();
        // One second on the looper clock shows as "00:01" in the matching dialog's timer.
        idle(1000);
        assertEquals("00:01", ((TextView) matching.findViewById(R.id.time)).getText().toString());
        matching.findViewById(R.id.close).performClick();
        assertFalse(matching.isShowing());
        // 3500 ms passes with no room started, so closing the dialog cancelled the match rather
        // than just hiding it.
        idle(3500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void nineSeatRoomShowsItsTipsUntilAGameIsFinished() throws Exception {
        open("nine", false);
        tap(main.findViewById(R.id.room_9_layout));
        // The nine-seat room stays locked, showing this tip, until the player has finished a game.
        assertEquals("完成一局游戏后才能进入9人房", ((TextView) dialog().findViewById(R.id.tip_message)).getText().toString());
        dialog().findViewById(R.id.tip_button).performClick();

        // Finishes one six-seat game, with robots filling the seats.
        playUntil(room(createRoom()).roomId, "ended");
        assertTrue(TestUtil.waitFor(() -> PrefsHelper.isGame9Enabled(main, false))); // fetched again at the game's end
        controller.pause().resume(); // back from the room
        tap(main.findViewById(R.id.room_9_layout));
        Intent room = started();
        assertEquals(GameRoom10Activity.class.getName(), room.getComponent().getClassName());
        assertEquals(2, room(room).roomType);
    }

    @Test
    public void roomCreatedIsFoundByNumber() throws Exception {
        open("owner", false);
        Intent created = createRoom();
        // Only the creator's room intent has isCreate set.
        assertTrue(created.getBooleanExtra("isCreate", false));
        ResultEnterRoom mine = room(created);
        // The creator owns the room.
        assertEquals(UserPrefs.getUserIdAsLong(), mine.ownerId);

        long him = otherEnters("finder");
        JSONObject found = otherRequests("connector.entryHandler.enterRoom", GameRoomModule.RequestBuilder.forPlayer(him)
                .withRoomId(mine.roomId).withRoomType(-1));
        // The room found by number holds both players, the owner and the finder.
        assertEquals(2, found.getJSONArray("players").length());

        // The second player creates his own six-seat room, whose number the first player types
        // into the dialog below.
        JSONObject his = otherRequests("connector.entryHandler.createRoom", GameRoomModule.RequestBuilder.forPlayer(him).withRoomType(1));
        controller.pause().resume(); // back from the room
        tap(main.findViewById(R.id.create_room));
        ((TextView) dialog().findViewById(R.id.room_id)).setText(String.valueOf(his.getLong("roomId")));
        // Entering by number goes through the same dialog as creating.
        tap(dialog().findViewById(R.id.btn_enter_room));
        ResultEnterRoom entered = room(started());
        assertEquals(his.getLong("roomId"), entered.roomId);
        // The entered room belongs to the second player, not the one who typed the number.
        assertEquals(him, entered.ownerId);
    }

    @Test
    public void unreadableRoomReplyLeavesTheHomeTabAsItWas() throws Exception {
        open("unread", false);
        tap(main.findViewById(R.id.create_room));
        dialog().findViewById(R.id.btn_create_room).performClick();
        forgetLastClick();
        idle(1100);
        dialog().findViewById(R.id.room_6).performClick(); // the server's reply waits for the looper
        GameRoomModule rooms = BaseApp.getInstance().getCore().getModule(GameRoomModule.class);
        // The module's pending callback is read from its private field before the real reply is
        // delivered.
        GameRoomModule.ResultCallback entered = ReflectionHelpers.getField(rooms, "callback");
        ReflectionHelpers.setField(rooms, "callback", null); // that reply is dropped: this one can't be read
        // null stands for the reply that can't be read; the home tab must start nothing.
        entered.onResult(null);
        idle(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void roomLinkEntersThatRoomAfterTheUserCheck() throws Exception {
        // The room exists before the linked player signs in.
        long him = otherEnters("linker");
        long roomId = otherRequests("connector.entryHandler.createRoom", GameRoomModule.RequestBuilder.forPlayer(him).withRoomType(1))
                .getLong("roomId");
        TestUtil.storeSession(login("linked"));
        // The room number travels in the link's room query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/share/share_1.html?room=" + roomId));
        Robolectric.buildActivity(StarActivity.class, link).setup();
        // Moves the clock 2.5 s so the work StarActivity posts has run before its started activity
        // is read.
        idle(2500);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // StarActivity passes the room id as a string extra.
        assertEquals(String.valueOf(roomId), start.getStringExtra("extra_string_room_id"));
        // MainActivity is built from that intent and enters the room only after its user check.
        relaunch(start);
        assertEquals(roomId, room(started()).roomId);
    }

    @Test
    public void droppedPlayerIsOfferedToReenterTheGame() throws Exception {
        open("dropper", false);
        long roomId = room(createRoom()).roomId;
        // Stopping at "started" leaves the player inside a running game.
        playUntil(roomId, "started");
        relaunch(null); // the app went away mid-game, its connection closed, and it starts again
        // On launch the user check reports the room of the unfinished game.
        assertEquals("checked " + roomId, events.get(0));
        // The tip's button takes the player back into that game.
        tap(dialog().findViewById(R.id.tip_button));
        Intent room = started();
        assertEquals(GameRoom6Activity.class.getName(), room.getComponent().getClassName());
        // The room screen is told this is a re-entry, not a new room.
        assertTrue(room.getBooleanExtra("is_re_enter_room", false));
    }

    @Test
    public void rulesAndQaOpenTheirPages() throws Exception {
        open("reader", false);
        tap(main.findViewById(R.id.guide_game));
        Intent rules = started();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        // Both pages load from the same host, at fixed article paths.
        assertEquals("http://127.0.0.1/article/app/25.html", rules.getStringExtra("extra_string_url"));
        tap(main.findViewById(R.id.click_qa));
        assertEquals("http://127.0.0.1/article/app/4.html", started().getStringExtra("extra_string_url"));
    }

    @Test
    public void tellAFriendSharesTheHomePicture() throws Exception {
        open("teller", false);
        final List<PlatformType> shared = new ArrayList<>();
        // Events and results both record the platform, so either kind of callback ends the wait.
        SocialEngine.addListener(new ShareCallback() {
            public void onShareEvent(PlatformType type, int code, Object extra, Object userData) {
                shared.add(type);
            }

            public void onShareError(PlatformType type, int code, int errCode, String errMsg) {
            }

            public void onShareResult(PlatformType type, int code) {
                shared.add(type);
            }
        });
        tap(main.findViewById(R.id.tell_friend));
        Dialog sheet = dialog();
        sheet.findViewById(R.id.img_share_qq).performClick();
        // Polls while moving the clock 100 ms at a time, so posted share work gets to run.
        assertTrue(shared.toString(), TestUtil.waitFor(() -> {
            idle(100);
            return shared.contains(PlatformType.QQ);
        }));
        // Choosing a platform dismisses the share sheet.
        assertFalse(sheet.isShowing());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Adding this package to the shadow package manager makes the app present for the share
        // below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        tap(main.findViewById(R.id.tell_friend));
        dialog().findViewById(R.id.img_share_wx).performClick();
        Intent answer = started().putExtra("wx_errCode", -3); // WeChat could not send it
        // WXEntryActivity built with that answer shows the failure toast checked next.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertEquals("分享到微信失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host's own scaling hands back an unscaled immutable bitmap itself
    public void aPictureSharedUnscaledStaysTheSharers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher icon is decoded as the sharer's own bitmap.
        Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        SocialEngine.shareToWeibo(activity, picture, "", "share_home_page");
        // The share must not recycle a bitmap the caller still owns.
        assertFalse(picture.isRecycled());
    }

    @Test
    public void weiboSharePageSharesOnceThoughRotated() throws Exception {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // The package is added before the home tab opens, so the Weibo option starts its share
        // page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        open("rotator", false);
        tap(main.findViewById(R.id.tell_friend));
        dialog().findViewById(R.id.img_share_wb).performClick();
        Intent page = started();
        assertEquals(WeiboShareActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<WeiboShareActivity> share = Robolectric.buildActivity(WeiboShareActivity.class, page).setup();
        // The default 2 makes a missing extra fail the check.
        assertEquals(0, started().getIntExtra("wb_errCode", 2)); // Weibo's answer
        share.recreate(); // its bitmap is recycled now: sharing it again would crash on a device
        // No second share starts after the page is recreated.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signOutFromSettingsAndWhenSignedInElsewhere() throws Exception {
        open("leaver", false);
        // Settings is reached from the home tab, so its intent is the one MainActivity starts.
        tap(main.findViewById(R.id.click_settings));
        Intent settings = started();
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class, settings).setup().get();
        activity.clickLogout(null);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Sign-out clears the stored login.
        assertFalse(UserPrefs.isLogin());

        open("leaver", false); // signed in again, then the same player enters from another device
        // A fresh login gives a new key for the same account.
        LoginRespone again = login("leaver");
        other = new SocketPomeloClient("127.0.0.1", Integer.getInteger("stub.game.port", 3014));
        other.open();
        assertTrue(TestUtil.waitFor(other::isConnected));
        // Entering with the signed-in player's own id from a second socket signs the first session
        // out.
        otherRequests("connector.entryHandler.entry", GameRoomModule.RequestBuilder.forPlayer(UserPrefs.getUserIdAsLong())
                .withField("token", again.getMcboxKey()));
        // The signed-out app goes to sign-in and clears its login.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(UserPrefs.isLogin());
    }

    @Test
    public void expiredSessionGoesToSignIn() throws Exception {
        open("expired", false);
        // The stored key is replaced with one the server does not accept, so the next user check
        // fails.
        UserPrefs.setMcboxKey("expired-key");
        relaunch(null);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void voicePermissionAskedFirstThenSentToSettings() throws Exception {
        // Overrides setUp's grant for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        open("mute", false);
        tap(dialog().findViewById(R.id.tip_button)); // dialog_permission the first time
        // The first tap asks for the microphone permission in the app.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        // A second launch with the permission still denied shows a different tip, whose button
        // leads to settings instead.
        relaunch(null);
        assertTrue(((TextView) dialog().findViewById(R.id.tip_message)).getText().toString().endsWith("游戏需要开启麦克风权限"));
        tap(dialog().findViewById(R.id.tip_button));
        // The app opens its own details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
    }

    @Test
    public void bannerWrapPagesOpenTheAdsTheyShow() throws Exception {
        open("ads", false);
        ViewPager banner = main.findViewById(R.id.top_flipper);
        assertTrue(TestUtil.waitFor(() -> banner.getAdapter().getCount() == 5)); // 3 ads, the last one first and the first one last
        BannerPagerAdapter ads = (BannerPagerAdapter) banner.getAdapter();
        // With three ads, pages 0 to 4 hold ad 3, ad 1, ad 2, ad 3 and ad 1; so page 0 copies the
        // last ad and page 4 the first.
        assertEquals(ads.getAdInfo(3).linkUrl, ads.getAdInfo(0).linkUrl);
        assertEquals(ads.getAdInfo(1).linkUrl, ads.getAdInfo(4).linkUrl);

        // The page views now shown are saved, to check that none survive the reload.
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            shown.add(banner.getChildAt(i));
        }
        // Two blank ads replace the three loaded ones.
        ads.setAds(Arrays.asList(new AdInfo(), new AdInfo())); // the list loaded again: new pages show
        idle(0);
        assertTrue(banner.getChildCount() > 0);
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Every page after the reload is a new view.
            assertFalse(shown.contains(banner.getChildAt(i)));
        }

        banner.removeOnPageChangeListener(ads); // held on the last page, a swipe forward goes to the first
        banner.setCurrentItem(3, false);
        // A 100 px drag to the left, from x 200 to x 100 within 10 ms, is a forward swipe.
        banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        banner.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 10, 0));
        assertEquals(0, banner.getCurrentItem());
    }
}
