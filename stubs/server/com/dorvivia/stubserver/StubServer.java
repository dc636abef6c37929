// Stand-in for the app's backend, for local runs and tests: the HTTP server and its routes.
package com.dorvivia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small working replacement for the app's backend on 127.0.0.1: the JSON API under /api/ (every
 * answer wrapped as {returnCode, errorMessage, result}), an upload store under /upload/ and a few
 * web pages under /h5/. State lives in memory and starts from seed.json.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What a route handler gets: the signed-in account (null on open routes), parameters, path tail. */
    private record Call(Store.Account me, Params p, String arg, String token) {}

    private interface Handler {
        Object handle(Call c);
    }

    private record Route(Set<String> methods, boolean auth, Handler handler) {}

    private static final Map<String, String[]> PAGES = Map.of(
            "privacy.html", new String[]{"隐私政策", "本地测试服务器不收集、不保存任何个人信息，数据仅保存在内存中，停止即清空。"},
            "service.html", new String[]{"用户服务协议", "这是本地测试用的服务协议页面。使用本应用即表示同意文明发言、不发布违法内容。"},
            "feedback.html", new String[]{"意见反馈", "如有问题或建议，请联系开发团队。本地测试服务器不接收反馈内容。"},
            "code-tips.html", new String[]{"收不到验证码？", "1. 请确认手机号填写正确；2. 检查短信是否被拦截；3. 稍后重新获取。"
                    + "本地测试服务器不发短信，验证码打印在服务器控制台上。"},
            "share.html", new String[]{"上座", "好友邀请你来房间里聊天，打开应用即可进入。"});

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private volatile boolean verbose;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(baseUrl(), readSeed());
        registerRoutes();
        AtomicInteger n = new AtomicInteger();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", with the trailing slash Retrofit wants. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for that phone number, or null. */
    public String lastCode(String account) {
        synchronized (store) {
            return store.lastCode(account);
        }
    }

    /** The device info that user's app last reported, or null. */
    public Map<String, Object> device(String uid) {
        synchronized (store) {
            return store.client(uid);
        }
    }

    /** The reports received, oldest first, as the report screen sent them. */
    public List<Map<String, Object>> reports() {
        synchronized (store) {
            return store.reports();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /** seed.json from -Dstubserver.seed, the working directory, stubs/server/ under it, or the classpath. */
    private static JsonObject readSeed() throws IOException {
        String prop = System.getProperty("stubserver.seed");
        for (String f : prop != null ? List.of(prop) : List.of("stubs/server/seed.json", "seed.json")) {
            Path path = Path.of(f);
            if (Files.isRegularFile(path)) return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        System.err.println("StubServer: seed.json not found, starting empty");
        return new JsonObject();
    }

    // ---------------------------------------------------------------- routes

    private void route(String methods, String path, boolean auth, Handler h) {
        routes.put(path, new Route(Set.of(methods.split(",")), auth, h));
    }

    private void registerRoutes() {
        Store s = store;
        // account
        route("POST", "api/account/sendCode", false, c -> s.sendCode(c.p()));
        route("POST", "api/account/login", false, c -> s.login(c.p()));
        route("POST", "api/account/logOut", true, c -> s.logOut(c.token()));
        route("POST", "api/userinfo/getUserInfo/*", true, c -> s.userInfo(c.me(), c.arg()));
        route("POST", "api/userinfo/updateNickname", true, c -> s.updateNickname(c.me(), c.p()));
        route("POST", "api/userinfo/updatePhoto", true, c -> s.updatePhoto(c.me(), c.p()));
        route("POST", "api/userinfo/updateSignature", true, c -> s.updateSignature(c.me(), c.p()));
        route("POST", "api/userinfo/report", true, c -> s.report(c.me(), c.p()));
        route("POST", "api/follow/addFollow/*", true, c -> s.addFollow(c.me(), c.arg()));
        route("POST", "api/follow/delFollow/*", true, c -> s.delFollow(c.me(), c.arg()));
        route("POST", "api/follow/list", true, c -> s.followList(c.me(), c.p()));
        route("POST", "api/follower/list", true, c -> s.followerList(c.me(), c.p()));
        route("POST", "api/follow/listNotInRoom", true, c -> s.followListNotInRoom(c.me(), c.p()));
        // notices, settings, blacklist, misc
        route("POST", "api/notice/getList", true, c -> s.noticeList(c.me(), c.p()));
        route("POST", "api/notice/getUnReadCount", true, c -> s.unreadCount(c.me()));
        route("POST", "api/usernotificationsettings/getUserNotificationSettings/*", true,
                c -> s.notificationSettings(c.me(), c.arg()));
        route("POST", "api/usernotificationsettings/saveOrUpdate", true, c -> s.saveNotificationSettings(c.me(), c.p()));
        route("POST", "api/blacklist/list", true, c -> s.blackList(c.me(), c.p()));
        route("POST", "api/blacklist/remove/*", true, c -> s.unblock(c.me(), c.arg()));
        route("GET", "api/search/apisearch", true, c -> s.search(c.p()));
        route("GET", "api/system/getBanner", true, c -> s.banners());
        route("POST", "api/system/userClient", true, c -> s.userClient(c.me(), c.p()));
        route("GET", "api/system/getTencentCosSts", true, c -> s.cosCredentials());
        route("POST", "api/im/getUserSign", true, c -> s.userSign(c.me()));
        // invitations
        route("POST", "api/invite/isInvited", true, c -> s.invitedStatus(c.me()));
        route("POST", "api/invite/insert", true, c -> s.invite(c.me(), c.p()));
        route("GET", "api/invite/getUseCount", true, c -> s.useCount(c.me()));
        // rooms
        route("POST", "api/room/createRoom", true, c -> s.createRoom(c.me(), c.p()));
        route("GET", "api/room/getRoomInfo", true, c -> s.roomInfo(c.p()));
        route("POST", "api/room/joinRoom/*", true, c -> s.joinRoom(c.me(), c.arg()));
        route("POST", "api/room/leaveRoom", true, c -> s.leaveRoom(c.me()));
        route("POST", "api/room/closeRoom", true, c -> s.closeRoom(c.me()));
        route("POST", "api/room/updateTitle", true, c -> s.updateTitle(c.me(), c.p()));
        route("POST", "api/room/updateNotice", true, c -> s.updateNotice(c.me(), c.p()));
        route("GET", "api/room/getHotRoomList", true, c -> s.hotRooms(c.p()));
        route("GET", "api/room/getFollowUserRoomList", true, c -> s.followRooms(c.me(), c.p()));
        route("POST", "api/roomuser/heartHeat", true, c -> s.heartbeat(c.me()));
        route("POST", "api/roomuser/inviteFriend", true, c -> s.inviteFriend(c.me(), c.p()));
        // seats
        route("GET", "api/roomuser/getMcUserList", true, c -> s.mcUserList(c.p()));
        route("GET", "api/roomuser/getOtherUserList", true, c -> s.otherUserList(c.p()));
        route("POST", "api/roomuser/applyMc", true, c -> s.applyMc(c.me(), c.p()));
        route("POST", "api/roomuser/getApplyMcList", true, c -> s.applyMcList(c.me(), c.p()));
        route("POST", "api/roomuser/updateApplyMc", true, c -> s.updateApplyMc(c.me(), c.p()));
        route("POST", "api/roomuser/inviteMc", true, c -> s.inviteMc(c.me(), c.p()));
        route("POST", "api/roomuser/agreeMc", true, c -> s.agreeMc(c.me(), c.p()));
        route("POST", "api/roomuser/kickLeaveMc", true, c -> s.kickLeaveMc(c.me(), c.p()));
        route("POST", "api/roomuser/leaveMc", true, c -> s.leaveMc(c.me(), c.p()));
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("upload/")) {
                upload(ex, method, Params.decode(path.substring("upload/".length())), body);
            } else if (path.startsWith("h5/") && PAGES.containsKey(path.substring(3)) && method.equals("GET")) {
                String[] page = PAGES.get(path.substring(3));
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + page[0] + "</title></head>"
                        + "<body><h1>" + page[0] + "</h1><p>" + page[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                api(ex, method, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        Route route = routes.get(path);
        String arg = null;
        int slash = path.lastIndexOf('/');
        if (route == null && slash > 0) {
            route = routes.get(path.substring(0, slash) + "/*");
            arg = Params.decode(path.substring(slash + 1));
        }
        if (route == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("Not Found: /" + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!route.methods().contains(method)) {
            send(ex, 405, "text/plain; charset=utf-8", ("Use " + route.methods()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Params p = Params.of(ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));
            String token = token(ex);
            Object result;
            synchronized (store) {
                store.tick();
                Store.Account me = route.auth() ? store.authenticate(token, webId(ex)) : null;
                result = route.handler().handle(new Call(me, p, arg, token));
            }
            envelope.put("returnCode", Store.OK);
            envelope.put("errorMessage", null);
            envelope.put("result", result);
        } catch (Store.ApiError e) {
            envelope.put("returnCode", e.code);
            envelope.put("errorMessage", e.getMessage());
            envelope.put("result", null);
        }
        if (verbose) System.out.println(method + " /" + path + " -> " + envelope.get("returnCode"));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex, String method, String key, byte[] body) throws IOException {
        if (key.isEmpty()) {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("PUT")) {
            boolean allowed;
            synchronized (store) {
                allowed = store.uploadAllowed(key, ex.getRequestHeaders().getFirst("Authorization"),
                        ex.getRequestHeaders().getFirst("x-cos-security-token"));
            }
            if (!allowed) {
                // The 403 and 404 answers here are short plain-text bodies, unlike Tencent COS,
                // which returns its errors as an XML document with an error code and message.
                send(ex, 403, "text/plain", "AccessDenied".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String etag;
            synchronized (store) {
                etag = store.putFile(key, body, type == null || type.startsWith("application/octet-stream") ? guessType(key) : type);
            }
            ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            if (verbose) System.out.println("PUT /upload/" + key + " (" + body.length + " bytes)");
            send(ex, 200, null, new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            Store.StoredFile f;
            synchronized (store) {
                f = store.file(key);
            }
            if (f == null) send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, f.contentType(), method.equals("HEAD") ? new byte[0] : f.data());
        } else {
            // Only PUT, GET and HEAD are served here, and anything else gets 405, while Tencent
            // COS also accepts other object requests such as DELETE.
            send(ex, 405, "text/plain", "Use PUT or GET".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String guessType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    /** The token from "authorization: Bearer <token>". */
    private static String token(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) return null;
        h = h.trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
    }

    /** The WEBID cookie from any Cookie header. */
    private static String webId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("WEBID")) return kv[1].trim();
            }
        }
        return null;
    }
}
