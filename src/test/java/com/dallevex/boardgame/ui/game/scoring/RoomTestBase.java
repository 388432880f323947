package com.dallevex.boardgame.ui.game.scoring;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.dallevex.boardgame.api.entity.ResultEnterRoom;
import com.dallevex.boardgame.network.ConnectionListener;
import com.dallevex.boardgame.network.ConnectionModule;
import com.dallevex.boardgame.network.GameConnection;
import com.dallevex.boardgame.network.GameRoomModule;
import com.dallevex.boardgame.ui.login.loginentity.LoginRespone;
import com.dallevex.boardgame.util.UserPrefs;
import com.jy.base.BaseApp;
import com.netease.pomelo.DataEvent;
import com.netease.pomelo.PomeloCallback;
import com.netease.pomelo.PomeloListener;
import com.netease.pomelo.SocketPomeloClient;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a player in, connects him to the stand-in game server and opens a room screen with the
 * extras HomeFragment passes; Other is a second player on his own socket.
 */
public abstract class RoomTestBase {
    protected ActivityController<? extends YhsGameActivity> controller;

    private final java.util.Map<String, Object> changed = new java.util.HashMap<>();

    private static final List<Other> others = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        GameConnection.getInstance().disconnect();
        for (Other other : others) { // their lobby seats are freed, so later quick matches don't meet them
            other.client.disconnect();
        }
        others.clear();
        for (java.util.Map.Entry<String, Object> e : changed.entrySet()) {
            serverField(e.getKey()).set(null, e.getValue());
        }
    }

    /** The stand-in server runs outside the sandbox, read once per JVM: a game test sets its phase time and rounds there. */
    private static java.lang.reflect.Field serverField(String name) throws Exception {
        java.lang.reflect.Field f = ClassLoader.getSystemClassLoader().loadClass("com.dallevex.stubserver.StubServer").getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected void setServer(String name, Object value) throws Exception {
        java.lang.reflect.Field f = serverField(name);
        changed.putIfAbsent(name, f.get(null)); // the value before the test
        f.set(null, value);
    }

    /** Idles the looper, advancing its clock (pushes like onPlayerIn are delayed), until the condition holds. */
    protected static void await(String what, final Callable<Boolean> condition) throws Exception {
        boolean ok = TestUtil.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
        assertTrue(what, ok);
    }

    protected static LoginRespone login(String name) throws Exception {
        return TestUtil.login(name, "nick" + name);
    }

    protected static GameRoomModule rooms() {
        return BaseApp.getInstance().getCore().getModule(GameRoomModule.class);
    }

    /** Signs in as this app's user and checks him on the game server; returns his id. */
    protected static long signIn(String name) throws Exception {
        TestUtil.storeSession(login(name));
        UserPrefs.setAvatarUrl("http://127.0.0.1/static/avatar/" + name + ".png"); // as after the first login's upload
        check();
        return UserPrefs.getUserIdAsLong();
    }

    /** Connects (if needed) and checks the user on the game server, as the home screen does. */
    protected static ResultCheckUser check() throws Exception {
        final ResultCheckUser[] checked = new ResultCheckUser[1];
        ConnectionModule connection = BaseApp.getInstance().getCore().getModule(ConnectionModule.class);
        connection.addConnectionListener(new ConnectionListener() {
            public void onConnected() {
            }

            public void onReconnected() {
            }

            public void onUserChecked(boolean reconnect, boolean error, ResultCheckUser result) {
                checked[0] = result;
            }

            public void onCheckUserFailed(String message) {
            }
        });
        connection.connectAndCheck(null, rooms());
        await("checked", () -> checked[0] != null);
        return checked[0];
    }

    protected static ResultEnterRoom createRoom(int type) throws Exception {
        final Object[] got = new Object[1];
        rooms().createRoom(type, new GameRoomModule.ResultCallback() {
            public void onResult(ResultCodeMsg result) {
                got[0] = result;
            }
        });
        await("created", () -> got[0] != null);
        return (ResultEnterRoom) got[0];
    }

    /** Starts the room screen as HomeFragment does (bundle "result" or "result_re_enter_room"). */
    protected <T extends YhsGameActivity> T open(Class<T> type, String key, java.io.Serializable result, boolean isCreate) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, result);
        Intent intent = new Intent(BaseApp.getInstance(), type);
        intent.putExtra("bundle", bundle);
        intent.putExtra("isCreate", isCreate);
        intent.putExtra("is_re_enter_room", !"result".equals(key));
        intent.putExtra("room_9_enabled", false);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        final T activity = c.get();
        await("room view", () -> activity.findViewById(com.dallevex.boardgame.R.id.user_1) != null);
        return activity;
    }

    /** Another player on his own socket: signs in, enters rooms, and records the routes pushed to him. */
    protected static class Other {
        final SocketPomeloClient client = new SocketPomeloClient("127.0.0.1", 3014);
        final List<String> pushes = new CopyOnWriteArrayList<>();
        final long id;

        Other(String name) throws Exception {
            LoginRespone who = login(name);
            id = Long.parseLong(who.getUser().getUserId());
            final boolean[] up = new boolean[1];
            client.addListener("connect", new PomeloListener() {
                public void onEvent(DataEvent event) {
                    up[0] = true;
                }
            });
            client.open();
            others.add(this);
            await("other connected", () -> up[0]);
            request("connector.entryHandler.entry", new JSONObject().put("playerId", id).put("token", who.getMcboxKey()));
        }

        void listen(String... routes) {
            for (final String route : routes) {
                client.addListener(route, new PomeloListener() {
                    public void onEvent(DataEvent event) {
                        pushes.add(route);
                    }
                });
            }
        }

        interface Body {
            void run(JSONObject body) throws Exception;
        }

        /** Runs the handler on each push of the route (on the socket's thread). */
        void on(String route, final Body handler) {
            client.addListener(route, event -> {
                try {
                    handler.run(event.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        /** A request from the socket's thread: the reply goes to the handler. */
        void send(String route, JSONObject msg, final Body handler) throws Exception {
            client.request(route, msg.put("playerId", id), new PomeloCallback() {
                public void onSuccess(JSONObject body) {
                    try {
                        if (handler != null) {
                            handler.run(body);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFailure(JSONObject body) {
                    System.out.println("Other " + id + " " + body);
                }
            });
        }

        JSONObject request(String route, JSONObject msg) throws Exception {
            final JSONObject[] reply = new JSONObject[1];
            client.request(route, msg.put("playerId", id), new PomeloCallback() {
                public void onSuccess(JSONObject body) {
                    reply[0] = body;
                }

                public void onFailure(JSONObject body) {
                    reply[0] = body;
                }
            });
            await(route, () -> reply[0] != null);
            return reply[0];
        }
    }
}
