// Stand-in game server's rooms and rounds (seats, ready, robots, timed phases, votes, scoring) for the app's backend; not a rebuild.
package com.dallevex.stubserver;

import static com.dallevex.stubserver.StubServer.LOCK;
import static com.dallevex.stubserver.StubServer.num;
import static com.dallevex.stubserver.StubServer.o;
import static com.dallevex.stubserver.StubServer.str;

import com.dallevex.stubserver.GameServer.Req;
import com.dallevex.stubserver.StubServer.Account;
import com.dallevex.stubserver.StubServer.Fail;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Room type 1 has 6 seats, type 2 has 9 (seats are numbered from 1). The game starts when every
 * seat is taken and ready. A round: the teller discards a card and sends a story (stage 1), the
 * listeners discard one card each (stage 2), everyone but the teller votes for cards on the desk
 * that are not their own, one vote in type 1, one or two in type 2 (stage 3), the round's scores
 * show (stage 4). Each stage lasts at most stub.phase.ms; robots, players who left and players
 * whose socket closed act at once with random picks; a player who lets the time run out gets a
 * random pick and is marked trustee (onRoleChange role 2) until he acts again.
 * Scoring of a round: if nobody or everybody found the teller's card, the teller gets 0 and every
 * other player 2; otherwise the teller and each player who found his card get 3. Besides, every
 * player but the teller gets 1 per vote put on the card he discarded.
 */
class Room {
    static final int HAND = 6, DECK = 100;
    static final Map<Long, Room> rooms = new LinkedHashMap<>();
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(StubServer.daemon("stub-game-phase"));
    static final Random rnd = new Random();
    static long nextRoomId = 1001, nextRobotId = 900001;

    static class Player {
        long id;
        String name, avatar, signature;
        int sex, seat, ready, score, roundScore;
        boolean robot, trustee, left;
        final List<Long> hand = new ArrayList<>(), discards = new ArrayList<>(), votes = new ArrayList<>();

        JsonObject json() {
            return o("playerId", id, "serverId", "stub-game", "playerName", name, "avatarUrl", avatar, "ready", ready,
                    "score", score, "seatNum", seat, "isRobot", robot || trustee ? 1 : 0, "sex", sex, "signature", signature);
        }

        JsonObject at() {
            return o("playerId", id, "seatNum", seat);
        }
    }

    final long id;
    final int type;
    final Player[] seats;
    long ownerId;
    boolean match; // open to quick match / filled by startMatch
    int stage, round, rounds, phase;
    boolean told, fillPending;
    Player teller;
    String voiceUrl = "", cdKey;
    long voiceDuration, phaseEnd;
    List<Long> deck = new ArrayList<>(), desk = new ArrayList<>();
    JsonArray lastResult = new JsonArray();

    Room(int type, boolean match) {
        if (type != 1 && type != 2) {
            throw new Fail(400, "房间类型错误");
        }
        this.id = nextRoomId++;
        this.type = type;
        this.match = match;
        this.seats = new Player[type == 1 ? 7 : 10];
        rooms.put(id, this);
    }

    static Room of(long pid) {
        for (Room r : rooms.values()) {
            if (r.player(pid) != null && !r.player(pid).left) { // a seat left during a game plays on without him
                return r;
            }
        }
        return null;
    }

    /** The sender's room; a roomId in the body must name it. */
    static Room mine(long pid, JsonObject b) {
        Room r = of(pid);
        if (r == null || num(b, "roomId", r.id) != r.id) {
            throw new Fail(404, "房间不存在或你不在房间中");
        }
        return r;
    }

    Player player(long pid) {
        for (Player p : seats) {
            if (p != null && p.id == pid) {
                return p;
            }
        }
        return null;
    }

    List<Player> all() {
        List<Player> list = new ArrayList<>();
        for (Player p : seats) {
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    boolean full() {
        return all().size() == seats.length - 1;
    }

    void push(String route, JsonObject body) {
        for (Player p : all()) {
            if (!p.robot && !p.left) {
                GameServer.push(p.id, route, body);
            }
        }
    }

    /** Robots, players who left and players without a socket play at once. */
    boolean auto(Player p) {
        return p.robot || p.left || !GameServer.bound.containsKey(p.id);
    }

    // ---------- lobby ----------

    static Player human(long pid, JsonObject b) {
        Account a = StubServer.account(pid);
        Player p = new Player();
        p.id = pid;
        p.name = str(b, "playerName") != null ? str(b, "playerName") : a.nickName;
        p.avatar = str(b, "avatarUrl") != null ? str(b, "avatarUrl") : a.avatarUrl;
        p.signature = str(b, "signature") != null ? str(b, "signature") : a.signature;
        p.sex = (int) num(b, "sex", a.sex);
        return p;
    }

    /** Leaves a room still in its lobby before joining another; a running game keeps its player. */
    static void leaveLobby(long pid) {
        Room r = of(pid);
        if (r != null && r.stage > 0) {
            throw new Fail(403, "你还在游戏中");
        }
        if (r != null && r.stage == 0) {
            r.remove(r.player(pid), "onPlayerOut");
        }
    }

    static void create(Req req, long pid, JsonObject b) {
        Player p = human(pid, b);
        leaveLobby(pid);
        Room r = new Room((int) num(b, "roomType", 0), false);
        r.ownerId = pid;
        r.sit(req, p);
    }

    /** By number (roomId, roomType -1) or quick match (roomType 1 or 2) into an open room or a new one. */
    static void enter(Req req, long pid, JsonObject b) {
        int type = (int) num(b, "roomType", -1);
        Player p = human(pid, b);
        Room r;
        if (b.has("roomId")) {
            r = rooms.get(num(b, "roomId", 0));
            if (r == null) {
                throw new Fail(404, "查无此房，请检查房间号是否正确");
            }
            if (r.player(pid) != null && of(pid) == r) {
                req.reply(r.entered());
                return;
            }
            if (r.stage > 0 || r.full()) {
                throw new Fail(403, r.stage > 0 ? "游戏已经开始" : "房间已满");
            }
            leaveLobby(pid);
        } else {
            int wait = StubServer.account(pid).cooldownMinutes();
            if (wait > 0) {
                throw new Fail(403, wait + "分钟后才可以进行匹配");
            }
            leaveLobby(pid);
            r = null;
            for (Room open : rooms.values()) {
                if (r == null && open.match && open.type == type && open.stage == 0 && !open.full()) {
                    r = open;
                }
            }
            if (r == null) {
                r = new Room(type, true);
                r.ownerId = pid;
            }
        }
        r.sit(req, p);
    }

    void sit(Req req, Player p) {
        for (int s = 1; p.seat == 0; s++) {
            if (seats[s] == null) {
                seats[s] = p;
                p.seat = s;
            }
        }
        req.reply(entered());
        for (Player o : all()) {
            if (o != p && !o.robot) {
                GameServer.push(o.id, "onPlayerIn", o("player", p.json()));
            }
        }
    }

    JsonObject entered() {
        JsonArray list = new JsonArray();
        for (Player p : all()) {
            list.add(p.json());
        }
        return o("retCode", 200, "retMsg", "ok", "roomId", id, "ownerId", ownerId, "roomType", type, "isRoomMatch", match, "players", list);
    }

    /** Takes p off his seat with the given push (onPlayerOut / onPlayerKicked); the room ends with its last human. */
    void remove(Player p, String route) {
        push(route, o("playerId", p.id, "seatNum", p.seat, "isRoomMatch", match));
        seats[p.seat] = null;
        boolean humans = false;
        for (Player o : all()) {
            humans |= !o.robot && !o.left;
        }
        if (!humans) {
            rooms.remove(id);
            phase++;
        } else if (p.id == ownerId) {
            for (Player o : all()) {
                if (!o.robot && !o.left && o.id != ownerId) {
                    setOwner(o);
                    break;
                }
            }
        }
    }

    void setOwner(Player p) {
        ownerId = p.id;
        push("onOwnerChange", o("playerId", p.id, "seatNum", p.seat, "isRoomMatch", match));
    }

    void exit(Req req, long pid) {
        Player p = player(pid);
        req.reply(GameServer.ok());
        if (stage == 0) {
            remove(p, "onPlayerOut");
        } else { // the seat plays on as a robot until the game ends
            trustee(p, true);
            p.left = true;
            act(p, false);
            advance();
        }
    }

    void ready(Req req, long pid) {
        if (stage != 0) {
            throw new Fail(403, "游戏已经开始");
        }
        Player p = player(pid);
        p.ready = 1;
        req.reply(GameServer.ok());
        push("onPlayerReady", o("playerId", p.id, "seatNum", p.seat, "isRoomMatch", match));
        if (match && !full() && !fillPending) { // a quick-match room fills with robots after a phase's time
            fillPending = true;
            final int at = phase;
            timer.schedule(() -> {
                synchronized (LOCK) {
                    fillPending = false;
                    if (phase == at && rooms.get(id) == this && stage == 0) {
                        fillRobots();
                        checkStart();
                    }
                }
            }, StubServer.phaseMs, TimeUnit.MILLISECONDS);
        }
        checkStart();
    }

    void startMatch(Req req, long pid) {
        if (pid != ownerId || stage != 0) {
            throw new Fail(403, stage != 0 ? "游戏已经开始" : "只有房主可以开始匹配");
        }
        req.reply(GameServer.ok());
        match = true;
        fillRobots();
        checkStart();
    }

    void fillRobots() {
        for (int s = 1; s < seats.length; s++) {
            if (seats[s] == null) {
                Player r = new Player();
                r.id = nextRobotId++;
                r.name = "电脑" + (r.id - 900000);
                r.avatar = StubServer.base() + "/static/avatar/" + r.id + ".png";
                r.signature = "";
                r.sex = 1 + rnd.nextInt(2);
                r.robot = true;
                r.ready = 1;
                r.seat = s;
                seats[s] = r;
                push("onPlayerIn", o("player", r.json()));
                push("onPlayerReady", o("playerId", r.id, "seatNum", s, "isRoomMatch", match));
            }
        }
    }

    void kick(Req req, long pid, long target) {
        Player t = player(target);
        if (pid != ownerId || stage != 0 || t == null || target == pid) {
            throw new Fail(403, pid != ownerId ? "只有房主可以踢人" : stage != 0 ? "游戏已经开始" : "不能踢出该玩家");
        }
        req.reply(GameServer.ok());
        remove(t, "onPlayerKicked");
    }

    void ownerChange(Req req, long pid, long to) {
        Player t = player(to);
        if (pid != ownerId || t == null || t.robot || t.left || to == pid) {
            throw new Fail(403, pid != ownerId ? "只有房主可以转让房主" : "不能转让给该玩家");
        }
        req.reply(GameServer.ok());
        setOwner(t);
    }

    void chat(Req req, long pid, String content) {
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(400, "内容不能为空");
        }
        Player p = player(pid);
        req.reply(GameServer.ok());
        push("onChat", o("title", p.name, "content", content.trim(), "playerId", p.id, "avatarUrl", p.avatar));
    }

    void voice(long pid, boolean on) {
        push(on ? "onPlayerVoicing" : "onPlayerVoiced", player(pid).at());
    }

    void checkStart() {
        if (stage != 0 || !full()) {
            return;
        }
        for (Player p : all()) {
            if (p.ready != 1) {
                return;
            }
        }
        rounds = StubServer.rounds > 0 ? StubServer.rounds : seats.length - 1;
        round = 0;
        deck.clear();
        desk.clear();
        for (Player p : all()) {
            p.score = 0;
            p.hand.clear();
            for (int i = 0; i < HAND; i++) {
                p.hand.add(draw());
            }
            if (!p.robot) {
                GameServer.push(p.id, "onGameStarted", o("cards", cards(p.hand)));
            }
        }
        push("onSysDanmuMsg", o("title", "系统", "content", "游戏开始，共" + rounds + "轮，祝你好运！", "playerId", 0, "avatarUrl", ""));
        startRound();
    }

    // ---------- cards ----------

    /** The next card of the deck; an empty deck is refilled with the cards nobody holds. */
    long draw() {
        if (deck.isEmpty()) {
            for (long c = 1; c <= DECK; c++) {
                deck.add(c);
            }
            for (Player p : all()) {
                deck.removeAll(p.hand);
                deck.removeAll(p.discards);
            }
            Collections.shuffle(deck, rnd);
        }
        return deck.remove(deck.size() - 1);
    }

    static JsonObject card(long c) {
        return o("cardId", c, "playerId", 0, "cardName", "卡牌" + c, "descn", "第" + c + "号卡牌",
                "cardUrl", StubServer.base() + "/static/card/" + c + ".png", "position", 0);
    }

    static JsonArray cards(List<Long> ids) {
        JsonArray a = new JsonArray();
        for (long c : ids) {
            a.add(card(c));
        }
        return a;
    }

    // ---------- round ----------

    /**
     * Starts a countdown; onTimeout runs if the phase is still the same when it ends. A 9-player
     * vote stays open a tick longer: the app sends a pending pick on the tick after its countdown's 0.
     */
    void phase(String key, final Runnable onTimeout) {
        final int at = ++phase;
        cdKey = key;
        long now = System.currentTimeMillis();
        phaseEnd = now + StubServer.phaseMs;
        long cd = Math.max(1, (StubServer.phaseMs + 999) / 1000);
        push("onCountdown", o("startTime", now, "cdTime", cd, "cdKey", key));
        timer.schedule(() -> {
            synchronized (LOCK) {
                if (phase == at && rooms.get(id) == this) {
                    onTimeout.run();
                }
            }
        }, type == 2 && "onListenerVoting".equals(key) ? cd * 1000 + 1500 : StubServer.phaseMs, TimeUnit.MILLISECONDS);
    }

    void startRound() {
        round++;
        teller = seats[(round - 1) % (seats.length - 1) + 1];
        told = false;
        voiceUrl = "";
        voiceDuration = 0;
        desk.clear();
        for (Player p : all()) {
            p.discards.clear();
            p.votes.clear();
            p.roundScore = 0;
        }
        stage = 1;
        JsonObject body = o("roundId", round, "seatNum", teller.seat, "tellePlayerId", teller.id);
        push("onRoundStarted", body);
        push("onStoryTellerStarted", body);
        phase("onStoryTellerStarted", this::timeout);
        autoPlay();
    }

    void autoPlay() {
        for (Player p : all()) {
            if (auto(p)) {
                act(p, false);
            }
        }
        advance();
    }

    void timeout() {
        if (stage == 4) {
            endRound();
            return;
        }
        for (Player p : all()) {
            if (act(p, true) && !p.robot) {
                trustee(p, true);
            }
        }
        advance();
    }

    void trustee(Player p, boolean on) {
        if (p.trustee != on && !p.left) {
            p.trustee = on;
            push("onRoleChange", o("seatNum", p.seat, "playerId", p.id, "role", on ? 2 : 1));
        }
    }

    /** Plays p's pending part of the current stage with random picks; false if nothing was pending. */
    boolean act(Player p, boolean timedOut) {
        if (stage == 1 && p == teller && !told) {
            if (p.discards.isEmpty()) {
                randomDiscard(p, timedOut);
            }
            told = true;
            return true;
        } else if (stage == 2 && p != teller && p.discards.isEmpty()) {
            randomDiscard(p, timedOut);
            push("onListenerDiscard", p.at());
            return true;
        } else if (stage == 3 && p != teller && p.votes.isEmpty()) {
            List<Long> legal = new ArrayList<>(desk);
            legal.removeAll(p.discards);
            Collections.shuffle(legal, rnd);
            p.votes.addAll(legal.subList(0, Math.min(legal.size(), type == 2 && !timedOut ? 2 : 1)));
            push("onPlayerVoted", o("playerId", p.id, "seatNum", p.seat, "cardIds", p.votes));
            return true;
        }
        return false;
    }

    void randomDiscard(Player p, boolean tell) {
        long c = p.hand.remove(rnd.nextInt(p.hand.size()));
        p.discards.add(c);
        long n = draw();
        p.hand.add(n);
        if (tell) {
            GameServer.push(p.id, "onRandomDiscard", o("disCardIds", Collections.singletonList(c), "appendCards", cards(Collections.singletonList(n))));
        }
    }

    /** Moves to the next stage once everyone has done his part of this one. */
    void advance() {
        boolean done = true;
        for (Player p : all()) {
            done &= stage == 2 ? p == teller || !p.discards.isEmpty() : stage != 3 || p == teller || !p.votes.isEmpty();
        }
        if (stage == 1 && told) {
            push("onStoryTellerEnd", o("playerId", teller.id, "seatNum", teller.seat, "voiceUrl", voiceUrl, "voiceDuration", voiceDuration));
            stage = 2;
            push("onListenerDiscardStarted", new JsonObject());
            phase("onListenerDiscardStarted", this::timeout);
            autoPlay();
        } else if (stage == 2 && done) {
            push("onListenerDiscardEnd", new JsonObject());
            for (Player p : all()) {
                desk.addAll(p.discards);
            }
            Collections.shuffle(desk, rnd);
            JsonArray list = cards(desk);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).getAsJsonObject().addProperty("position", i + 1);
            }
            stage = 3;
            push("onListenerVoting", o("cards", list));
            phase("onListenerVoting", this::timeout);
            autoPlay();
        } else if (stage == 3 && done) {
            push("onListenerVoted", new JsonObject());
            score();
            stage = 4;
            push("onRoundResulting", o("players", lastResult));
            phase("onRoundResultShow", this::timeout);
        }
    }

    Player owner(long card) {
        for (Player p : all()) {
            if (p.discards.contains(card)) {
                return p;
            }
        }
        return null;
    }

    void score() {
        long tellerCard = teller.discards.get(0);
        int voters = 0, found = 0;
        for (Player p : all()) {
            if (p != teller) {
                voters++;
                found += p.votes.contains(tellerCard) ? 1 : 0;
            }
        }
        boolean split = found > 0 && found < voters;
        teller.roundScore = split ? 3 : 0;
        for (Player p : all()) {
            if (p != teller) {
                p.roundScore += split ? (p.votes.contains(tellerCard) ? 3 : 0) : 2;
                for (long c : p.votes) {
                    Player o = owner(c);
                    if (o != null && o != teller && o != p) {
                        o.roundScore++;
                    }
                }
            }
        }
        lastResult = new JsonArray();
        for (Player p : all()) {
            p.score += p.roundScore;
        }
        for (Player p : all()) {
            JsonArray infos = new JsonArray();
            int votes = 0;
            for (long c : p.discards) {
                JsonArray by = new JsonArray();
                for (Player v : all()) {
                    if (v.votes.contains(c)) {
                        by.add(v.json());
                    }
                }
                votes += by.size();
                infos.add(o("discardId", c, "votedPlayers", by));
            }
            lastResult.add(o("sortNum", rank(p), "playerId", p.id, "playerName", p.name, "avatarUrl", p.avatar, "seatNum", p.seat,
                    "gameScore", p.score, "roundScore", p.roundScore, "votes", votes, "discardInfos", infos));
        }
        push("onPublicScreenMsg", o("title", "第" + round + "轮", "content", teller.name + "的卡牌被" + found + "人找到"));
    }

    /** 1 + the number of players with a higher game score. */
    int rank(Player p) {
        int r = 1;
        for (Player o : all()) {
            r += o.score > p.score ? 1 : 0;
        }
        return r;
    }

    void endRound() {
        push("onRoundEnd", new JsonObject());
        if (round < rounds) {
            startRound();
            return;
        }
        phase++;
        stage = 0;
        teller = null;
        JsonArray list = new JsonArray();
        for (Player p : all()) {
            list.add(o("sortNum", rank(p), "playerId", p.id, "playerName", p.name, "avatarUrl", p.avatar, "seatNum", p.seat, "gameScore", p.score));
            Account a = p.robot ? null : StubServer.accounts.get(p.id);
            if (a != null) {
                a.games++;
                a.wins += rank(p) == 1 ? 1 : 0;
                a.score += p.score;
            }
        }
        push("onGameResulting", o("players", list));
        push("onGameEnd", new JsonObject());
        StringBuilder winners = new StringBuilder();
        for (Player p : all()) {
            winners.append(rank(p) == 1 ? (winners.length() > 0 ? "、" : "") + p.name : "");
        }
        push("onSysDanmuMsg", o("title", "系统", "content", "恭喜" + winners + "获胜！", "playerId", 0, "avatarUrl", ""));
        for (Player p : all()) {
            p.hand.clear();
            p.discards.clear();
            p.votes.clear();
            p.ready = p.robot ? 1 : 0;
            trustee(p, false);
            if (!p.robot && auto(p)) { // left or gone: free the seat
                remove(p, "onPlayerOut");
            }
        }
    }

    // ---------- player actions ----------

    Player actor(long pid, int wantStage, boolean isTeller) {
        Player p = player(pid);
        if (stage != wantStage || (p == teller) != isTeller) {
            throw new Fail(403, "现在不能这样做");
        }
        trustee(p, false);
        return p;
    }

    void tellerDiscard(Req req, long pid, long cardId) {
        Player p = actor(pid, 1, true);
        if (!p.discards.isEmpty() || !p.hand.contains(cardId)) {
            throw new Fail(400, p.discards.isEmpty() ? "没有这张卡牌" : "已经提交过卡牌");
        }
        p.hand.remove(cardId);
        p.discards.add(cardId);
        long n = draw();
        p.hand.add(n);
        JsonObject reply = GameServer.ok();
        reply.add("card", card(n));
        req.reply(reply);
    }

    void sendStory(Req req, long pid, String url, long duration) {
        Player p = actor(pid, 1, true);
        if (p.discards.isEmpty()) {
            throw new Fail(400, "请先提交卡牌");
        }
        req.reply(GameServer.ok());
        voiceUrl = url == null ? "" : StubServer.objectUrl(url);
        voiceDuration = duration;
        told = true;
        advance();
    }

    void listenerDiscard(Req req, long pid, long[] ids) {
        Player p = actor(pid, 2, false);
        if (!p.discards.isEmpty() || ids.length != 1 || !p.hand.contains(ids[0])) {
            throw new Fail(400, p.discards.isEmpty() ? "请提交一张手中的卡牌" : "已经提交过卡牌");
        }
        p.hand.remove(ids[0]);
        p.discards.add(ids[0]);
        long n = draw();
        p.hand.add(n);
        JsonObject reply = GameServer.ok();
        reply.add("cards", cards(Collections.singletonList(n)));
        req.reply(reply);
        push("onListenerDiscard", p.at());
        advance();
    }

    void vote(Req req, long pid, long[] ids) {
        Player p = actor(pid, 3, false);
        List<Long> picked = new ArrayList<>();
        for (long c : ids) {
            if (!desk.contains(c) || p.discards.contains(c) || picked.contains(c)) {
                throw new Fail(400, "不能投这张卡牌");
            }
            picked.add(c);
        }
        if (!p.votes.isEmpty() || picked.isEmpty() || picked.size() > type) {
            throw new Fail(400, p.votes.isEmpty() ? "投票数量不对" : "已经投过票");
        }
        p.votes.addAll(picked);
        req.reply(GameServer.ok());
        push("onPlayerVoted", o("playerId", p.id, "seatNum", p.seat, "cardIds", p.votes));
        advance();
    }

    // ---------- reconnect ----------

    /** A socket closed: a lobby seat is freed, a game seat plays on its own until the player comes back. */
    static void disconnected(long pid) {
        Room r = of(pid);
        Player p = r == null ? null : r.player(pid);
        if (p == null || p.left) {
            return;
        }
        if (r.stage == 0) {
            r.remove(p, "onPlayerOut");
        } else {
            r.push("onPlayerDisconnected", p.at());
            r.trustee(p, true);
            r.act(p, false);
            r.advance();
        }
    }

    void reenter(Req req, long pid) {
        Player p = player(pid);
        JsonArray players = new JsonArray();
        for (Player o : all()) {
            players.add(o.json());
        }
        List<Long> voted = stage >= 3 ? p.votes : new ArrayList<Long>();
        JsonObject reply = GameServer.ok();
        reply.add("baseData", o("players", players, "roundResults", stage == 4 ? lastResult : new JsonArray(),
                "discardInfos", cards(p.discards), "allPlayerDiscardInfo", stage >= 3 ? cards(desk) : null, "roomId", id,
                "ownerId", ownerId, "currRoundId", round, "currGameStage", stage, "tellerPlayerId", teller == null ? 0 : teller.id,
                "gameScore", p.score, "roomType", type, "voiceUrl", voiceUrl, "voiceDuration", voiceDuration, "isRoomMatch", match,
                "cards", cards(p.hand), "voteCardInfos", cards(voted)));
        req.reply(reply);
    }

    void reenterConfirm(long pid) {
        Player p = player(pid);
        push("onPlayerReconnected", p.at());
        trustee(p, false);
        if (stage > 0) {
            long now = System.currentTimeMillis();
            GameServer.push(pid, "onCountdown", o("startTime", now, "cdTime", Math.max(1, (phaseEnd - now + 999) / 1000), "cdKey", cdKey));
        }
    }
}
