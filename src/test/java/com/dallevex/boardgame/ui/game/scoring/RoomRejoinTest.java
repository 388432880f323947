/*
 * Checks that a player who drops out during the story stage comes back into that stage. Two
 * players take part: this app's user, who plays through the room screen, and a second player b,
 * who plays on his own socket. b creates the room, and both get ready until b is the teller. The
 * screen is then destroyed and the connection dropped. The user is checked again and re-enters the
 * room through the server. The rebuilt screen must show the same stage, teller, seats and hand,
 * and the server must push onPlayerReconnected to b.
 */
package com.dallevex.boardgame.ui.game.scoring;

import android.view.View;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.RouteResultReEnterRoom;
import com.dallevex.boardgame.network.GameConnection;
import com.dallevex.boardgame.network.GameRoomModule;
import com.dallevex.boardgame.util.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 8, the room's side: a player who drops out mid-round comes back into the stage the game is in. */
@RunWith(RobolectricTestRunner.class)
public class RoomRejoinTest extends RoomTestBase {

    @Test
    public void aPlayerWhoLeftDuringTheStoryComesBackIntoIt() throws Exception {
        // A long phase time keeps the story stage from running out while the user is away;
        // RoomTestBase's tearDown puts the old value back.
        setServer("phaseMs", 20000L);
        final long me = signIn("rejoin");
        final Other b = new Other("rejoinb"); // seat 1: the first teller, who takes his time
        // The listener is registered before anything happens, so the later reconnect push to b is
        // recorded in b.pushes.
        b.listen("onPlayerReconnected");
        long roomId = b.request("connector.entryHandler.createRoom", new JSONObject().put("roomType", 1)).getLong("roomId");
        final Object[] got = new Object[1];
        rooms().enterRoom(roomId, -1, result -> got[0] = result);
        await("entered", () -> got[0] != null);
        // The "result" key makes the intent's is_re_enter_room extra false, as for a normal entry.
        YhsGameActivity a = open(GameRoom6Activity.class, "result", (java.io.Serializable) got[0], false);
        a.findViewById(R.id.game_prepare_btn).performClick();
        b.request("chat.chatHandler.ready", new JSONObject().put("roomId", roomId));
        b.request("chat.chatHandler.startMatch", new JSONObject().put("roomId", roomId).put("roomType", 1));
        final YhsGameActivity first = a;
        // Both parts are needed: teller is null until the stage begins, and the teller must be b.
        await("the story stage", () -> first.teller != null && first.teller.tellePlayerId == b.id);

        // Destroying the screen and then dropping the socket is how the user leaves mid-round.
        controller.pause().stop().destroy();
        GameConnection.getInstance().disconnect();
        // check() connects again, and the server's answer names the room the user still sits in.
        ResultCheckUser checked = check();
        assertEquals(roomId, checked.roomId);
        // got is cleared so that the wait below sees the re-enter reply and not the earlier entry
        // result.
        got[0] = null;
        rooms().reenterRoom(checked.roomId, new GameRoomModule.ReenterCallback() {
            public void onReenter(RouteResultReEnterRoom result) {
                got[0] = result;
            }
        });
        await("reentered", () -> got[0] != null);
        // The server reports stage 1, the stage the test waited for before leaving.
        assertEquals(1, ((RouteResultReEnterRoom) got[0]).baseData.currGameStage);

        // The "result_re_enter_room" key makes is_re_enter_room true, so the screen is built from
        // the re-enter data.
        final YhsGameActivity back = open(GameRoom6Activity.class, "result_re_enter_room", (java.io.Serializable) got[0], false);
        // The countdown text is empty until the stage's countdown arrives after re-entry.
        await("confirmed: the server tells the others and sends the stage's countdown", () -> b.pushes.contains("onPlayerReconnected")
                && ((TextView) back.findViewById(R.id.count_down_txt)).getText().length() > 0);
        assertEquals(Constant.GameState.PLAYING, back.gameState);
        assertEquals(b.id, back.teller.tellePlayerId);
        assertEquals(me, back.selfPlayer.playerId);
        // The rebuilt screen has six seats and a six-card hand, the same as before the user left.
        assertEquals(6, back.players.size());
        assertEquals("请等待说书人提交卡牌", back.bulletinText.getText().toString());
        assertEquals(View.VISIBLE, back.cardList.getVisibility());
        assertEquals(6, back.cards.size());
    }
}
