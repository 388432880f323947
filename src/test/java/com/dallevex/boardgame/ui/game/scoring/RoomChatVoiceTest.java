/*
 * Tests voice, in-room chat, the player menu and the first-game guide in the six-seat room screen
 * under Robolectric. Most tests call twoInRoom (or, when the signed-in id is needed, signIn plus
 * twoInRoomAfterSignIn) to fill the shared fields a, b and room, so those helpers must run before
 * the fields are read. A test then drives the screen with touches and clicks, or makes requests
 * through the second client, and polls with await until the server's pushes show up in views, in
 * the second client's pushes, or in an RtcEngine handler.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.util.PrefsHelper;
import com.dallevex.voice.VoiceModule;
import com.jy.base.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 14 (voice), 15 (danmaku chat), 16 (player menu) and 24 (the first game's guide). */
@RunWith(RobolectricTestRunner.class)
public class RoomChatVoiceTest extends RoomTestBase {

    private GameRoom6Activity a;
    private Other b;
    private ResultEnterRoom room;

    /**
     * The creator's seat is filled first; the second client then joins, named from the first with
     * "b" appended, e.g. "voice" gives "voiceb". The wait on seat 2 keeps every test from starting
     * before the second player is on the screen.
     */
    private void twoInRoom(String name) throws Exception {
        signIn(name);
        room = createRoom(1);
        a = open(GameRoom6Activity.class, "result", room, true);
        b = new Other(name + "b");
        b.request("connector.entryHandler.enterRoom", new JSONObject().put("roomId", room.roomId).put("roomType", -1));
        await("b in", () -> a.players.get(2) != null);
    }

    /**
     * A one-pointer event at (1, 1) with zero times, enough for views that only read the action.
     */
    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 1, 1, 0);
    }

    @Test
    public void holdingTheMicUnmutesInTheChannelAndOthersTalkingShows() throws Exception {
        twoInRoom("voice");
        final List<String> heard = new CopyOnWriteArrayList<>();
        // A second engine created in the test joins the room's channel (named by the room id)
        // under uid 7, so its handler records what the app's own engine does in that channel.
        RtcEngine.create(null, "id", new IRtcEngineEventHandler() {
            public void onUserJoined(int uid, int elapsed) {
                heard.add("joined " + uid);
            }

            public void onUserMuteAudio(int uid, boolean muted) {
                heard.add((muted ? "muted " : "unmuted ") + uid);
            }
        }).joinChannel(null, String.valueOf(room.roomId), null, 7);
        // The uid the test expects the app to join with: the room id shifted left four bits with
        // the low bit set, e.g. roomId 5 gives 80 | 1 = 81; the cast keeps the low 32 bits.
        final int app = (int) ((room.roomId << 4) | 1);
        await("the app in the voice channel", () -> heard.contains("joined " + app));

        // Pushes with these names are collected in b.pushes, which the awaits below check.
        b.listen("onPlayerVoicing", "onPlayerVoiced");
        View mic = a.findViewById(R.id.game_voice_btn);
        // Pressing the mic has to unmute the app in the channel and tell the other player;
        // releasing it mutes and tells them again.
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        await("talking", () -> heard.contains("unmuted " + app) && b.pushes.contains("onPlayerVoicing"));
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        await("quiet", () -> heard.contains("muted " + app) && b.pushes.contains("onPlayerVoiced"));

        // Seat 2's voice icon follows the second player's voicing and voiced requests.
        final View mark = a.seatViews.get(2).voiceIcon;
        b.request("chat.chatHandler.voicing", new JSONObject().put("roomId", room.roomId));
        await("b's talking mark", () -> mark.getVisibility() == View.VISIBLE);
        b.request("chat.chatHandler.voiced", new JSONObject().put("roomId", room.roomId));
        await("b's mark gone", () -> mark.getVisibility() != View.VISIBLE);
    }

    @Test
    public void overlappingRoomScreensEachStopTheHeadsetListening() {
        // No assertions: the test passes when two enables followed by two disables, overlapping as
        // successive room screens do, throw nothing.
        VoiceModule voice = BaseApp.getInstance().getCore().getModule(VoiceModule.class);
        voice.listenHeadsetPlug(true); // the next room screen starts before the last one is destroyed
        voice.listenHeadsetPlug(true);
        voice.listenHeadsetPlug(false);
        voice.listenHeadsetPlug(false);
    }

    @SuppressWarnings("unchecked")
    private static int danmakus(View view) throws Exception {
        // Counts the lines held in DanmakuView's private items list by reflection, so it depends
        // on that field's name.
        Field items = master.flame.danmaku.ui.widget.DanmakuView.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((List<Object>) items.get(view)).size();
    }

    /**
     * Depth-first search that checks children from last to first, so the first visible match is
     * the one drawn on top; returns null when none is found.
     */
    private static View child(View v, Class<?> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = child(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chatLinesGoOutAndArriveOnTheDanmakuView() throws Exception {
        twoInRoom("chat");
        final View danmaku = a.findViewById(R.id.danmaku);
        View voiceView = a.findViewById(R.id.voice_view);
        // The text-chat button is taken as the last child of the voice bar.
        View textButton = ((ViewGroup) voiceView).getChildAt(((ViewGroup) voiceView).getChildCount() - 1);

        textButton.performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Sending with an empty field must show the toast text asserted below and leave the dialog
        // open; only after text is entered does send close it.
        input.findViewById(R.id.btn_send).performClick();
        assertEquals("啥都没写下，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edit)).setText("大家好");
        input.findViewById(R.id.btn_send).performClick();
        assertFalse(input.isShowing());
        // The count goes from one (this player's own line) to two once the second player's
        // sendChat arrives.
        await("my line on the danmaku view", () -> danmakus(danmaku) == 1);
        b.request("chat.chatHandler.sendChat", new JSONObject().put("content", "你好").put("roomId", room.roomId));
        await("b's line too", () -> danmakus(danmaku) == 2);
    }

    @Test
    public void playerMenuAddsAFriendAndReports() throws Exception {
        // Signing in here rather than in twoInRoom keeps the player id needed for the
        // friend-request check.
        final long me = signIn("menu");
        twoInRoomAfterSignIn();
        a.seatViews.get(2).performClick();
        a.playerMenuView.findViewById(R.id.btn_add_friend).performClick();
        // Polls the second client's apply list from sync time 0 until its JSON text holds this
        // player's id.
        await("b has my request", () -> b.request("relation.relationHandler.applyList", new JSONObject().put("lastSyncTime", 0))
                .toString().contains("\"userId\":" + me));

        a.seatViews.get(2).performClick();
        a.playerMenuView.findViewById(R.id.yhs_inform).performClick();
        final Dialog inform = ShadowDialog.getLatestDialog();
        ((CheckBox) inform.findViewById(R.id.cb_inform_2)).setChecked(true);
        ((EditText) inform.findViewById(R.id.inform_edit)).setText("骂人");
        inform.findViewById(R.id.inform_btn).performClick();
        await("reported", () -> !inform.isShowing());
    }

    private void twoInRoomAfterSignIn() throws Exception {
        room = createRoom(1);
        a = open(GameRoom6Activity.class, "result", room, true);
        b = new Other("menub");
        b.request("connector.entryHandler.enterRoom", new JSONObject().put("roomId", room.roomId).put("roomType", -1));
        await("b in", () -> a.players.get(2) != null);
    }

    @Test
    public void theGuideShowsInAFirstSixSeatGame() throws Exception {
        signIn("guide");
        // The guide flag for the six-seat type is already set right after sign-in, so the first
        // match will show the guide.
        assertTrue(PrefsHelper.getGameGuide(org.robolectric.RuntimeEnvironment.getApplication(), 1));
        room = createRoom(1);
        a = open(GameRoom6Activity.class, "result", room, true);
        a.findViewById(R.id.game_prepare_btn).performClick();
        a.findViewById(R.id.game_match_btn).performClick();
        final ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // Any non-empty TextView added directly to the content frame counts as the guide tip.
        await("a guide tip over the room", () -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                View v = content.getChildAt(i);
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    return true;
                }
            }
            return false;
        });
    }
}
