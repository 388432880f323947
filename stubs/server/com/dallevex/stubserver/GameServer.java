// Stand-in server for the app's backend (not a rebuild): its game part on socket.io with the pomelo-style framing of PomeloClientBase (entry, room routes, friend routes).
package com.dallevex.stubserver;

import static com.dallevex.stubserver.StubServer.LOCK;
import static com.dallevex.stubserver.StubServer.num;
import static com.dallevex.stubserver.StubServer.o;
import static com.dallevex.stubserver.StubServer.str;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.scheduler.HashedWheelTimeoutScheduler;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.dallevex.stubserver.StubServer.Account;
import com.dallevex.stubserver.StubServer.Apply;
import com.dallevex.stubserver.StubServer.Fail;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A request is the string of event "message": 4 chars of request id (big-endian bytes), 1 char of
 * route length, the route, the JSON body. Id 0 is a notify and gets no reply. Replies are
 * {"id":N,"body":{...}}, pushes {"route":"X","body":{...}}, both as a string on event "message".
 */
class GameServer {
    static final Map<Long, SocketIOClient> bound = new HashMap<>(); // player -> its socket
    static final Map<UUID, Long> players = new HashMap<>();         // socket -> its player

    /** One request being answered: the handler replies before the pushes its action causes. */
    static class Req {
        final SocketIOClient client;
        final int id;
        boolean done;

        Req(SocketIOClient client, int id) {
            this.client = client;
            this.id = id;
        }

        void reply(JsonObject body) {
            if (!done && id != 0) {
                client.sendEvent("message", o("id", id, "body", body).toString());
            }
            done = true;
        }
    }

    static JsonObject ok() {
        return o("retCode", 200, "retMsg", "ok");
    }

    static void start() throws ReflectiveOperationException {
        Configuration config = new Configuration();
        config.setPort(StubServer.gamePort);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer io = new SocketIOServer(config) {
            @Override
            protected void initGroups() { // netty's own threads are not daemons: give it daemon ones
                try {
                    set(SocketIOServer.class, this, "bossGroup", new NioEventLoopGroup(1, new DefaultThreadFactory("stub-game-boss", true)));
                    set(SocketIOServer.class, this, "workerGroup", new NioEventLoopGroup(0, new DefaultThreadFactory("stub-game", true)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        SocketIOChannelInitializer pipeline = new SocketIOChannelInitializer();
        set(SocketIOChannelInitializer.class, pipeline, "scheduler", new HashedWheelTimeoutScheduler(new DefaultThreadFactory("stub-game-timer", true)));
        io.setPipelineFactory(pipeline);
        io.addEventListener("message", String.class, (client, data, ack) -> onMessage(client, data));
        io.addPingListener(client -> releasePoll((NamespaceClient) client, 50));
        io.addDisconnectListener(client -> {
            synchronized (LOCK) {
                Long pid = players.remove(client.getSessionId());
                if (pid != null && bound.get(pid) == client) {
                    bound.remove(pid);
                    Room.disconnected(pid);
                }
            }
        });
        io.start();
    }

    /**
     * netty-socketio answers the upgrade probe with a single NOOP on the polling transport. When that NOOP ends a
     * poll before the client has paused polling, the client's next poll stays open, and the upgrade, with every
     * message the client sends meanwhile, waits for it. As engine.io's own server does, the poll is released
     * every 100 ms until the client has upgraded (at most the given times).
     */
    static void releasePoll(NamespaceClient client, int times) {
        if (times > 0 && client.getTransport() == Transport.POLLING && client.isChannelOpen()) {
            client.getBaseClient().send(new Packet(PacketType.NOOP), Transport.POLLING);
            Room.timer.schedule(() -> releasePoll(client, times - 1), 100, TimeUnit.MILLISECONDS);
        }
    }

    static void set(Class<?> c, Object target, String field, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static void push(long playerId, String route, JsonObject body) {
        SocketIOClient c = bound.get(playerId);
        if (c != null) {
            c.sendEvent("message", o("route", route, "body", body).toString());
        }
    }

    static void onMessage(SocketIOClient client, String data) {
        if (data == null || data.length() < 5 || data.length() < 5 + (data.charAt(4) & 0xFF)) {
            return;
        }
        int id = (data.charAt(0) & 0xFF) << 24 | (data.charAt(1) & 0xFF) << 16 | (data.charAt(2) & 0xFF) << 8 | data.charAt(3) & 0xFF;
        int end = 5 + (data.charAt(4) & 0xFF);
        String route = data.substring(5, end);
        Req req = new Req(client, id);
        synchronized (LOCK) {
            try {
                JsonObject body = end < data.length() ? new JsonParser().parse(data.substring(end)).getAsJsonObject() : new JsonObject();
                route(req, route, body);
                req.reply(route.startsWith("relation.") ? o("code", 200, "message", "ok") : ok());
            } catch (Fail f) {
                req.reply(route.startsWith("relation.") ? o("code", f.code, "message", f.getMessage(), "retMsg", f.getMessage())
                        : o("retCode", f.code, "retMsg", f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                req.reply(o("retCode", 500, "retMsg", "服务器错误", "code", 500, "message", String.valueOf(e)));
            }
        }
    }

    static void route(Req req, String route, JsonObject b) {
        if (route.equals("connector.entryHandler.entry")) {
            entry(req, b);
            return;
        }
        Long pid = players.get(req.client.getSessionId());
        if (pid == null) {
            throw new Fail(401, "请先登录");
        }
        if (route.startsWith("relation.relationHandler.")) {
            relation(req, route.substring(25), StubServer.account(pid), b);
            return;
        }
        switch (route) {
            case "connector.entryHandler.createRoom":
                Room.create(req, pid, b);
                break;
            case "connector.entryHandler.enterRoom":
                Room.enter(req, pid, b);
                break;
            case "connector.entryHandler.reenterRoom":
                Room.mine(pid, b).reenter(req, pid);
                break;
            case "connector.entryHandler.reenterRoomConfirm":
                Room.mine(pid, b).reenterConfirm(pid);
                break;
            case "connector.entryHandler.exitRoom":
                Room.mine(pid, b).exit(req, pid);
                break;
            case "connector.entryHandler.cancel.matchRoom":
                break; // a quick match is answered at once by enterRoom: nothing is left pending to cancel
            case "chat.chatHandler.startMatch":
                Room.mine(pid, b).startMatch(req, pid);
                break;
            case "chat.chatHandler.kickPlayer": // playerId is the target here, ownerId the sender
                if (num(b, "ownerId", 0) != pid) {
                    throw new Fail(403, "只有房主可以踢人");
                }
                Room.mine(pid, b).kick(req, pid, num(b, "playerId", 0));
                break;
            case "chat.chatHandler.ready":
                Room.mine(pid, b).ready(req, pid);
                break;
            case "chat.chatHandler.ownerChange":
                Room.mine(pid, b).ownerChange(req, pid, num(b, "objId", 0));
                break;
            case "chat.chatHandler.tellerDiscard":
                Room.mine(pid, b).tellerDiscard(req, pid, num(b, "cardId", 0));
                break;
            case "chat.chatHandler.sendStory":
                Room.mine(pid, b).sendStory(req, pid, str(b, "voiceUrl"), num(b, "voiceDuration", 0));
                break;
            case "chat.chatHandler.listenerDiscard":
                Room.mine(pid, b).listenerDiscard(req, pid, ids(b));
                break;
            case "chat.chatHandler.vote":
                Room.mine(pid, b).vote(req, pid, ids(b));
                break;
            case "chat.chatHandler.voicing":
            case "chat.chatHandler.voiced":
                Room.mine(pid, b).voice(pid, route.endsWith("voicing"));
                break;
            case "chat.chatHandler.sendChat":
                Room.mine(pid, b).chat(req, pid, str(b, "content"));
                break;
            default:
                throw new Fail(404, "unknown route " + route);
        }
    }

    static long[] ids(JsonObject b) {
        JsonArray a = b.has("cardIds") && b.get("cardIds").isJsonArray() ? b.getAsJsonArray("cardIds") : new JsonArray();
        long[] ids = new long[a.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = a.get(i).getAsLong();
        }
        return ids;
    }

    /** playerId + token (the mcboxKey of a login) bind this socket to the player. */
    static void entry(Req req, JsonObject b) {
        long pid = num(b, "playerId", 0);
        Long owner = StubServer.sessions.get(str(b, "token"));
        if (owner == null || owner != pid) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        SocketIOClient old = bound.get(pid);
        if (old != null && old != req.client) {
            push(pid, "onConflictOut", new JsonObject());
            players.remove(old.getSessionId());
        }
        Long before = players.put(req.client.getSessionId(), pid);
        if (before != null && before != pid) {
            bound.remove(before);
        }
        bound.put(pid, req.client);
        Room room = Room.of(pid);
        JsonObject reply = ok();
        reply.addProperty("roomId", room != null && room.stage > 0 ? room.id : 0);
        req.reply(reply);
    }

    /** Friend routes; the player is the one bound by entry. */
    static void relation(Req req, String route, Account me, JsonObject b) {
        switch (route) {
            case "applyFriend": {
                Account to = StubServer.account(num(b, "destPlayerId", 0));
                if (to == me || to.friends.contains(me.id)) {
                    throw new Fail(400, to == me ? "不能添加自己" : "你们已经是好友了");
                }
                if (StubServer.pendingApply(me.id, to.id) == null) {
                    Apply a = new Apply();
                    a.id = StubServer.nextApplyId++;
                    a.from = me.id;
                    a.to = to.id;
                    StubServer.applies.add(a);
                }
                break;
            }
            case "applyList": {
                JsonArray list = new JsonArray();
                for (Apply a : StubServer.applies) {
                    if (a.to == me.id && a.dealed == 0) {
                        JsonObject c = StubServer.account(a.from).contact(me);
                        c.addProperty("relationId", a.id);
                        list.add(c);
                    }
                }
                req.reply(o("code", 200, "message", "ok", "result", o("list", list)));
                break;
            }
            case "friendList": {
                JsonArray list = new JsonArray();
                for (long f : me.friends) {
                    list.add(StubServer.account(f).contact(me));
                }
                req.reply(o("code", 200, "message", "ok", "result", o("friends", list, "lastSyncTime", System.currentTimeMillis())));
                break;
            }
            case "handleFriendApply": {
                Apply a = StubServer.pendingApply(num(b, "friendId", 0), me.id);
                if (a == null || a.id != num(b, "relationId", 0)) {
                    throw new Fail(404, "好友申请不存在");
                }
                a.dealed = 1;
                if (num(b, "accept", 0) == 1) {
                    me.friends.add(a.from);
                    StubServer.account(a.from).friends.add(me.id);
                }
                break;
            }
            case "deleteFriendBatch":
                for (String s : String.valueOf(str(b, "friendIds")).split(",")) {
                    Account f = s.trim().matches("\\d+") ? StubServer.accounts.get(Long.parseLong(s.trim())) : null;
                    if (f != null) {
                        f.friends.remove(me.id);
                        me.friends.remove(f.id);
                    }
                }
                break;
            case "search": {
                String key = str(b, "keyword") == null ? "" : str(b, "keyword").trim().toLowerCase();
                long offset = num(b, "offset", 0);
                JsonArray users = new JsonArray();
                int found = 0;
                for (Account a : StubServer.accounts.values()) {
                    if (a != me && !key.isEmpty() && (a.nickName.toLowerCase().contains(key) || String.valueOf(a.id).equals(key))) {
                        if (found++ >= offset && users.size() < 20) {
                            users.add(a.contact(me));
                        }
                    }
                }
                req.reply(o("code", 200, "message", "ok", "result", o("users", users, "numFound", found)));
                break;
            }
            case "isFriend":
                req.reply(o("code", 200, "message", "ok", "result", o("isFriend", me.friends.contains(num(b, "friendId", 0)))));
                break;
            default:
                throw new Fail(404, "unknown route relation.relationHandler." + route);
        }
    }
}
