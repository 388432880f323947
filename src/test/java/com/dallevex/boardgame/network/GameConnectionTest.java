/*
 * Drives the game connection, the room module and the friend module end to end against the server
 * started for the test run. Accounts are signed in through TestUtil, and every callback is
 * recorded as a string in the shared events list. The helpers run in a fixed order: login stores a
 * session, connect opens the connection and checks the user, and await advances the main looper
 * until a named event appears. The field last holds the latest result object for assertions.
 * tearDown closes the connection after each test, so the next test starts with a fresh connect.
 */
package com.dallevex.boardgame.network;

import android.os.Looper;

import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.api.entity.RoleChangeResult;
import com.dallevex.boardgame.api.entity.RouteResultCard;
import com.dallevex.boardgame.api.entity.RouteResultCountDown;
import com.dallevex.boardgame.api.entity.RouteResultGameOver;
import com.dallevex.boardgame.api.entity.RouteResultPlayer;
import com.dallevex.boardgame.api.entity.RouteResultPlayerIn;
import com.dallevex.boardgame.api.entity.RouteResultPlyaerVoted;
import com.dallevex.boardgame.api.entity.RouteResultPublicMsg;
import com.dallevex.boardgame.api.entity.RouteResultReEnterRoom;
import com.dallevex.boardgame.api.entity.RouteResultRoundOver;
import com.dallevex.boardgame.api.entity.RouteResultTeller;
import com.dallevex.boardgame.api.entity.RouteResultTellerVoiceEnd;
import com.dallevex.boardgame.api.entity.MsgEntity;
import com.dallevex.boardgame.api.entity.contact.ApplyFriendListResult;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.api.entity.contact.FriendListResult;
import com.dallevex.boardgame.api.entity.contact.SearchListResult;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameConnectionTest {
    /**
     * Each callback the tests watch appends a name here, often with an id or message. await and
     * the order check read this list, and the friend test clears it when it switches accounts.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A one-slot holder, final so the anonymous callbacks can write to it, for the latest result
     * object a callback delivered. Each await is followed by a cast of it to the type that
     * callback passes.
     */
    private final Object[] last = new Object[1];

    @After
    public void tearDown() {
        // GameConnection is a singleton shared across tests, so closing it here keeps one test's
        // socket and signed-in user from carrying into the next test.
        GameConnection.getInstance().disconnect();
    }

    /** Signs in through UserApi and stores the session as LoginManager does; returns the user id. */
    private long login(String tokenId) throws Exception {
        // The nickname is "nick" plus the token id, which the friend test's search for "nickfa"
        // relies on. The user id is read back from UserPrefs after storeSession has written it.
        TestUtil.storeSession(TestUtil.login(tokenId, "nick" + tokenId));
        return UserPrefs.getUserIdAsLong();
    }

    /**
     * Modules come from the app's core, so every call here shares the same instances that the
     * screens use.
     */
    private <T extends com.jy.base.module.BaseModule> T module(Class<T> c) {
        return BaseApp.getInstance().getCore().getModule(c);
    }

    /** Waits (advancing the paused clock, for the delayed onPlayerIn) until the event is seen. */
    private void await(final String event) throws Exception {
        // Runs up to three rounds of waitFor, each up to 500 polls that advance the clock by 20
        // ms. This gives delayed events such as onPlayerIn their time. The loop stops as soon as
        // the event is in the list.
        for (int i = 0; i < 3 && !events.contains(event); i++) {
            TestUtil.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return events.contains(event);
            });
        }
        // On failure, the message carries the whole event list, to show what did arrive instead.
        assertTrue(event + " in " + events, events.contains(event));
    }

    private void connect(String tokenId) throws Exception {
        ConnectionModule connection = module(ConnectionModule.class);
        connection.addConnectionListener(new ConnectionListener() {
            public void onConnected() {
                events.add("connected");
            }

            public void onReconnected() {
                events.add("reconnected");
            }

            public void onUserChecked(boolean reconnect, boolean error, ResultCheckUser result) {
                events.add("checked " + result.roomId);
            }

            public void onCheckUserFailed(String message) {
                events.add("failed " + message);
            }
        });
        // The real key is saved and then replaced by a bad one. The first check must therefore
        // fail with the expected message while the connection itself still opens. Restoring the
        // key and checking again must then pass.
        String key = UserPrefs.getMcboxKey();
        UserPrefs.setMcboxKey("bad-" + tokenId);
        connection.connectAndCheck(null, module(GameRoomModule.class));
        await("failed 登录已失效，请重新登录");
        assertTrue(events.contains("connected") && GameConnection.getInstance().isConnected());
        UserPrefs.setMcboxKey(key);
        connection.checkUser(module(GameRoomModule.class));
        // The check is expected to report room id 0 for this user, who has not entered a room yet.
        await("checked 0");
    }

    /**
     * Builds a room callback that stores its result in last and logs the given name, so
     * await(name) pairs with a cast of last[0].
     */
    private GameRoomModule.ResultCallback result(final String name) {
        return new GameRoomModule.ResultCallback() {
            public void onResult(ResultCodeMsg result) {
                last[0] = result;
                events.add(name);
            }
        };
    }

    @Test
    public void roomsAndAWholeGameReachTheScreensHandlers() throws Exception {
        long me = login("room");
        connect("room");
        GameRoomModule rooms = module(GameRoomModule.class);

        // createRoom with 1 must return a room owned by this user, with the user as its first
        // player. Entering it again must return the same room id.
        rooms.createRoom(1, result("created"));
        await("created");
        ResultEnterRoom room = (ResultEnterRoom) last[0];
        assertEquals(me, room.ownerId);
        assertEquals(me, room.players.get(0).playerId);
        rooms.enterRoom(room.roomId, -1, result("entered"));
        await("entered");
        assertEquals(room.roomId, ((ResultEnterRoom) last[0]).roomId);
        // An unknown room id is answered with retCode 404 rather than a ResultEnterRoom, so
        // last[0] is read only as a ResultCodeMsg.
        rooms.enterRoom(99999, -1, result("missing"));
        await("missing");
        assertEquals(404, ((ResultCodeMsg) last[0]).retCode);

        // A second room is created for the game. Recorder is added before any room action so that
        // no route message is missed.
        rooms.createRoom(1, result("created again"));
        await("created again");
        final long roomId = ((ResultEnterRoom) last[0]).roomId;
        rooms.addListener(new Recorder());
        rooms.ready(me, roomId);
        rooms.sendChat(me, roomId, "hi");
        // startMatch with 1 starts the game, which then runs on without further calls. The test
        // first waits only for onGameStarted.
        rooms.startMatch(roomId, 1);
        await("onGameStarted");
        // Reentering mid-game must return base data for this room with six players and six cards.
        // Confirming the reentry lets the game run on to onGameEnd.
        rooms.reenterRoom(roomId, new GameRoomModule.ReenterCallback() {
            public void onReenter(RouteResultReEnterRoom result) {
                last[0] = result;
                events.add("reentered");
            }
        });
        await("reentered");
        RouteResultReEnterRoom.BaseData data = ((RouteResultReEnterRoom) last[0]).baseData;
        assertEquals(roomId, data.roomId);
        assertEquals(6, data.players.size());
        assertEquals(6, data.cards.size());
        rooms.confirmReenterRoom(roomId);
        await("onGameEnd");

        // These handlers are checked only for presence, because their place in the stream is not
        // fixed relative to the round.
        for (String e : Arrays.asList("onReadyResult", "onMatchResult", "onChatResult", "onPlayerIn", "onPlayerReady", "onCountDown",
                "onRoleChanged", "onRandomDiscard", "onListenerDiscard", "onPlayerVoted", "onPublicScreenMsg", "onChat", "onSysDanmuMsg")) {
            assertTrue(e + " in " + events, events.contains(e));
        }
        // one round in the order the screen expects it, the game's end last
        List<String> round = Arrays.asList("onRoundStarted", "onTellerStart", "onTellerVoiceEnd", "onListenerDiscardStarted", "onListenerDiscardEnd",
                "onListenerVoting", "onListenerVoted", "onRoundOver", "onRoundEnd", "onGameOver", "onGameEnd");
        // Each expected event is searched for from the index of the previous one onward. A miss
        // gives indexOf -1, so next becomes at - 1 and the assertion fails. For example,
        // onGameStarted at 5 with onRoundStarted 3 entries later gives next 8. Because next must
        // be strictly greater than at, one event can't match two entries of the list.
        int at = events.indexOf("onGameStarted");
        for (String e : round) {
            int next = events.subList(at, events.size()).indexOf(e) + at;
            assertTrue(e + " after " + at + " in " + events, next > at);
            at = next;
        }
    }

    @Test
    public void friendRequestAcceptListSearchAndDelete() throws Exception {
        // Both accounts are signed in first so that both exist. The session left stored is fb's,
        // so fb is the one who searches and sends requests.
        final long a = login("fa");
        final long b = login("fb");
        connect("fb");
        FriendManager friends = new FriendManager(new Friends());
        friends.searchUsers("nickfa", 0);
        await("found " + a);
        friends.sendFriendRequest(a);
        await("requested " + a);
        // A request to oneself must go to onApplyFailed, carrying the server's error message.
        friends.sendFriendRequest(b);
        await("error 不能添加自己");
        friends.loadRecommendFriends();
        await("recommended");

        // Switches to fa: close the connection, store fa's session, drop earlier events and
        // connect again, so the apply list is read as fa.
        GameConnection.getInstance().disconnect();
        login("fa");
        events.clear();
        connect("fa");
        friends.loadApplyList();
        await("applied " + b);
        // last[0] holds the first entry of the apply list, set by onApplyListLoaded. Its
        // relationId is passed back to accept that request.
        friends.addFriend((ContactInfo) last[0], ((ContactInfo) last[0]).relationId, 1);
        await("added " + b);
        friends.loadFriends();
        // The friend list is logged as a bracketed list of ids. The string matches exactly when b
        // is the only friend, and "friends []" when none are left.
        await("friends [" + b + "]");
        friends.deleteFriend(b);
        await("deleted " + b);
        friends.loadFriends();
        await("friends []");
    }

    /**
     * Maps FriendListener callbacks to event strings. Only the first search result and the first
     * apply-list entry are read, so each list needs at least one entry or get(0) throws.
     */
    private class Friends extends FriendManager.FriendListener {
        public void onSearchResult(SearchListResult result) {
            events.add("found " + result.users.get(0).userId);
        }

        public void onApplySent(long userId) {
            events.add("requested " + userId);
        }

        public void onApplyFailed(int errNo, String errMsg) {
            events.add("error " + errMsg);
        }

        public void onContactsLoaded(Api.ApiListResult<ContactInfo> result) {
            events.add("recommended");
        }

        public void onApplyListLoaded(ApplyFriendListResult result) {
            last[0] = result.list.get(0);
            events.add("applied " + result.list.get(0).userId);
        }

        public void onFriendAdded(ContactInfo info) {
            events.add("added " + info.userId);
        }

        public void onFriendsLoaded(FriendListResult result) {
            List<Long> ids = new ArrayList<>();
            for (ContactInfo c : result.friends) {
                ids.add(c.userId);
            }
            events.add("friends " + ids);
        }

        public void onFriendDeleted(long userId) {
            events.add("deleted " + userId);
        }

        public boolean isAttached() {
            return true;
        }
    }

    /** Records the handlers the room screen implements, by name. */
    private class Recorder extends GameRouteAdapter {
        public void onPlayerIn(RouteResultPlayerIn r) { events.add("onPlayerIn"); }
        public void onPlayerOut(RouteResultPlayer r) { events.add("onPlayerOut"); }
        public void onPlayerReady(RouteResultPlayer r) { events.add("onPlayerReady"); }
        public void onReadyResult(ResultCodeMsg r) { events.add("onReadyResult"); }
        public void onMatchResult(ResultCodeMsg r) { events.add("onMatchResult"); }
        public void onGameStarted(RouteResultCard r) { events.add("onGameStarted"); }
        public void onRoundStarted(RouteResultTeller r) { events.add("onRoundStarted"); }
        public void onTellerStart(RouteResultTeller r) { events.add("onTellerStart"); }
        public void onTellerVoiceEnd(RouteResultTellerVoiceEnd r) { events.add("onTellerVoiceEnd"); }
        public void onListenerDiscardStarted() { events.add("onListenerDiscardStarted"); }
        public void onListenerDiscard(RouteResultPlayer r) { events.add("onListenerDiscard"); }
        public void onListenerDiscardEnd() { events.add("onListenerDiscardEnd"); }
        public void onListenerVoting(RouteResultCard r) { events.add("onListenerVoting"); }
        public void onPlayerVoted(RouteResultPlyaerVoted r) { events.add("onPlayerVoted"); }
        public void onListenerVoted() { events.add("onListenerVoted"); }
        public void onRoundOver(RouteResultRoundOver r) { events.add("onRoundOver"); }
        public void onPublicScreenMsg(RouteResultPublicMsg r) { events.add("onPublicScreenMsg"); }
        public void onRoundEnd() { events.add("onRoundEnd"); }
        public void onGameOver(RouteResultGameOver r) { events.add("onGameOver"); }
        public void onGameEnd() { events.add("onGameEnd"); }
        public void onCountDown(RouteResultCountDown r) { events.add("onCountDown"); }
        public void onRoleChanged(RoleChangeResult r) { events.add("onRoleChanged"); }
        public void onRandomDiscard(com.dallevex.boardgame.api.entity.RouteResultRandomDiscard r) { events.add("onRandomDiscard"); }
        public void onChat(MsgEntity r) { events.add("onChat"); }
        public void onChatResult(ResultCodeMsg r) { events.add("onChatResult"); }
        public void onSysDanmuMsg(MsgEntity r) { events.add("onSysDanmuMsg"); }
    }
}
