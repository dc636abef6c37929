// Stand-in for the app's backend, for local runs and tests: the in-memory state and its rules.
package com.dorvivia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Everything the server knows, kept in memory. Not thread-safe: StubServer calls it under one lock.
 * Each API method takes the signed-in account (null for the open endpoints) and the request
 * parameters, and returns the envelope's result or throws {@link ApiError}.
 */
final class Store {
    static final String OK = "1000", BAD_PARAM = "1001", FAILED = "1002", TOKEN_INVALID = "1003";
    static final int MC_COUNT = 8;                      // seats per room, the owner's included
    static final long CODE_TTL_MS = 5 * 60_000L;        // an SMS code lives 5 minutes
    static final long ROOM_IDLE_MS = 3 * 60_000L;       // a room without owner heartbeat for 3 minutes closes
    static final long STS_TTL_S = 30 * 60;              // upload credentials live 30 minutes
    static final String BUCKET = "dorvivia-stub-1250000000";
    private static final byte[] IM_SECRET = "dorvivia-stub-im-secret".getBytes(StandardCharsets.UTF_8);

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        String uid, account, region, nickname, photo, signature;
        int notification;                                     // 0 = on, 1 = off
        int inviteQuota;
        Integer roomId;                                       // the room the user is in
        Map<String, Object> client;                           // last reported device info
        final LinkedHashSet<String> following = new LinkedHashSet<>();
        final LinkedHashSet<String> blacklist = new LinkedHashSet<>();
    }

    record Session(String token, String webId, String uid) {}

    private static final class SmsCode {
        final String code, region;
        final long expiresAt;
        boolean used;

        SmsCode(String code, String region, long expiresAt) {
            this.code = code;
            this.region = region;
            this.expiresAt = expiresAt;
        }
    }

    /** A seat application (user → owner) or a seat invitation (owner → user). */
    private static final class MicRequest {
        final String uid;
        String invitationId;
        int status;                                           // 0 waiting, 1 agreed, 2 rejected

        MicRequest(String uid, String invitationId) {
            this.uid = uid;
            this.invitationId = invitationId;
        }
    }

    private static final class Room {
        int id, roomType;
        String owner, title, notice = "";
        boolean deleted, seeded;
        long createdAt = System.currentTimeMillis(), heartbeatAt = createdAt;
        final LinkedHashSet<String> members = new LinkedHashSet<>();
        final List<String> seats = new ArrayList<>();         // guests on the mic; the owner is not listed
        final List<MicRequest> applies = new ArrayList<>();
        final List<MicRequest> invites = new ArrayList<>();
        final Set<String> invitedFriends = new HashSet<>();
    }

    private record Notice(String toUid, String fromUid, long at, boolean[] read) {}

    record StoredFile(byte[] data, String contentType) {}

    private record UploadCredential(String key, String token, long expiredTime) {}

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> uidByPhone = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final Set<String> invitedPhones = new HashSet<>();
    private final List<Map<String, Object>> invitations = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final List<JsonObject> banners = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, UploadCredential> uploadCredentials = new HashMap<>();
    private int nextUid = 100001, nextRoomId = 10001, defaultQuota = 5;

    Store(String baseUrl, JsonObject seed) {
        this.baseUrl = baseUrl;
        loadSeed(seed);
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed(JsonObject seed) {
        defaultQuota = seed.has("inviteQuota") ? seed.get("inviteQuota").getAsInt() : defaultQuota;
        for (JsonElement e : array(seed, "images")) {
            JsonObject i = e.getAsJsonObject();
            files.put(i.get("path").getAsString(), new StoredFile(png(i.get("width").getAsInt(),
                    i.get("height").getAsInt(), i.get("color").getAsString()), "image/png"));
        }
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account();
            a.uid = u.get("uid").getAsString();
            a.account = u.get("account").getAsString();
            a.region = text(u, "region", "86");
            a.nickname = text(u, "nickname", null);
            a.photo = url(text(u, "photo", null));
            a.signature = text(u, "signature", null);
            a.inviteQuota = defaultQuota;
            accounts.put(a.uid, a);
            uidByPhone.put(a.account, a.uid);
            nextUid = Math.max(nextUid, Integer.parseInt(a.uid) + 1);
        }
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = accounts.get(u.get("uid").getAsString());
            array(u, "following").forEach(f -> a.following.add(f.getAsString()));
            array(u, "blacklist").forEach(b -> a.blacklist.add(b.getAsString()));
        }
        array(seed, "invitedPhones").forEach(p -> invitedPhones.add(p.getAsString()));
        for (JsonElement e : array(seed, "banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            for (String k : List.of("imageUrl", "linkUrl")) {
                if (b.has(k) && !b.get(k).isJsonNull()) b.addProperty(k, url(b.get(k).getAsString()));
            }
            banners.add(b);
        }
        for (JsonElement e : array(seed, "rooms")) {
            JsonObject r = e.getAsJsonObject();
            Room room = newRoom(user(r.get("owner").getAsString()), text(r, "title", ""),
                    r.has("roomType") ? r.get("roomType").getAsInt() : 1);
            room.notice = text(r, "notice", "");
            room.seeded = true;
            array(r, "members").forEach(m -> enter(user(m.getAsString()), room));
            array(r, "seats").forEach(s -> seat(room, s.getAsString()));
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    /** Seed URLs may be relative to this server ("upload/seed/a.png"). */
    private String url(String s) {
        if (s == null || s.startsWith("http://") || s.startsWith("https://")) return s;
        return baseUrl + (s.startsWith("/") ? s.substring(1) : s);
    }

    private static byte[] png(int width, int height, String color) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.decode(color).brighter());
        int d = Math.min(width, height) / 2;
        g.fillOval((width - d) / 2, (height - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- shared helpers

    /** Closes rooms whose owner stopped sending heartbeats. Called before every API request. */
    void tick() {
        long now = System.currentTimeMillis();
        for (Room r : rooms.values()) {
            if (!r.deleted && !r.seeded && now - r.heartbeatAt > ROOM_IDLE_MS) close(r);
        }
    }

    Account authenticate(String token, String webId) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.webId().equals(webId) || !accounts.containsKey(s.uid())) {
            throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return accounts.get(s.uid());
    }

    private Account user(String uid) {
        Account a = uid == null ? null : accounts.get(uid);
        if (a == null) throw new ApiError(FAILED, "用户不存在");
        return a;
    }

    private static ApiError fail(String message) {
        return new ApiError(FAILED, message);
    }

    private static String phone(Params p) {
        String s = p.required("account").replaceAll("[\\s-]", "");
        if (!s.matches("\\d{5,15}")) throw new ApiError(BAD_PARAM, "手机号格式不正确");
        return s;
    }

    private static String limited(String s, int max, String what) {
        if (s != null && s.length() > max) throw new ApiError(BAD_PARAM, what + "不能超过" + max + "个字");
        return s;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** {pageInfo:{list,total,isLastPage}} for one offset/limit slice; only that slice is mapped. */
    private static <T> Map<String, Object> page(List<T> all, Params p, Function<T, Object> item) {
        int offset = Math.max(0, p.integer("offset", 0));
        int limit = p.integer("limit", 10);
        limit = limit <= 0 ? 10 : Math.min(limit, 100);
        int from = Math.min(offset, all.size()), to = Math.min(offset + limit, all.size());
        List<Object> list = new ArrayList<>();
        for (T t : all.subList(from, to)) list.add(item.apply(t));
        return map("pageInfo", map("list", list, "total", all.size(), "isLastPage", to >= all.size()));
    }

    private static <T> List<T> newestFirst(Set<T> set) {
        List<T> l = new ArrayList<>(set);
        Collections.reverse(l);
        return l;
    }

    private Map<String, Object> info(Account a) {
        return map("uid", a.uid, "memberUid", a.uid, "nickname", a.nickname, "photo", a.photo,
                "signature", a.signature);
    }

    private Map<String, Object> brief(Account a) {
        return map("memberUid", a.uid, "nickname", a.nickname, "photo", a.photo, "signature", a.signature);
    }

    private boolean isInvited(Account a) {
        return invitedPhones.contains(a.account);
    }

    // ---------------------------------------------------------------- sign-in

    Object sendCode(Params p) {
        String account = phone(p);
        String region = p.str("region") == null || p.str("region").isEmpty() ? "86" : p.str("region");
        String code = String.format("%04d", random.nextInt(10_000));
        codes.put(account, new SmsCode(code, region, System.currentTimeMillis() + CODE_TTL_MS));
        System.out.println("SMS code for " + region + " " + account + ": " + code);
        return null;
    }

    String lastCode(String account) {
        SmsCode c = codes.get(account);
        return c == null ? null : c.code;
    }

    Object login(Params p) {
        String account = phone(p);
        String region = p.str("region") == null || p.str("region").isEmpty() ? "86" : p.str("region");
        String smsCode = p.required("smsCode");
        SmsCode c = codes.get(account);
        if (c == null) throw fail("请先获取验证码");
        if (c.used || System.currentTimeMillis() > c.expiresAt) throw fail("验证码已过期，请重新获取");
        if (!c.code.equals(smsCode) || !c.region.equals(region)) throw fail("验证码错误");
        c.used = true;
        String uid = uidByPhone.get(account);
        Account a;
        if (uid == null) {
            a = new Account();
            a.uid = String.valueOf(nextUid++);
            a.account = account;
            a.inviteQuota = defaultQuota;
            accounts.put(a.uid, a);
            uidByPhone.put(account, a.uid);
        } else {
            a = accounts.get(uid);
        }
        a.region = region;
        Session s = new Session(hex(24), hex(16), a.uid);
        sessions.put(s.token(), s);
        return map("uid", a.uid, "account", a.account, "accessToken", s.token(), "webId", s.webId(),
                "userInfoFlag", a.nickname != null && !a.nickname.isEmpty() && a.photo != null && !a.photo.isEmpty(),
                "userInfo", info(a), "isInvited", isInvited(a), "region", a.region);
    }

    Object logOut(String token) {
        sessions.remove(token);
        return null;
    }

    // ---------------------------------------------------------------- profiles and follows

    Object userInfo(Account me, String uid) {
        Account a = user(uid);
        return map("userInfo", info(a), "followCount", a.following.size(),
                "followerCount", followers(a.uid).size(), "followedFlag", me.following.contains(a.uid));
    }

    Object updateNickname(Account me, Params p) {
        me.nickname = limited(p.required("nickname"), 20, "昵称");
        return null;
    }

    Object updatePhoto(Account me, Params p) {
        me.photo = p.required("photo");
        return null;
    }

    Object updateSignature(Account me, Params p) {
        String s = p.str("signature");
        me.signature = limited(s == null ? "" : s, 60, "签名");
        return null;
    }

    private List<String> followers(String uid) {
        List<String> l = new ArrayList<>();
        for (Account a : accounts.values()) if (a.following.contains(uid)) l.add(a.uid);
        Collections.reverse(l);
        return l;
    }

    Object addFollow(Account me, String uid) {
        Account a = user(uid);
        if (a == me) throw fail("不能关注自己");
        if (me.following.add(a.uid)) {
            notices.add(new Notice(a.uid, me.uid, System.currentTimeMillis(), new boolean[1]));
        }
        return null;
    }

    Object delFollow(Account me, String uid) {
        me.following.remove(user(uid).uid);
        return null;
    }

    /** Both flags say whether the caller follows that row's user (the follow and fans lists read one each). */
    private Object fansItem(Account me, String uid) {
        Map<String, Object> m = brief(accounts.get(uid));
        boolean mine = me.following.contains(uid);
        m.put("followFlag", mine);
        m.put("followerFlag", mine);
        return m;
    }

    private Account listOwner(Account me, Params p) {
        String uid = p.str("uid");
        return uid == null || uid.isEmpty() ? me : user(uid);
    }

    Object followList(Account me, Params p) {
        return page(newestFirst(listOwner(me, p).following), p, uid -> fansItem(me, uid));
    }

    Object followerList(Account me, Params p) {
        return page(followers(listOwner(me, p).uid), p, uid -> fansItem(me, uid));
    }

    Object followListNotInRoom(Account me, Params p) {
        Room r = rooms.get(p.integer("roomId", 0));
        List<String> ids = newestFirst(listOwner(me, p).following);
        ids.removeIf(uid -> r != null && r.members.contains(uid));
        return page(ids, p, uid -> {
            Map<String, Object> m = brief(accounts.get(uid));
            m.put("invited", r != null && r.invitedFriends.contains(uid));
            return m;
        });
    }

    // ---------------------------------------------------------------- notices, settings, blacklist, reports

    Object noticeList(Account me, Params p) {
        List<Notice> mine = new ArrayList<>();
        for (Notice n : notices) if (n.toUid().equals(me.uid)) mine.add(0, n);
        return page(mine, p, n -> {
            n.read()[0] = true;                              // listing a notice marks it read
            Account from = accounts.get(n.fromUid());
            Map<String, Object> m = brief(from);
            m.put("type", "follow");
            m.put("content", (from.nickname == null ? from.uid : from.nickname) + " 关注了你");
            m.put("createdAt", n.at());
            return m;
        });
    }

    Object unreadCount(Account me) {
        int count = 0;
        for (Notice n : notices) if (n.toUid().equals(me.uid) && !n.read()[0]) count++;
        return map("unReadCount", count);
    }

    Object notificationSettings(Account me, String uid) {
        if (!me.uid.equals(uid)) throw fail("只能查看自己的通知设置");
        return map("notification", me.notification);
    }

    Object saveNotificationSettings(Account me, Params p) {
        int v = p.requiredInt("notification");
        if (v != 0 && v != 1) throw new ApiError(BAD_PARAM, "notification 只能是 0 或 1");
        me.notification = v;
        return null;
    }

    Object blackList(Account me, Params p) {
        List<String> ids = newestFirst(me.blacklist);
        ids.removeIf(uid -> !accounts.containsKey(uid));
        return page(ids, p, uid -> brief(accounts.get(uid)));
    }

    Object unblock(Account me, String uid) {
        if (!me.blacklist.remove(user(uid).uid)) throw fail("该用户不在黑名单中");
        return null;
    }

    Object report(Account me, Params p) {
        int type = p.requiredInt("type");
        int reasonType = p.requiredInt("reasonType");
        if (type != 0 && type != 1) throw new ApiError(BAD_PARAM, "type 只能是 0（房间）或 1（用户）");
        if (reasonType < 1) throw new ApiError(BAD_PARAM, "reasonType 无效");
        String roomId = p.str("roomId"), against = p.str("againstUid");
        if (type == 0) room(p.requiredInt("roomId"));
        else if (user(p.required("againstUid")) == me) throw fail("不能举报自己");
        String imgs = p.str("imgs");
        reports.add(map("reporterUid", me.uid, "type", type, "reasonType", reasonType,
                "reasonDesc", p.str("reasonDesc"), "againstUid", against, "roomId", roomId,
                "imgs", imgs == null || imgs.isEmpty() ? List.of() : Arrays.asList(imgs.split(",")),
                "createdAt", System.currentTimeMillis()));
        return null;
    }

    List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    Object userClient(Account me, Params p) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : List.of("build", "channel", "clientVersion", "deviceToken", "osVersion", "phoneModel",
                "platform", "timezone")) {
            c.put(k, p.str(k));
        }
        c.put("updatedAt", System.currentTimeMillis());
        me.client = c;
        return null;
    }

    Map<String, Object> client(String uid) {
        return user(uid).client;
    }

    Object banners() {
        return new ArrayList<>(banners);
    }

    // ---------------------------------------------------------------- invitations

    Object invitedStatus(Account me) {
        return isInvited(me);
    }

    private int invitesLeft(Account me) {
        int used = 0;
        for (Map<String, Object> i : invitations) if (me.uid.equals(i.get("fromUid"))) used++;
        return Math.max(0, me.inviteQuota - used);
    }

    Object invite(Account me, Params p) {
        String account = phone(p);
        String fromUid = p.str("fromUid");
        if (fromUid != null && !fromUid.isEmpty() && !fromUid.equals(me.uid)) throw fail("邀请人与当前用户不符");
        if (invitedPhones.contains(account)) throw fail("该手机号已被邀请");
        if (invitesLeft(me) <= 0) throw fail("邀请次数已用完");
        String region = p.str("region");
        invitedPhones.add(account);
        invitations.add(map("account", account, "region", region == null || region.isEmpty() ? "86" : region,
                "fromUid", me.uid, "createdAt", System.currentTimeMillis()));
        return null;
    }

    /** How many invitations the caller has left (the invite screen shows it and stops at 0). */
    Object useCount(Account me) {
        return invitesLeft(me);
    }

    // ---------------------------------------------------------------- IM and uploads

    Object userSign(Account me) {
        String sign;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(IM_SECRET, "HmacSHA256"));
            sign = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(me.uid.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return map("imUserInfo", map("uid", me.uid, "sign", sign, "nickname", me.nickname, "photo", me.photo));
    }

    /** Temporary upload credentials for COS-style uploads to PUT {baseUrl}upload/<bucket>/<key>. */
    Object cosCredentials() {
        long now = System.currentTimeMillis() / 1000;
        UploadCredential c = new UploadCredential(hex(20), hex(32), now + STS_TTL_S);
        String id = "AKIDSTUB" + hex(12);
        uploadCredentials.put(id, c);
        return map("tmpSecretId", id, "tmpSecretKey", c.key(), "sessionToken", c.token(),
                "bucketName", BUCKET, "region", "ap-guangzhou", "startTime", now, "expiredTime", c.expiredTime());
    }

    /**
     * Whether an upload of <bucket>/<key> carries credentials handed out above: "Authorization:
     * q-ak=<tmpSecretId>&q-signature=<hex HmacSHA1(tmpSecretKey, "put\n<bucket>/<key>")>", the
     * sessionToken in x-cos-security-token, not expired, into the bucket they were issued for.
     */
    boolean uploadAllowed(String object, String authorization, String token) {
        // COS itself carries more fields in Authorization (q-sign-algorithm, q-sign-time,
        // q-key-time, header and parameter lists) and signs with a key derived from the key time;
        // this check reads only q-ak and q-signature.
        Map<String, String> auth = new HashMap<>();
        for (String part : authorization == null ? new String[0] : authorization.split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) auth.put(kv[0], kv[1]);
        }
        UploadCredential c = uploadCredentials.get(auth.get("q-ak"));
        if (c == null || !c.token().equals(token) || System.currentTimeMillis() / 1000 > c.expiredTime()
                || !object.startsWith(BUCKET + "/")) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(c.key().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(("put\n" + object).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, HexFormat.of().parseHex(auth.getOrDefault("q-signature", "")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Stores an uploaded file and returns its ETag (the MD5 of the content, as COS does). */
    String putFile(String path, byte[] data, String contentType) {
        files.put(path, new StoredFile(data, contentType));
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    StoredFile file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------- rooms

    private Room room(int id) {
        Room r = rooms.get(id);
        if (r == null) throw fail("房间不存在");
        return r;
    }

    private Room openRoom(Params p) {
        Room r = room(p.requiredInt("roomId"));
        if (r.deleted) throw fail("房间已关闭");
        return r;
    }

    private Room ownedRoom(Account me, Params p) {
        Room r = openRoom(p);
        if (!r.owner.equals(me.uid)) throw fail("只有房主可以操作");
        return r;
    }

    private Room newRoom(Account owner, String title, int roomType) {
        Room r = new Room();
        r.id = nextRoomId++;
        r.owner = owner.uid;
        r.title = title;
        r.roomType = roomType;
        rooms.put(r.id, r);
        enter(owner, r);
        return r;
    }

    private void enter(Account a, Room r) {
        if (a.roomId != null && a.roomId != r.id) leave(a);
        a.roomId = r.id;
        r.members.add(a.uid);
        if (r.owner.equals(a.uid)) r.heartbeatAt = System.currentTimeMillis();
    }

    private void leave(Account a) {
        Room r = a.roomId == null ? null : rooms.get(a.roomId);
        a.roomId = null;
        if (r == null) return;
        r.members.remove(a.uid);
        r.seats.remove(a.uid);
        r.applies.removeIf(m -> m.uid.equals(a.uid));
        r.invites.removeIf(m -> m.uid.equals(a.uid));
    }

    private void close(Room r) {
        r.deleted = true;
        for (String uid : new ArrayList<>(r.members)) leave(accounts.get(uid));
        r.applies.clear();
        r.invites.clear();
    }

    private void seat(Room r, String uid) {
        if (!r.members.contains(uid)) throw fail("该用户不在房间中");
        if (r.owner.equals(uid) || r.seats.contains(uid)) return;
        if (r.seats.size() + 1 >= MC_COUNT) throw fail("麦位已满");
        r.seats.add(uid);
    }

    /** The users on the mic: the owner (while in the room) first, then the seated guests. */
    private List<String> mcUids(Room r) {
        List<String> l = new ArrayList<>();
        if (r.members.contains(r.owner)) l.add(r.owner);
        l.addAll(r.seats);
        return l;
    }

    private Map<String, Object> detailUser(String uid, int type) {
        Map<String, Object> m = brief(accounts.get(uid));
        m.put("type", type);
        m.put("status", type);
        return m;
    }

    private Object homeRoom(Room r) {
        List<Object> mc = new ArrayList<>();
        for (String uid : mcUids(r)) mc.add(brief(accounts.get(uid)));
        return map("roomId", r.id, "title", r.title, "notice", r.notice, "roomType", r.roomType,
                "onlineCount", String.valueOf(r.members.size()), "memberUid", r.owner, "mcUsers", mc);
    }

    private List<Room> openRooms(Predicate<Room> filter) {
        List<Room> l = new ArrayList<>();
        for (Room r : rooms.values()) if (!r.deleted && filter.test(r)) l.add(r);
        return l;
    }

    Object createRoom(Account me, Params p) {
        int roomType = p.integer("roomType", 1);
        if (roomType != 0 && roomType != 1) throw new ApiError(BAD_PARAM, "roomType 只能是 0 或 1");
        String title = p.str("title");
        if (title == null || title.isEmpty()) title = (me.nickname == null ? me.uid : me.nickname) + "的房间";
        limited(title, 30, "标题");
        for (Room old : openRooms(r -> r.owner.equals(me.uid))) close(old);   // one live room per owner
        Room r = newRoom(me, title, roomType);
        return map("roomId", r.id, "mcCount", MC_COUNT);
    }

    Object roomInfo(Params p) {
        Room r = room(p.requiredInt("roomId"));
        return map("roomId", r.id, "memberUid", r.owner, "title", r.title, "notice", r.notice,
                "roomType", r.roomType, "deleted", r.deleted);
    }

    Object joinRoom(Account me, String roomId) {
        int id;
        try {
            id = (int) Double.parseDouble(roomId);
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAM, "roomId 不是数字: " + roomId);
        }
        Room r = room(id);
        if (r.deleted) throw fail("房间已关闭");
        enter(me, r);
        return null;
    }

    Object leaveRoom(Account me) {
        leave(me);
        return null;
    }

    Object closeRoom(Account me) {
        List<Room> mine = openRooms(r -> r.owner.equals(me.uid));
        if (mine.isEmpty()) throw fail("没有可以关闭的房间");
        mine.forEach(this::close);
        return null;
    }

    Object heartbeat(Account me) {
        if (me.roomId == null) throw fail("不在房间中");
        Room r = rooms.get(me.roomId);
        if (r.owner.equals(me.uid)) r.heartbeatAt = System.currentTimeMillis();
        return null;
    }

    Object updateTitle(Account me, Params p) {
        ownedRoom(me, p).title = limited(p.required("title"), 30, "标题");
        return null;
    }

    Object updateNotice(Account me, Params p) {
        String notice = p.str("notice");
        ownedRoom(me, p).notice = limited(notice == null ? "" : notice, 200, "公告");
        return null;
    }

    Object hotRooms(Params p) {
        List<Room> l = openRooms(r -> true);
        l.sort(Comparator.<Room>comparingInt(r -> r.members.size()).reversed()
                .thenComparing(Comparator.<Room>comparingLong(r -> r.createdAt).reversed()));
        return page(l, p, this::homeRoom);
    }

    Object followRooms(Account me, Params p) {
        List<Room> l = openRooms(r -> me.following.contains(r.owner));
        l.sort(Comparator.<Room>comparingLong(r -> r.createdAt).reversed());
        return page(l, p, this::homeRoom);
    }

    Object inviteFriend(Account me, Params p) {
        Room r = openRoom(p);
        if (!r.members.contains(me.uid)) throw fail("你不在该房间中");
        Account a = user(p.required("memberUid"));
        if (a == me) throw fail("不能邀请自己");
        if (r.members.contains(a.uid)) throw fail("对方已在房间中");
        r.invitedFriends.add(a.uid);
        return null;
    }

    // ---------------------------------------------------------------- seats

    Object mcUserList(Params p) {
        List<Object> l = new ArrayList<>();
        for (String uid : mcUids(room(p.requiredInt("roomId")))) l.add(detailUser(uid, 1));
        return l;
    }

    Object otherUserList(Params p) {
        Room r = room(p.requiredInt("roomId"));
        List<String> others = new ArrayList<>(r.members);
        others.removeAll(mcUids(r));
        others.remove(r.owner);
        return page(others, p, uid -> detailUser(uid, pending(r.applies, uid) != null ? 2 : 0));
    }

    private static MicRequest pending(List<MicRequest> list, String uid) {
        for (int i = list.size() - 1; i >= 0; i--) {
            MicRequest m = list.get(i);
            if (m.uid.equals(uid) && m.status == 0) return m;
        }
        return null;
    }

    Object applyMc(Account me, Params p) {
        Room r = openRoom(p);
        if (!r.members.contains(me.uid)) throw fail("你不在该房间中");
        if (r.owner.equals(me.uid) || r.seats.contains(me.uid)) throw fail("已在麦上");
        MicRequest m = pending(r.applies, me.uid);
        if (m == null) r.applies.add(m = new MicRequest(me.uid, null));
        m.invitationId = p.str("invitationId");
        return null;
    }

    Object applyMcList(Account me, Params p) {
        Room r = ownedRoom(me, p);
        List<MicRequest> l = new ArrayList<>();
        for (MicRequest m : r.applies) if (m.status != 2) l.add(0, m);
        return page(l, p, m -> {
            Map<String, Object> item = brief(accounts.get(m.uid));
            item.put("invitationId", m.invitationId);
            item.put("roomId", r.id);
            item.put("status", m.status);
            return item;
        });
    }

    Object updateApplyMc(Account me, Params p) {
        Room r = ownedRoom(me, p);
        int status = p.requiredInt("status");
        if (status != 1 && status != 2) throw new ApiError(BAD_PARAM, "status 只能是 1（同意）或 2（拒绝）");
        MicRequest m = pending(r.applies, p.required("memberUid"));
        if (m == null) throw fail("没有该用户的上麦申请");
        if (status == 1) seat(r, m.uid);
        m.status = status;
        return null;
    }

    Object inviteMc(Account me, Params p) {
        Room r = ownedRoom(me, p);
        String uid = user(p.required("memberUid")).uid;
        if (!r.members.contains(uid)) throw fail("该用户不在房间中");
        if (mcUids(r).contains(uid)) throw fail("该用户已在麦上");
        MicRequest m = pending(r.invites, uid);
        if (m == null) r.invites.add(m = new MicRequest(uid, null));
        return null;
    }

    Object agreeMc(Account me, Params p) {
        Room r = openRoom(p);
        String uid = p.str("memberUid");
        if (uid != null && !uid.isEmpty() && !uid.equals(me.uid)) throw fail("只能接受发给自己的邀请");
        MicRequest m = pending(r.invites, me.uid);
        if (m == null) throw fail("没有上麦邀请");
        seat(r, me.uid);
        m.status = 1;
        return null;
    }

    Object kickLeaveMc(Account me, Params p) {
        Room r = ownedRoom(me, p);
        String uid = p.required("memberUid");
        if (!r.seats.remove(uid)) throw fail("该用户不在麦上");
        r.applies.removeIf(m -> m.uid.equals(uid));
        return null;
    }

    Object leaveMc(Account me, Params p) {
        Room r = openRoom(p);
        String uid = p.str("memberUid");
        if (uid == null || uid.isEmpty()) uid = me.uid;
        if (!uid.equals(me.uid) && !r.owner.equals(me.uid)) throw fail("只能让自己下麦");
        if (!r.seats.remove(uid)) throw fail("不在麦上");
        String gone = uid;
        r.applies.removeIf(m -> m.uid.equals(gone));
        return null;
    }

    // ---------------------------------------------------------------- search

    Object search(Params p) {
        String c = p.required("c");
        int page = Math.max(0, p.integer("page", 0));
        int size = p.integer("size", 10);
        size = size <= 0 ? 10 : Math.min(size, 50);
        String s = p.str("s") == null ? "" : p.str("s").toLowerCase(Locale.ROOT);
        List<Object> hits = new ArrayList<>();
        if (c.equals("room")) {
            for (Room r : openRooms(r -> !s.isEmpty()
                    && (r.title.toLowerCase(Locale.ROOT).contains(s) || String.valueOf(r.id).equals(s)))) {
                Account owner = accounts.get(r.owner);
                hits.add(map("roomId", r.id, "title", r.title, "photo", owner.photo, "memberUid", r.owner,
                        "nickname", owner.nickname, "onlineCount", String.valueOf(r.members.size())));
            }
        } else if (c.equals("user")) {
            for (Account a : accounts.values()) {
                if (!s.isEmpty() && (a.uid.equals(s)
                        || (a.nickname != null && a.nickname.toLowerCase(Locale.ROOT).contains(s)))) {
                    hits.add(brief(a));
                }
            }
        } else {
            throw new ApiError(BAD_PARAM, "c 只能是 room 或 user");
        }
        int from = Math.min(page * size, hits.size()), to = Math.min(from + size, hits.size());
        return map("content", new ArrayList<>(hits.subList(from, to)), "totalElements", hits.size(),
                "totalPages", (hits.size() + size - 1) / size, "number", page, "size", size,
                "last", to >= hits.size());
    }
}
