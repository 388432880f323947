/*
 * Walks the six-seat room lobby in one test: seating and ready marks, a second client joining,
 * kicking and rejoining, handing ownership over and back, the settings dialog's volume, rules and
 * invite share, matching until six players sit, and leaving. Steps depend on one another, since
 * kicking and transferring ownership need this player to own the room and matching needs ownership
 * back. Shares collects share callbacks into a list the test polls.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.social.PlatformType;
import com.dallevex.social.ShareCallback;
import com.dallevex.social.SocialEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: the room lobby. */
@RunWith(RobolectricTestRunner.class)
public class RoomLobbyTest extends RoomTestBase {

    @Test
    public void seatsReadyKickOwnerSettingsMatchAndLeave() throws Exception {
        final long me = signIn("lobby");
        ResultEnterRoom room = createRoom(1);
        final GameRoom6Activity a = open(GameRoom6Activity.class, "result", room, true);
        // The room's creator sits in seat 1.
        assertEquals(me, a.players.get(1).playerId);

        a.findViewById(R.id.game_prepare_btn).performClick();
        await("my ready mark", () -> a.seatViews.get(1).actionStatusIcon.getVisibility() == View.VISIBLE);

        final Other b = new Other("lobbyb");
        b.listen("onPlayerKicked", "onPlayerOut");
        JSONObject byNumber = new JSONObject().put("roomId", room.roomId).put("roomType", -1);
        b.request("connector.entryHandler.enterRoom", byNumber);
        await("b comes", () -> a.players.get(2) != null && a.players.get(2).playerId == b.id);
        // A player who has joined but isn't ready shows no ready mark.
        assertEquals(View.INVISIBLE, a.seatViews.get(2).actionStatusIcon.getVisibility());
        b.request("chat.chatHandler.ready", new JSONObject().put("roomId", room.roomId));
        await("b's ready mark", () -> a.seatViews.get(2).actionStatusIcon.getVisibility() == View.VISIBLE);

        // the owner's menu on b's seat: kick
        a.seatViews.get(2).performClick();
        a.playerMenuView.findViewById(R.id.kick_out_btn).performClick();
        await("b goes", () -> a.players.get(2) == null && b.pushes.contains("onPlayerKicked"));

        // Rejoins with the same request body used before the kick.
        b.request("connector.entryHandler.enterRoom", byNumber);
        await("b back", () -> a.players.get(2) != null);
        a.seatViews.get(2).performClick();
        a.playerMenuView.findViewById(R.id.change_owner_btn).performClick();
        await("b owns", () -> a.ownerId == b.id && a.seatViews.get(2).statusIcon.getVisibility() == View.VISIBLE);
        a.seatViews.get(2).performClick();
        // Once ownership has moved, this player's menu on that seat no longer offers a kick.
        assertEquals(View.GONE, a.playerMenuView.findViewById(R.id.kick_out_btn).getVisibility());
        // Closes the open player menu before ownership is handed back.
        a.onBackPressed();
        b.request("chat.chatHandler.ownerChange", new JSONObject().put("roomId", room.roomId).put("objId", me));
        await("owner again, match offered", () -> a.ownerId == me && a.findViewById(R.id.game_match_btn).getVisibility() == View.VISIBLE);

        // settings: volume, rules, invite
        a.findViewById(R.id.game_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SeekBar) settings.findViewById(R.id.sound_effect_seekbar)).setProgress(30);
        // A seek bar progress of 30 must give a sound-effect volume of 0.3.
        assertEquals(0.3f, a.soundEffect.getVolume(), 0.001);
        settings.findViewById(R.id.game_rule).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules != settings && rules.isShowing());
        final List<Object> shared = new CopyOnWriteArrayList<>();
        SocialEngine.addListener(new Shares(shared));
        settings.findViewById(R.id.invite_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share_qq).performClick();
        await("shared to QQ", () -> shared.contains(PlatformType.QQ));

        a.findViewById(R.id.game_match_btn).performClick();
        await("match fills the room", () -> a.players.size() == 6);

        a.findViewById(R.id.game_back).performClick();
        await("left", () -> a.isFinishing() && b.pushes.contains("onPlayerOut"));
    }

    /**
     * Share events add the platform, so the await can match it; errors add text starting with
     * "error", which never equals a platform, so a failed share leaves the wait unmet.
     */
    static class Shares implements ShareCallback {
        final List<Object> got;

        Shares(List<Object> got) {
            this.got = got;
        }

        /**
         * Results are ignored; only events and errors are recorded.
         */
        public void onShareResult(PlatformType type, int code) {
        }

        public void onShareEvent(PlatformType platform, int eventType, Object param1, Object param2) {
            got.add(platform);
        }

        public void onShareError(PlatformType type, int platformCode, int errorCode, String errorMsg) {
            got.add("error " + errorMsg);
        }
    }
}
