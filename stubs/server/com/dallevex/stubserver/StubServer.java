// Stand-in server for the app's backend (REST API, OSS object store, web pages, WeChat code exchange, game server): a plain stand-in, not a rebuild.
package com.dallevex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings are system properties: stub.http.port (80), stub.https.port (443), stub.game.port (3014),
 * stub.phase.ms (8000), stub.rounds (0 = one round per player), stub.data.dir (a temp dir). All state
 * is in memory and guarded by {@link #LOCK}, shared by the HTTP part and the game part. The HTTPS
 * port serves the same routes with a self-signed key for 127.0.0.1 made at start-up
 * ({@link #tlsStore}, a PKCS12 file with password {@link #TLS_PASSWORD}); clients must trust it.
 */
public class StubServer {
    static final Object LOCK = new Object();
    static final Gson GSON = new Gson();
    public static final String TLS_PASSWORD = "stubserver";
    static int httpPort, httpsPort, gamePort, rounds;
    public static File tlsStore;
    static long phaseMs;
    static File dataDir;
    static final Map<Long, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();      // mcboxKey -> user id
    static final Map<String, JsonObject> wxUsers = new HashMap<>(); // openid -> WeChat profile
    static final Map<String, String> wxTokens = new HashMap<>();    // access_token -> openid
    static final List<JsonObject> reports = new ArrayList<>();
    static final List<Apply> applies = new ArrayList<>();
    static long nextUserId = 10001, nextApplyId = 1;
    private static boolean started;

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Starts the HTTP and the game part once, on daemon threads; returns when both listen. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        httpPort = Integer.getInteger("stub.http.port", 80);
        httpsPort = Integer.getInteger("stub.https.port", 443);
        gamePort = Integer.getInteger("stub.game.port", 3014);
        phaseMs = Long.getLong("stub.phase.ms", 8000L);
        rounds = Integer.getInteger("stub.rounds", 0);
        final Exception[] error = new Exception[1];
        Thread starter = new Thread(new Runnable() {
            public void run() {
                try {
                    String dir = System.getProperty("stub.data.dir");
                    dataDir = (dir != null ? new File(dir) : Files.createTempDirectory("stub-oss").toFile()).getCanonicalFile();
                    HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
                    http.createContext("/", StubServer::handle);
                    http.setExecutor(Executors.newCachedThreadPool(daemon("stub-http")));
                    http.start(); // its dispatcher thread inherits this thread's daemon flag
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                    https.createContext("/", StubServer::handle);
                    https.setExecutor(Executors.newCachedThreadPool(daemon("stub-https")));
                    https.start();
                    GameServer.start();
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (error[0] != null) {
            throw new RuntimeException("stub server failed to start", error[0]);
        }
        started = true;
    }

    /** Makes a self-signed key for 127.0.0.1 with the JDK's keytool into {@link #tlsStore}. */
    static SSLContext tlsContext() throws Exception {
        File store = new File(Files.createTempDirectory("stub-tls").toFile(), "stub.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", TLS_PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + keytool.exitValue());
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, TLS_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, before a test host (Robolectric) installs another
        // security provider first, which the JDK's tables can't be built with.
        context.createSSLEngine();
        tlsStore = store;
        return context;
    }

    static ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** An error answer: code and message go back in the reply envelope. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Account {
        long id;
        String type, tokenId, nickName, avatarUrl, signature = "", createTime;
        int sex, games, wins, score, reported;
        long lastReport;
        final Set<Long> friends = new LinkedHashSet<>();

        JsonObject user() {
            JsonObject u = o("id", String.valueOf(id), "userId", String.valueOf(id), "mcboxId", id, "nickName", nickName,
                    "avatarUrl", avatarUrl, "sex", sex, "signature", signature, "thirdType", Integer.parseInt(type),
                    "updateFace", true, "updateNickName", true, "status", 0, "createTime", createTime);
            u.addProperty("1".equals(type) ? "qqId" : "2".equals(type) ? "weixinId" : "wbId", tokenId);
            return u;
        }

        JsonObject contact(Account viewer) {
            boolean friend = friends.contains(viewer.id);
            return o("userId", id, "nickName", nickName, "signature", signature, "avatarUrl", avatarUrl, "sex", sex,
                    "updateAt", createTime, "dealed", 0, "relation", friend ? 1 : 0, "relationId", 0,
                    "isAdded", friend || pendingApply(viewer.id, id) != null);
        }

        /** 100 less 10 per report received. */
        int credit() {
            return Math.max(0, 100 - 10 * reported);
        }

        /** A credit under 60 bars matching for 30 minutes after the last report; 0 = none. */
        int cooldownMinutes() {
            long left = lastReport + 30 * 60000L - System.currentTimeMillis();
            return credit() < 60 && left > 0 ? (int) ((left + 59999) / 60000) : 0;
        }
    }

    /** A friend request from one account to another; dealed 1 once answered; noticed once its notice went to the IM stand-in. */
    static class Apply {
        long id, from, to;
        int dealed;
        boolean noticed;
    }

    static Apply pendingApply(long from, long to) {
        for (Apply a : applies) {
            if (a.from == from && a.to == to && a.dealed == 0) {
                return a;
            }
        }
        return null;
    }

    static Account account(long id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new Fail(404, "用户不存在");
        }
        return a;
    }

    // ---------- JSON helpers ----------

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return j;
    }

    static String str(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString() : null;
    }

    static long num(JsonObject b, String k, long def) {
        try {
            return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsLong() : def;
        } catch (RuntimeException e) {
            throw new Fail(400, "bad " + k);
        }
    }

    static long num(Map<String, String> p, String k) {
        try {
            return Long.parseLong(p.get(k).trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "bad " + k);
        }
    }

    static String base() {
        return "http://127.0.0.1" + (httpPort == 80 ? "" : ":" + httpPort);
    }

    /** An OSS object key (as the app sends it) becomes the URL this server serves it at. */
    static String objectUrl(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return base() + "/boardgame/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    // ---------- HTTP ----------

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/") && ex instanceof HttpsExchange) { // the REST routes over HTTPS only
                Map<String, String> p = params(ex);
                JsonObject reply;
                synchronized (LOCK) {
                    try {
                        reply = api(path.replaceFirst("^/api/m/v1/", ""), p, cookie(ex));
                    } catch (Fail f) {
                        reply = o("code", f.code, "message", f.getMessage(), "result", null);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/sns/")) {
                JsonObject reply;
                synchronized (LOCK) {
                    reply = wechat(path, params(ex));
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/im/notices")) { // the IM stand-in takes the notices of its token's account: requests not yet noticed
                String token = String.valueOf(params(ex).get("token"));
                long to = token.matches("rong-\\d{1,18}") ? Long.parseLong(token.substring(5)) : 0;
                JsonArray list = new JsonArray();
                synchronized (LOCK) {
                    for (Apply a : applies) {
                        if (a.to == to && a.dealed == 0 && !a.noticed) {
                            a.noticed = true;
                            list.add(account(a.from).nickName + "申请添加你为好友");
                        }
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/article/app/") || path.startsWith("/share/")) {
                page(ex, path);
            } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                String[] parts = path.substring(8, path.length() - 4).split("/");
                String kind = parts[0], name = parts[parts.length - 1];
                long seed = name.matches("\\d+") ? Long.parseLong(name) : name.hashCode();
                send(ex, 200, "image/png", "card".equals(kind) ? png(240, 360, seed) : "ad".equals(kind) ? png(720, 280, seed) : png(128, 128, seed));
            } else {
                oss(ex, path, method);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query pairs plus, for a POST, the form pairs. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form = "POST".equals(ex.getRequestMethod()) ? new String(read(ex.getRequestBody()), StandardCharsets.UTF_8) : "";
        for (String s : ((ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "&" + form).split("&")) {
            int eq = s.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(s.substring(0, eq), "UTF-8"), URLDecoder.decode(s.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** The mcboxKey cookie of a "k=v;k2=v2" Cookie header, or null. */
    static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (String h : headers == null ? new ArrayList<String>() : headers) {
            for (String kv : h.split(";")) {
                String[] pair = kv.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("mcboxKey")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    static JsonObject ok(Object result) {
        return o("code", 200, "message", "ok", "result", result);
    }

    static JsonObject api(String route, Map<String, String> p, String key) {
        Long sid = key == null ? null : sessions.get(key);
        Account me = sid == null ? null : accounts.get(sid);
        if (route.startsWith("ads/")) {
            return ok(ads(route.substring(4)));
        }
        switch (route) {
            case "user/login":
                return login(p);
            case "game/gate.json":
                JsonArray gates = new JsonArray();
                gates.add(o("ip", "127.0.0.1", "port", String.valueOf(gamePort)));
                return ok(gates);
            case "user/getUserInfo":
                return ok(o("user", account(num(p, "userId")).user()));
            case "rongCloud/getToken":
                return ok(o("token", "rong-" + account(num(p, "userId")).id));
            case "sign/getMediaChannelKey": {
                String name = p.get("name"), uid = p.get("uid");
                if (name == null || name.isEmpty() || uid == null) {
                    throw new Fail(400, "name and uid required");
                }
                return ok(o("channelKey", "ck-" + name + "-" + uid + "-" + Integer.toHexString((name + ":" + uid).hashCode())));
            }
            case "game/getFlag4NineRoom": {
                boolean played = account(num(p, "userId")).games > 0;
                return ok(o("flag", played, "tips", played ? "9人房已开启" : "完成一局游戏后才能进入9人房"));
            }
            case "game/gameUserInfo/getUserInfo": {
                Account a = account(num(p, "userId"));
                JsonObject vo = o("gameUserInfo", o("id", a.id, "userId", a.id, "gameScore", a.score, "totalGameCount", a.games,
                        "winGameCount", a.wins, "defeatedGameCount", a.games - a.wins, "creditScore", a.credit()));
                if (a.cooldownMinutes() > 0) {
                    vo.addProperty("remainderMinutes", a.cooldownMinutes());
                }
                return ok(o("gameUserInfoVo", vo));
            }
            case "game/gameTypeUserInfo/getUserInfo": {
                Account a = account(num(p, "userId"));
                return ok(o("gameTypeUserInfo", o("id", a.id, "userId", a.id, "gameType", p.get("gameType") == null ? 1 : num(p, "gameType"),
                        "gameScore", a.score, "totalGameCount", a.games, "winGameCount", a.wins, "defeatedGameCount", a.games - a.wins)));
            }
            default:
                break;
        }
        if (me == null) {
            throw new Fail(401, "请先登录");
        }
        switch (route) {
            case "user/logout":
                sessions.remove(key);
                return ok(null);
            case "user/getLocalUser":
                return ok(o("code", 200, "mcboxKey", key, "user", me.user()));
            case "user/updateAvatar":
                if (p.get("avatarUrl") == null || p.get("avatarUrl").trim().isEmpty()) {
                    throw new Fail(400, "头像地址不能为空");
                }
                me.avatarUrl = objectUrl(p.get("avatarUrl").trim());
                return ok(me.user());
            case "user/updateNickName": {
                String nick = p.get("nickName") == null ? "" : p.get("nickName").trim();
                if (nick.isEmpty() || nick.length() > 12) {
                    throw new Fail(400, "昵称长度应为1-12个字");
                }
                me.nickName = nick;
                return ok(me.user());
            }
            case "user/updateSex": {
                long sex = num(p, "sex");
                if (sex < 0 || sex > 2) {
                    throw new Fail(400, "性别不正确");
                }
                me.sex = (int) sex;
                return ok(me.user());
            }
            case "user/updateSignature": {
                String sig = p.get("signature") == null ? "" : p.get("signature").trim();
                if (sig.length() > 30) {
                    throw new Fail(400, "签名不能超过30个字");
                }
                me.signature = sig;
                return ok(me.user());
            }
            case "sign/getOssToken": {
                // Temporary OSS credentials for an hour, expiration in ISO-8601 GMT; the store checks no signature.
                SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                String secret = Long.toHexString(Double.doubleToLongBits(Math.random()));
                return ok(o("accessKeyId", "STS." + me.id, "accessKeySecret", secret, "securityToken", Integer.toHexString((key + secret).hashCode()),
                        "expiration", gmt.format(new Date(System.currentTimeMillis() + 3600000L))));
            }
            case "informUser/inform": {
                JsonObject r = o("informUserId", me.id, "time", System.currentTimeMillis());
                for (String k : new String[]{"gameType", "informedUserId", "userName", "gameId", "informTypes", "informContent"}) {
                    r.addProperty(k, p.get(k));
                }
                reports.add(r);
                Account target = accounts.get(num(p, "informedUserId"));
                if (target != null && target != me) {
                    target.reported++;
                    target.lastReport = System.currentTimeMillis();
                }
                return ok(null);
            }
            case "recommend": {
                List<Account> others = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (a != me && !a.friends.contains(me.id)) {
                        others.add(a);
                    }
                }
                Collections.shuffle(others);
                JsonArray list = new JsonArray();
                for (Account a : others.subList(0, Math.min(10, others.size()))) {
                    list.add(a.contact(me));
                }
                return ok(list);
            }
            default:
                throw new Fail(404, "no such api: " + route);
        }
    }

    /** Type and tokenId name the account; its first login answers 201, later ones 200. */
    static JsonObject login(Map<String, String> p) {
        String type = p.get("type"), tokenId = p.get("tokenId"), token = p.get("token");
        if (type == null || !type.matches("[123]") || tokenId == null || tokenId.isEmpty() || token == null || token.isEmpty()) {
            throw new Fail(400, "登录参数错误");
        }
        Account acc = null;
        for (Account a : accounts.values()) {
            if (a.type.equals(type) && a.tokenId.equals(tokenId)) {
                acc = a;
            }
        }
        int code = acc == null ? 201 : 200;
        if (acc == null) {
            acc = new Account();
            acc.id = nextUserId++;
            acc.type = type;
            acc.tokenId = tokenId;
            String nick = p.get("nickName") == null ? "" : p.get("nickName").trim();
            acc.nickName = nick.isEmpty() ? "玩家" + acc.id : nick;
            acc.avatarUrl = base() + "/static/avatar/" + acc.id + ".png";
            acc.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JsonObject wx = "2".equals(type) ? wxUsers.get(tokenId) : null;
            if (wx != null) {
                acc.sex = wx.get("sex").getAsInt();
                acc.avatarUrl = wx.get("headimgurl").getAsString();
            }
            accounts.put(acc.id, acc);
        }
        String key = Long.toHexString(acc.id) + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        sessions.put(key, acc.id);
        return o("code", code, "message", "ok", "result", o("code", code, "mcboxKey", key, "user", acc.user()));
    }

    static JsonArray ads(String spec) {
        String[] s = spec.split("-");
        long sort = Long.parseLong(s[0]), page = s.length > 1 ? Long.parseLong(s[1]) : 1, size = s.length > 2 ? Long.parseLong(s[2]) : 20;
        JsonArray list = new JsonArray();
        for (int i = 1; page == 1 && i <= Math.min(3, size); i++) {
            long id = sort * 100 + i;
            list.add(o("id", id, "typeId", sort, "orderNum", i, "status", 1, "title", "活动" + i, "brief", "活动" + i,
                    "imgUrl", base() + "/static/ad/" + id + ".png", "linkUrl", base() + "/article/app/" + id + ".html"));
        }
        return list;
    }

    /** WeChat's code exchange and user info: the code (a local account name) names the user. */
    static JsonObject wechat(String path, Map<String, String> p) {
        // Only the code parameter is read here, and any non-empty code works any number of times.
        // WeChat's endpoint also requires appid, secret and grant_type=authorization_code, and it
        // rejects a code that has already been used.
        if (path.equals("/sns/oauth2/access_token")) {
            String code = p.get("code");
            if (code == null || code.isEmpty()) {
                return o("errcode", 40029, "errmsg", "invalid code");
            }
            String openid = "wx_" + code;
            wxTokens.put("wxat_" + code, openid);
            // The profile is built from the code alone: sex comes from its hash, province and city
            // are always empty, and country is always CN. WeChat returns the real user's stored
            // profile instead.
            wxUsers.put(openid, o("openid", openid, "nickname", code, "sex", 1 + Math.abs(code.hashCode() % 2),
                    "headimgurl", base() + "/static/avatar/" + openid + ".png", "unionid", "wxu_" + code,
                    "province", "", "city", "", "country", "CN"));
            return o("access_token", "wxat_" + code, "expires_in", 7200, "refresh_token", "wxrt_" + code, "openid", openid,
                    "scope", "snsapi_userinfo", "unionid", "wxu_" + code);
        }
        // A token handed out above stays valid for the life of the process. WeChat's access token
        // lapses after the 7200 seconds that expires_in advertises.
        if (path.equals("/sns/userinfo")) {
            String openid = p.get("openid");
            if (openid == null || !openid.equals(wxTokens.get(p.get("access_token")))) {
                return o("errcode", 40001, "errmsg", "invalid access_token");
            }
            return wxUsers.get(openid);
        }
        return o("errcode", 404, "errmsg", "unknown api");
    }

    static void page(HttpExchange ex, String path) throws IOException {
        String title, body;
        if (path.startsWith("/share/")) {
            Map<String, String> p = params(ex);
            title = "房间邀请";
            body = "<p>房间号：" + (p.get("room") == null ? "-" : p.get("room").replaceAll("\\D", "")) + "</p><p>快来和我一起玩！</p>";
        } else {
            String n = path.substring("/article/app/".length()).replace(".html", "").replaceAll("\\D", "");
            title = "文章 " + n;
            body = "<p>这是第 " + n + " 号文章。</p>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A solid picture with a darker frame; the colour follows the seed. */
    static byte[] png(int w, int h, long seed) throws IOException {
        int fill = Color.HSBtoRGB((seed * 0.618034f) % 1f, 0.45f, 0.9f), frame = Color.HSBtoRGB((seed * 0.618034f) % 1f, 0.6f, 0.5f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int b = Math.max(2, Math.min(w, h) / 16);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, x < b || y < b || x >= w - b || y >= h - b ? frame : fill);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The OSS store, bucket boardgame at the path the SDK uses for an IP endpoint: PUT /boardgame/key stores the body, GET serves it back. */
    static void oss(HttpExchange ex, String path, String method) throws IOException {
        File f = new File(dataDir, path).getCanonicalFile();
        // A key outside the boardgame folder gets a plain-text 404 here, as does a missing object
        // below. OSS answers errors with an XML body naming a code such as NoSuchKey.
        if (!f.getPath().startsWith(new File(dataDir, "boardgame").getPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method)) {
            byte[] data = read(ex.getRequestBody());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
            send(ex, 200, "text/plain", new byte[0]);
        } else if (f.isFile()) {
            String n = f.getName().toLowerCase();
            // The content type is guessed from the file's extension. OSS serves back the
            // Content-Type that was stored at upload.
            String type = n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
                    : n.endsWith(".aac") ? "audio/aac" : n.endsWith(".html") ? "text/html" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
