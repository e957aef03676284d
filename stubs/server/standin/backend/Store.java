// Stand-in for the app's backend server, which can't be had: a small working replacement for tests and runs on this machine.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend: the in-memory store behind the REST routes of {@link ApiHandler}
 * and the socket.io channel of {@link BackendServer}. Accounts and sign-in (SMS code, the SDK
 * sign-ins as opaque codes), tokens, boards with lists, cards, labels and member roles, groups,
 * the write channel's commands and each account's log of messages, the notices a command makes for
 * the other accounts it concerns, and the operation activities a test stores. Billing answers unpaid.
 */
public final class Store {

    /** An error answered in the envelope's code. */
    public static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Hands a message to the socket.io rooms of its service and of the accounts it concerns. */
    interface Emitter {
        void emit(String service, Collection<String> accountIds, String json);
    }

    static final int SYNC_PAGE = 200;
    static final int PRIMITIVE_PAGE = 50;
    static final int NOTICE_PAGE = 100;
    static final int COMMENT_PAGE = 20;

    static final class Account {
        String id, name, banliNumber, avatar = "", phone = "", wxName = "", wxUnionId = "";
        long gmtCreate, gmtNoticeCount;
        List<String> starKanbanIds = new ArrayList<>(), unreadNoticeIds = new ArrayList<>();
        int role;
    }

    static final class Theme {
        long color;
    }

    static final class Label {
        String id, name;
        long color;
    }

    static final class Aisle {
        String id, name;
        long position, gmtCreate, gmtModify;
        boolean archived;
    }

    static final class Board {
        String id, creatorId, name, describe = "";
        boolean archived, blockade, shareEnable = true, protection;
        long gmtCreate, gmtModify, gmtAisleModify;
        Theme theme = new Theme();
        List<Label> labels = new ArrayList<>();
        List<String> adminIds = new ArrayList<>(), memberAIds = new ArrayList<>(), observerAIds = new ArrayList<>();
        List<Aisle> aisles = new ArrayList<>();
        transient boolean trashed;
    }

    static final class Cover {
        String attachmentId = "";
    }

    static final class Card {
        String id, creatorId, kanbanId, aisleId, name, describe = "", repeatMethod;
        int status, commentCount;
        long position, gmtDeadline = -1, remindMinutes = -1, gmtCreate, gmtModify;
        boolean archived, watch;
        transient boolean dueNoticed;
        Cover cover = new Cover();
        List<String> labelIds = new ArrayList<>(), memberAIds = new ArrayList<>();
        List<TodoList> todoLists = new ArrayList<>();
        List<Object> attachments = new ArrayList<>(), relations = new ArrayList<>();
        transient Set<String> watchers = new LinkedHashSet<>();
    }

    /** A card's to-do list and its items (commands 2300-2308). */
    static final class TodoList {
        String id, name;
        long position;
        List<CheckItem> checkItems = new ArrayList<>();
    }

    static final class CheckItem {
        String id, name;
        long position;
        int status;
        List<JsonObject> members = new ArrayList<>(), gmtDeadlines = new ArrayList<>();
    }

    static final class Group {
        String id, name;
        long position, gmtCreate;
        List<String> kanbanIds = new ArrayList<>();
        transient String ownerId;
    }

    private static final class Session {
        String aid, access, refresh;
        long exp;
    }

    private static final class SmsCode {
        String code;
        long issued;
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    Emitter emitter = (service, accountIds, json) -> { };
    /** Lifetime of an access token; a test may shorten it. */
    public long accessTtlSeconds = 2 * 60 * 60;
    /** The record GET client/version answers: the data file's, or what a test stores. */
    public JsonObject version;
    /** What GET kanban/templates/classic answers: the classic templates of the data file. */
    public JsonObject templates;
    /** The templates' boards by template id (the data file's "boards"): preview and copy. */
    JsonObject templateBoards = new JsonObject();
    /** What GET user/pay/sync answers per account; nothing here puts an entry, so all are unpaid. */
    public final Map<String, JsonObject> payRecords = new HashMap<>();
    /** The push device token each account uploaded last (PUT user/notice/token). */
    public final Map<String, JsonObject> noticeTokens = new java.util.concurrent.ConcurrentHashMap<>();
    /** The operation activities GET operation/activity answers, by id; nothing here puts one, a test may. */
    public final Map<String, JsonObject> operationActivities = new java.util.concurrent.ConcurrentHashMap<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> refreshes = new HashMap<>();
    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, List<String[]>> logs = new HashMap<>();
    private final Map<String, List<JsonObject>> notices = new HashMap<>();
    private final List<Map.Entry<String, JsonObject>> unsentNotices = new ArrayList<>();
    private final Map<String, List<JsonObject>> recent = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private long lastTick;

    /** Strictly increasing milliseconds: gmtModify cursors and ids never tie. */
    private long tick() {
        lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
        return lastTick;
    }

    synchronized String newId() {
        return String.format("%012x%08x", tick(), random.nextInt() & 0x7fffffff);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- sign-in ------------------------------------------------------------------------------

    synchronized void requestSmsCode(String phone) {
        SmsCode old = smsCodes.get(phone);
        long now = System.currentTimeMillis();
        if (old != null && now - old.issued < 60_000) throw new Fail(50102, "短信发送过于频繁，请一分钟后再试");
        SmsCode c = new SmsCode();
        c.code = String.format("%04d", random.nextInt(10_000));
        c.issued = now;
        smsCodes.put(phone, c);
        log("SMS code for " + phone + ": " + c.code);
    }

    /** The code last issued for a phone and not yet used, as the log shows it. */
    public synchronized String smsCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    private void useSmsCode(String phone, String code) {
        SmsCode c = smsCodes.get(phone);
        if (c == null || !c.code.equals(code)) throw new Fail(50103, "验证码错误");
        smsCodes.remove(phone);
        if (System.currentTimeMillis() - c.issued > 5 * 60_000) throw new Fail(50104, "验证码已过期");
    }

    private Account newAccount(String phone) {
        Account a = new Account();
        a.id = newId();
        Set<String> taken = new LinkedHashSet<>();
        for (Account o : accounts.values()) taken.add(o.banliNumber);
        do a.banliNumber = String.valueOf(10_000_000 + random.nextInt(90_000_000)); while (taken.contains(a.banliNumber));
        a.name = "用户" + a.banliNumber.substring(4);
        a.phone = phone;
        a.gmtCreate = System.currentTimeMillis();
        accounts.put(a.id, a);
        return a;
    }

    private JsonObject login(Account a, boolean created, String deviceId) {
        Session s = issue(a.id, deviceId);
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", s.access);
        r.addProperty("refreshToken", s.refresh);
        r.add("user", gson.toJsonTree(a));
        r.addProperty("openId", "");
        r.addProperty("newRegister", created);
        return r;
    }

    /**
     * Signs in the account an identity (a phone, or an SDK's code or token) maps to, made on first
     * use; a WeChat code given with it is bound to that account.
     */
    private JsonObject loginIdentity(String key, String phone, String wxCode, String deviceId) {
        String aid = identities.get(key);
        boolean created = aid == null;
        Account a = created ? newAccount(phone) : accounts.get(aid);
        identities.put(key, a.id);
        if (wxCode != null) {
            identities.put("wx:" + wxCode, a.id);
            a.wxUnionId = wxCode;
        }
        return login(a, created, deviceId);
    }

    synchronized JsonObject loginPhone(String phone, String code, String wxCode, String deviceId) {
        useSmsCode(phone, code);
        return loginIdentity("phone:" + phone, phone, wxCode, deviceId);
    }

    synchronized JsonObject loginWx(String code, String deviceId) {
        String aid = identities.get("wx:" + code);
        if (aid == null) throw new Fail(50107, "当前微信号还没绑定任何帐号，请用手机号登录后进行绑定");
        return login(accounts.get(aid), false, deviceId);
    }

    /**
     * Carrier one-click and Feishu sign-in. The SDK stand-ins' "secverify:<phone>:<nonce>"
     * signs in the account of that phone (the carrier vouched for it) and "larksso:<deviceId>:<nonce>" the
     * Feishu user of that device; any other token or code is the identity itself.
     */
    synchronized JsonObject loginSdk(String key, String wxCode, String deviceId) {
        int end = key.lastIndexOf(':');
        if (key.startsWith("mob:secverify:") && end > 14) {
            String phone = key.substring(14, end);
            return loginIdentity("phone:" + phone, phone, wxCode, deviceId);
        }
        if (key.startsWith("feishu:larksso:") && end > 15) key = "feishu:" + key.substring(15, end);
        return loginIdentity(key, "", wxCode, deviceId);
    }

    /** The companion app's web sign-in: one-time auth codes, each for the companion account signed in on the page. */
    private final Map<String, String> openCodes = new HashMap<>();

    synchronized String issueOpenCode(String account) {
        if (account.isBlank()) throw new Fail(-10203, "请输入账号");
        String code = randomHex(16);
        openCodes.put(code, account.trim());
        return code;
    }

    synchronized JsonObject loginOpen(String code, String deviceId) {
        String account = openCodes.remove(code);
        if (account == null) throw new Fail(-20315, "轻推授权信息错误");
        return loginIdentity("valmeno:" + account, "", null, deviceId);
    }

    private Session issue(String aid, String deviceId) {
        Session s = new Session();
        s.aid = aid;
        s.exp = System.currentTimeMillis() / 1000 + accessTtlSeconds;
        JsonObject payload = new JsonObject();
        payload.addProperty("aid", aid);
        payload.addProperty("device", deviceId == null ? "" : deviceId);
        payload.addProperty("deviceType", "android");
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        payload.addProperty("exp", s.exp);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        s.access = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "." + randomHex(16);
        s.refresh = randomHex(32);
        sessions.put(s.access, s);
        refreshes.put(s.refresh, s);
        return s;
    }

    /** The account of a live access token, or null. */
    public synchronized String accountOf(String accessToken) {
        Session s = accessToken == null ? null : sessions.get(accessToken);
        return s == null || s.exp <= System.currentTimeMillis() / 1000 ? null : s.aid;
    }

    /** The account of an "Authorization: Bearer" header, else -10105 (unknown) or 10101 (expired). */
    synchronized String authorize(String header) {
        Session s = header == null || !header.startsWith("Bearer ") ? null : sessions.get(header.substring(7));
        if (s == null) throw new Fail(-10105, "非法的认证信息");
        if (s.exp <= System.currentTimeMillis() / 1000) throw new Fail(10101, "认证信息过期");
        return s.aid;
    }

    /** A refresh token is good once; the access token it came with lives on until its exp. */
    synchronized JsonObject refresh(String refreshToken) {
        Session old = refreshes.remove(refreshToken);
        if (old == null) throw new Fail(-10103, "服务端认证信息失效");
        Session s = issue(old.aid, null);
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", s.access);
        r.addProperty("refreshToken", s.refresh);
        return r;
    }

    // ---- accounts, billing --------------------------------------------------------------------

    public synchronized JsonElement self(String aid) {
        return gson.toJsonTree(accounts.get(aid));
    }

    synchronized JsonObject users(List<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            Account a = accounts.get(id);
            if (a == null) continue;
            JsonObject u = new JsonObject();
            u.addProperty("id", a.id);
            u.addProperty("banliNumber", a.banliNumber);
            u.addProperty("name", a.name);
            u.addProperty("avatar", a.avatar);
            u.add("phone", null);
            list.add(u);
        }
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(list));
        return r;
    }

    synchronized JsonElement updateSelf(String aid, String name, String banliNumber, String avatar) {
        Account a = accounts.get(aid);
        if (banliNumber != null) {
            for (Account o : accounts.values()) {
                if (o != a && banliNumber.equals(o.banliNumber)) throw new Fail(50106, "此板栗号已经被使用");
            }
            a.banliNumber = banliNumber;
        }
        if (name != null) a.name = name;
        if (avatar != null) a.avatar = avatar;
        return gson.toJsonTree(a);
    }

    synchronized JsonObject paySync(String aid) {
        JsonObject paid = payRecords.get(aid);
        if (paid != null) return paid;
        JsonObject plan = new JsonObject();
        plan.addProperty("id", "free");
        plan.addProperty("name", "免费版");
        plan.addProperty("platform", "android");
        plan.add("promise", new com.google.gson.JsonArray());
        JsonObject r = new JsonObject();
        r.addProperty("status", "no_active_license");
        r.add("plan", plan);
        r.addProperty("trial", false);
        r.addProperty("expireTime", 0);
        return r;
    }

    /** The account a pay ticket was issued to (POST user/function/ticket), or null. */
    public synchronized String accountOfTicket(String ticket) {
        return tickets.get(ticket);
    }

    synchronized JsonObject ticket(String aid) {
        String t = randomHex(16);
        tickets.put(t, aid);
        JsonObject r = new JsonObject();
        r.addProperty("ticket", t);
        return r;
    }

    // ---- the account's WeChat, phone, sign-out and deletion; avatars and other files --------------

    /** Binds the WeChat account of a sign-in code (a WeChat sign-in code names its WeChat user; the nickname is a placeholder). */
    synchronized JsonElement bindWx(String aid, String code) {
        String owner = identities.get("wx:" + code);
        if (owner != null && !owner.equals(aid)) throw new Fail(50105, "微信号已绑定其他帐号");
        Account a = accounts.get(aid);
        identities.put("wx:" + code, aid);
        a.wxUnionId = code;
        a.wxName = "微信用户";
        return gson.toJsonTree(a);
    }

    synchronized JsonElement unbindWx(String aid, String wxUnionId) {
        Account a = accounts.get(aid);
        if (a.wxUnionId.isEmpty() || !a.wxUnionId.equals(wxUnionId)) throw new Fail(50206, "当前帐号绑定的微信号不匹配");
        identities.remove("wx:" + wxUnionId);
        a.wxUnionId = "";
        a.wxName = "";
        return gson.toJsonTree(a);
    }

    synchronized void requestPhoneChangeCode(String aid, String phone) {
        String owner = identities.get("phone:" + phone);
        if (owner != null && !owner.equals(aid)) throw new Fail(50101, "当前手机号已使用");
        requestSmsCode(phone);
    }

    /** The new phone, confirmed by the code sent to it, replaces the old one as the account's sign-in. */
    synchronized void changePhone(String aid, String phone, String code) {
        useSmsCode(phone, code);
        Account a = accounts.get(aid);
        identities.remove("phone:" + a.phone);
        identities.put("phone:" + phone, aid);
        a.phone = phone;
    }

    /** Signs a device out: its push token is dropped, so notices no longer reach it. */
    synchronized void logoff(String aid, String deviceToken) {
        JsonObject token = noticeTokens.get(aid);
        if (token != null && deviceToken.equals(str(token, "deviceToken"))) noticeTokens.remove(aid);
    }

    synchronized void requestDeleteCode(String aid) {
        Account a = accounts.get(aid);
        if (a.phone.isEmpty()) throw new Fail(50116, "当前账号未绑定手机号");
        requestSmsCode(a.phone);
    }

    /** Deletes the account with the code sent to its phone; its identities and sessions go with it. */
    synchronized void deleteAccount(String aid, String code) {
        Account a = accounts.get(aid);
        for (Board b : boards.values()) {
            if (!b.trashed && isMember(b, aid)) throw new Fail(50109, "帐号下还有关联的看板，不能注销");
        }
        useSmsCode(a.phone, code);
        accounts.remove(aid);
        identities.values().removeIf(aid::equals);
        sessions.values().removeIf(x -> x.aid.equals(aid));
        refreshes.values().removeIf(x -> x.aid.equals(aid));
        noticeTokens.remove(aid);
    }

    /** The files uploaded to the object store (bucket "oss"), by key. */
    public final Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<>();
    /** Multipart uploads in progress: each one's parts by number. */
    final Map<String, java.util.TreeMap<Integer, byte[]>> uploads = new java.util.concurrent.ConcurrentHashMap<>();

    /** Upload credentials for one file: its key in the object store at origin, and temporary keys. */
    synchronized JsonObject uploadSignature(String aid, String origin, String name) {
        JsonObject r = new JsonObject();
        r.addProperty("accessKeyId", randomHex(8));
        r.addProperty("accessKeySecret", randomHex(16));
        r.addProperty("securityToken", randomHex(16));
        r.addProperty("bucket", "oss");
        r.addProperty("endpoint", origin);
        r.addProperty("expiration", java.time.Instant.now().plusSeconds(3600).toString());
        r.addProperty("key", aid + "/" + newId() + "/" + name);
        r.addProperty("baseUrl", origin + "/oss");
        r.addProperty("policy", "");
        return r;
    }

    // ---- boards, groups, sync -----------------------------------------------------------------

    private static boolean isMember(Board b, String aid) {
        return b.adminIds.contains(aid) || b.memberAIds.contains(aid) || b.observerAIds.contains(aid);
    }

    private static Set<String> members(Board b) {
        Set<String> s = new LinkedHashSet<>(b.adminIds);
        s.addAll(b.memberAIds);
        s.addAll(b.observerAIds);
        return s;
    }

    synchronized boolean isMember(String boardId, String aid) {
        Board b = boards.get(boardId);
        return b != null && !b.trashed && isMember(b, aid);
    }

    private Board board(String id, String aid) {
        Board b = boards.get(id);
        if (b == null || b.trashed) throw new Fail(20301, "看板不存在");
        if (!isMember(b, aid)) throw new Fail(20306, "用户不在看板中");
        return b;
    }

    /** A board the account may read: its own, or one whose sharing is on. */
    private Board readable(String id, String aid) {
        Board b = boards.get(id);
        if (b != null && !b.trashed && b.shareEnable && !isMember(b, aid)) return b;
        return board(id, aid);
    }

    synchronized JsonElement boardOf(String aid, String id) {
        return gson.toJsonTree(readable(id, aid));
    }

    /** Free plan: FREE_BOARDS boards the account created and has not deleted; a paid account (payRecords) has no limit. */
    static final int FREE_BOARDS = 5;

    private long created(String aid) {
        return boards.values().stream().filter(b -> !b.trashed && b.creatorId.equals(aid)).count();
    }

    synchronized JsonObject usedInfo(String aid) {
        JsonObject r = new JsonObject();
        r.addProperty("createdKanbanCount", created(aid));
        r.addProperty("canBeCreateKanbanCount", payRecords.containsKey(aid) ? -1 : Math.max(0, FREE_BOARDS - created(aid)));
        return r;
    }

    synchronized JsonElement createBoard(String aid, String name, long color, String groupId) {
        Board b = newBoard(aid, name, color, groupId);
        activity(aid, b, null, 5, name);
        return gson.toJsonTree(b);
    }

    private Board newBoard(String aid, String name, long color, String groupId) {
        if (!payRecords.containsKey(aid) && created(aid) >= FREE_BOARDS) throw new Fail(50112, "帐户未付费");
        Group g = groupId == null ? null : group(aid, groupId);
        Board b = new Board();
        b.id = newId();
        b.creatorId = aid;
        b.name = name;
        b.theme.color = color;
        b.adminIds.add(aid);
        b.memberAIds.add(aid); // memberAIds lists every member but observers, admins too
        b.gmtCreate = b.gmtModify = b.gmtAisleModify = tick();
        boards.put(b.id, b);
        if (g != null) g.kanbanIds.add(b.id);
        return b;
    }

    /** A card copied into aisle of board k (its members kept only within the same board). */
    private Card copyCard(Card from, Board k, String aisle, String aid) {
        Card c = gson.fromJson(gson.toJson(from), Card.class);
        c.id = newId();
        c.creatorId = aid;
        c.kanbanId = k.id;
        c.aisleId = aisle;
        if (!from.kanbanId.equals(k.id)) {
            c.memberAIds = new ArrayList<>();
            c.labelIds = new ArrayList<>();
        }
        c.gmtCreate = c.gmtModify = tick();
        cards.put(c.id, c);
        cardActivity(aid, k, c, 111, null);
        return c;
    }

    private List<Card> cardsOf(String aisleId) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards.values()) if (c.aisleId.equals(aisleId) && !c.archived) list.add(c);
        list.sort(Comparator.comparingLong(c -> c.position));
        return list;
    }

    /** POST kanban/copy: a board the account may read, copied with its open lists and cards into a new board of its own. */
    synchronized JsonElement copyBoard(String aid, String kanbanId, String name, Long color, String groupId) {
        Board from = readable(kanbanId, aid);
        Board b = newBoard(aid, name == null ? from.name : name, color == null ? from.theme.color : color, groupId);
        b.describe = from.describe;
        activity(aid, b, null, 8, b.name);
        b.labels = gson.fromJson(gson.toJson(from.labels), new com.google.gson.reflect.TypeToken<List<Label>>() {}.getType());
        for (Aisle a : from.aisles) {
            if (a.archived) continue;
            Aisle n = gson.fromJson(gson.toJson(a), Aisle.class);
            n.id = newId();
            n.gmtCreate = n.gmtModify = tick();
            b.aisles.add(n);
            for (Card c : cardsOf(a.id)) copyCard(c, b, n.id, aid).labelIds = new ArrayList<>(c.labelIds);
        }
        return gson.toJsonTree(b);
    }

    /** A template's board (GET kanban/template/preview): name, theme, labels, lists with their cards. */
    synchronized JsonObject templatePreview(String templateId) {
        JsonElement t = templateBoards.get(templateId);
        if (t == null) throw new Fail(20330, "模板不存在");
        return t.getAsJsonObject();
    }

    /** POST kanban/template/copy: a new board of the account's with the template's labels, lists and cards. */
    synchronized JsonElement copyTemplate(String aid, String templateId) {
        JsonObject t = templatePreview(templateId);
        Board b = newBoard(aid, str(t, "name"), t.getAsJsonObject("theme").get("color").getAsLong(), null);
        activity(aid, b, null, 5, b.name);
        Map<String, String> labelIds = new HashMap<>();
        for (JsonElement e : t.has("labels") ? t.getAsJsonArray("labels") : new com.google.gson.JsonArray()) {
            Label l = gson.fromJson(e, Label.class);
            labelIds.put(l.id, l.id = newId());
            b.labels.add(l);
        }
        for (JsonElement e : t.getAsJsonArray("aisles")) {
            Aisle a = new Aisle();
            a.id = newId();
            a.name = str(e.getAsJsonObject(), "name");
            a.position = (b.aisles.size() + 1) * 0x100000L;
            a.gmtCreate = a.gmtModify = tick();
            b.aisles.add(a);
            int n = 0;
            for (JsonElement ce : e.getAsJsonObject().getAsJsonArray("cards")) {
                JsonObject ct = ce.getAsJsonObject();
                Card c = new Card();
                c.id = newId();
                c.creatorId = aid;
                c.kanbanId = b.id;
                c.aisleId = a.id;
                c.name = str(ct, "name");
                if (ct.has("description")) c.describe = str(ct, "description");
                if (ct.has("labelIds")) for (JsonElement l : ct.getAsJsonArray("labelIds")) c.labelIds.add(labelIds.get(l.getAsString()));
                c.position = ++n * 0x100000L;
                c.gmtCreate = c.gmtModify = tick();
                cards.put(c.id, c);
                cardActivity(aid, b, c, 222, null);
            }
        }
        touchAisles(b);
        return gson.toJsonTree(b);
    }

    /**
     * POST kanban/aisle/copy: a list and its open cards copied to the end of a board the account
     * edits; its members are told (2100, then 2200 for each card).
     */
    synchronized JsonObject copyAisle(String aid, String id, String name, String fromKanbanId, String toKanbanId) {
        Aisle from = aisle(board(fromKanbanId, aid), id);
        Board k = board(toKanbanId, aid);
        if (k.observerAIds.contains(aid)) throw new Fail(20306, "用户不在看板中");
        Aisle a = new Aisle();
        a.id = newId();
        a.name = name;
        a.position = k.aisles.stream().mapToLong(x -> x.position).max().orElse(0) + 1048576;
        a.gmtCreate = a.gmtModify = tick();
        k.aisles.add(a);
        touchAisles(k);
        JsonObject mo = new JsonObject();
        mo.addProperty("kanbanId", k.id);
        mo.addProperty("id", a.id);
        mo.addProperty("name", a.name);
        mo.addProperty("position", a.position);
        publish("kanban/" + k.id, null, 2100, mo, members(k));
        activity(aid, k, null, 13, a.name);
        List<Card> copies = new ArrayList<>();
        for (Card c : cardsOf(from.id)) {
            Card n = copyCard(c, k, a.id, aid);
            copies.add(n);
            JsonObject cmo = new JsonObject();
            cmo.addProperty("kanbanId", k.id);
            cmo.addProperty("id", n.id);
            cmo.addProperty("aisleId", a.id);
            cmo.addProperty("name", n.name);
            cmo.addProperty("aisleName", a.name);
            cmo.addProperty("position", n.position);
            publish("kanban/" + k.id, null, 2200, cmo, members(k));
        }
        JsonObject r = new JsonObject();
        r.add("aisle", gson.toJsonTree(a));
        r.add("cards", gson.toJsonTree(copies));
        return r;
    }

    synchronized JsonObject recent(String aid) {
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(recent.getOrDefault(aid, List.of())));
        return r;
    }

    private Group group(String aid, String id) {
        Group g = groups.get(id);
        if (g == null || !g.ownerId.equals(aid)) throw new Fail(20315, "分组不存在");
        return g;
    }

    private void checkGroupName(String aid, String name, Group self) {
        for (Group g : groups.values()) {
            if (g != self && g.ownerId.equals(aid) && g.name.equals(name)) throw new Fail(50208, "分组名称不可重复");
        }
    }

    synchronized JsonElement createGroup(String aid, String name, long position) {
        checkGroupName(aid, name, null);
        Group g = new Group();
        g.id = newId();
        g.ownerId = aid;
        g.name = name;
        g.position = position;
        g.gmtCreate = System.currentTimeMillis();
        groups.put(g.id, g);
        return groupMessage(aid, 1100, g);
    }

    synchronized JsonElement renameGroup(String aid, String id, String name) {
        Group g = group(aid, id);
        checkGroupName(aid, name, g);
        g.name = name;
        return groupMessage(aid, 1102, g);
    }

    synchronized void deleteGroup(String aid, String id) {
        groupMessage(aid, 1101, groups.remove(group(aid, id).id));
    }

    /** The group as answered, also sent to the account's clients as the message of the change (1100-1102). */
    private JsonElement groupMessage(String aid, int cmd, Group g) {
        JsonObject body = gson.toJsonTree(g).getAsJsonObject();
        publish("user/" + aid, null, cmd, body, List.of(aid));
        return body;
    }

    /** The account's groups (resultList, by position) and the boards in none of them (noGroupKanbanIds). */
    public synchronized JsonObject groups(String aid) {
        List<Group> mine = new ArrayList<>();
        Set<String> grouped = new LinkedHashSet<>();
        for (Group g : groups.values()) {
            if (!g.ownerId.equals(aid)) continue;
            mine.add(g);
            grouped.addAll(g.kanbanIds);
        }
        mine.sort(Comparator.comparingLong(g -> g.position));
        List<String> rest = new ArrayList<>();
        for (Board b : boards.values()) {
            if (!b.trashed && isMember(b, aid) && !grouped.contains(b.id)) rest.add(b.id);
        }
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(mine));
        r.add("noGroupKanbanIds", gson.toJsonTree(rest));
        return r;
    }

    private JsonObject page(List<?> sorted) {
        JsonObject r = new JsonObject();
        r.addProperty("hasMore", sorted.size() > SYNC_PAGE);
        r.add("resultList", gson.toJsonTree(sorted.subList(0, Math.min(SYNC_PAGE, sorted.size()))));
        return r;
    }

    /** The member's boards changed after the cursor, oldest change first. */
    synchronized JsonObject syncBoards(String aid, long gmtModify) {
        List<Board> list = new ArrayList<>();
        for (Board b : boards.values()) {
            if (!b.trashed && isMember(b, aid) && b.gmtModify > gmtModify) list.add(b);
        }
        list.sort(Comparator.comparingLong(b -> b.gmtModify));
        return page(list);
    }

    /** Cards changed after the cursor, of one board (kanbanId) or of all the member's boards. */
    synchronized JsonObject syncCards(String aid, String kanbanId, long gmtModify) {
        if (kanbanId != null) readable(kanbanId, aid);
        List<Card> list = new ArrayList<>();
        for (Card c : cards.values()) {
            boolean wanted = kanbanId == null ? isMember(c.kanbanId, aid) : c.kanbanId.equals(kanbanId);
            if (wanted && c.gmtModify > gmtModify) list.add(c);
            c.watch = c.watchers.contains(aid); // the account's own watch flag, as cardJson gives it
        }
        list.sort(Comparator.comparingLong(c -> c.gmtModify));
        return page(list);
    }

    /**
     * GET kanban/card/search/v2: the cards on the account's boards whose name or description holds the keyword,
     * oldest first, a page of pageSize after lastCardId; an empty keyword finds nothing.
     */
    synchronized JsonObject searchCards(String aid, String keyword, int pageSize, String lastCardId) {
        List<Card> found = new ArrayList<>();
        for (Card c : cards.values()) {
            if (!keyword.isEmpty() && c.id.compareTo(lastCardId) > 0 && isMember(c.kanbanId, aid)
                    && (c.name.contains(keyword) || c.describe.contains(keyword))) found.add(c);
        }
        found.sort(Comparator.comparing(c -> c.id));
        boolean more = found.size() > pageSize;
        List<Card> page = found.subList(0, Math.min(pageSize, found.size()));
        JsonObject r = new JsonObject();
        r.addProperty("hasMore", more);
        r.add("resultList", gson.toJsonTree(page));
        return r;
    }

    // ---- the write channel --------------------------------------------------------------------

    synchronized JsonObject serviceIds(int size) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < size; i++) ids.add(newId());
        JsonObject r = new JsonObject();
        r.add("list", gson.toJsonTree(ids));
        return r;
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) throw new Fail(-10203, "请求参数有误: " + key);
        return e.getAsString();
    }

    private Aisle aisle(Board k, String id) {
        for (Aisle a : k.aisles) if (a.id.equals(id)) return a;
        throw new Fail(20303, "列不存在");
    }

    private Card card(Board k, String id) {
        Card c = cards.get(id);
        if (c == null || !c.kanbanId.equals(k.id)) throw new Fail(20302, "卡片不存在");
        return c;
    }

    private void touchAisles(Board k) {
        k.gmtModify = k.gmtAisleModify = tick();
    }

    /**
     * Applies one command of POST socket/action, logs the message for every account it concerns
     * and emits it; answers the message id.
     */
    synchronized String action(String aid, String localId, String service, int cmd, String bodyJson) {
        JsonObject b;
        try {
            b = JsonParser.parseString(bodyJson).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(-10203, "请求参数有误: body");
        }
        Collection<String> to;
        if (cmd == 2018) {
            List<JsonObject> list = recent.computeIfAbsent(aid, k -> new ArrayList<>());
            String kanbanId = str(b, "kanbanId");
            list.removeIf(r -> r.get("kanbanId").getAsString().equals(kanbanId));
            if (!b.has("isAdd") || b.get("isAdd").getAsBoolean()) {
                JsonObject r = new JsonObject();
                r.addProperty("kanbanId", kanbanId);
                r.addProperty("time", str(b, "time"));
                list.add(0, r);
            }
            to = List.of(aid);
        } else if (cmd == 1001 || cmd == 1103 || cmd == 1104) {
            // the account's star list (newest first), a board moved between its groups, a group's position
            Account a = accounts.get(aid);
            switch (cmd) {
                case 1001 -> {
                    String kanbanId = str(b, "id");
                    a.starKanbanIds.remove(kanbanId);
                    if (b.get("star").getAsBoolean()) a.starKanbanIds.add(0, board(kanbanId, aid).id);
                }
                case 1103 -> {
                    String kanbanId = board(str(b, "kanbanId"), aid).id;
                    for (Group g : groups.values()) if (g.ownerId.equals(aid)) g.kanbanIds.remove(kanbanId);
                    if (b.has("toGroupId") && !b.get("toGroupId").isJsonNull()) group(aid, str(b, "toGroupId")).kanbanIds.add(0, kanbanId);
                }
                default -> group(aid, str(b, "id")).position = b.get("position").getAsLong();
            }
            to = List.of(aid);
        } else if (cmd >= 2000 && cmd < 2100 || cmd == 20010 || cmd == 20011) {
            Board k = cmd == 2021 || cmd == 2022 ? trashed(str(b, "id"), aid) : board(str(b, "id"), aid);
            to = members(k);
            switch (cmd) {
                case 2001 -> k.name = str(b, "name");
                case 2002 -> k.archived = b.get("archived").getAsBoolean();
                case 2003 -> {
                    String who = str(b, "accountId");
                    if (!accounts.containsKey(who)) throw new Fail(-10203, "请求参数有误: accountId");
                    if (!isMember(k, who)) notice(who, aid, 3, "/kanban/detail?kanbanId=" + k.id, k.name);
                    setRole(k, who, b.has("inviteRole") ? b.get("inviteRole").getAsString() : "member");
                    added(aid, who);
                    to = members(k);
                }
                case 2004 -> {
                    String who = str(b, "accountId");
                    k.adminIds.remove(who);
                    k.memberAIds.remove(who);
                    k.observerAIds.remove(who);
                }
                case 2009 -> k.trashed = true;
                // board settings: description, labels, theme, sharing, the trash
                case 2008 -> k.describe = str(b, "describe");
                case 2005, 2007 -> {
                    Label l = k.labels.stream().filter(x -> x.id.equals(str(b, "labelId"))).findFirst().orElseGet(() -> {
                        Label n = new Label();
                        n.id = str(b, "labelId");
                        k.labels.add(n);
                        return n;
                    });
                    l.name = text(b, "labelName");
                    l.color = b.get("labelColor").getAsLong();
                }
                case 2006 -> {
                    k.labels.removeIf(l -> l.id.equals(str(b, "labelId")));
                    for (Card c : cards.values()) if (c.kanbanId.equals(k.id)) c.labelIds.remove(str(b, "labelId"));
                }
                case 20010 -> k.theme.color = b.getAsJsonObject("theme").get("color").getAsLong();
                case 20011 -> k.shareEnable = b.get("shareEnable").getAsBoolean();
                case 2021 -> k.trashed = false;
                case 2022 -> {
                    boards.remove(k.id);
                    cards.values().removeIf(c -> c.kanbanId.equals(k.id));
                    for (Group g : groups.values()) g.kanbanIds.remove(k.id);
                }
                default -> throw new Fail(-10203, "请求参数有误: cmd " + cmd);
            }
            k.gmtModify = tick();
        } else if (cmd >= 2100 && cmd < 2200) {
            Board k = board(str(b, "kanbanId"), aid);
            to = members(k);
            String id = str(b, "id");
            switch (cmd) {
                case 2100 -> {
                    Aisle a = k.aisles.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
                    if (a == null) {
                        a = new Aisle();
                        a.id = id;
                        a.gmtCreate = System.currentTimeMillis();
                        k.aisles.add(a);
                    }
                    a.name = str(b, "name");
                    a.position = b.get("position").getAsLong();
                }
                case 2101 -> aisle(k, id).name = str(b, "name");
                case 2102 -> aisle(k, id).archived = b.get("archived").getAsBoolean();
                case 2103 -> aisle(k, id).position = b.get("position").getAsLong();
                case 2105 -> {
                    k.aisles.remove(aisle(k, id));
                    cards.values().removeIf(c -> c.kanbanId.equals(k.id) && c.aisleId.equals(id));
                }
                default -> throw new Fail(-10203, "请求参数有误: cmd " + cmd);
            }
            touchAisles(k);
            if (cmd != 2105) aisle(k, id).gmtModify = k.gmtModify;
        } else if (cmd >= 2200 && cmd < 2300) {
            Board k = board(str(b, "kanbanId"), aid);
            to = members(k);
            String id = b.has("cardId") ? str(b, "cardId") : str(b, "id");
            Card c;
            switch (cmd) {
                case 2200 -> {
                    aisle(k, str(b, "aisleId"));
                    c = cards.get(id);
                    if (c == null) {
                        c = new Card();
                        c.id = id;
                        c.creatorId = aid;
                        c.watchers.add(aid); // its creator watches a new card, as the app counts it
                        c.kanbanId = k.id;
                        c.gmtCreate = System.currentTimeMillis();
                        cards.put(id, c);
                    }
                    c.aisleId = str(b, "aisleId");
                    c.name = str(b, "name");
                    c.position = b.get("position").getAsLong();
                }
                case 2201 -> (c = card(k, id)).name = str(b, "name");
                case 2202 -> (c = card(k, id)).describe = str(b, "describe");
                case 2203 -> (c = card(k, id)).status = b.get("status").getAsInt();
                case 2204 -> {
                    (c = card(k, id)).gmtDeadline = b.get("gmtDeadline").getAsLong();
                    c.dueNoticed = false;
                }
                case 2210 -> {
                    c = card(k, id);
                    String who = str(b, "accountId");
                    if (!isMember(k, who)) throw new Fail(20306, "用户不在看板中");
                    if (!c.memberAIds.contains(who)) {
                        c.memberAIds.add(who);
                        notice(who, aid, 218, cardUrl(c), c.name);
                    }
                }
                case 2221 -> (c = card(k, id)).remindMinutes = b.get("remindMinutes").getAsLong();
                case 2206 -> (c = card(k, id)).archived = b.get("archived").getAsBoolean();
                case 2207, 2208 -> {
                    c = card(k, id);
                    c.aisleId = aisle(k, str(b, "aisleId")).id;
                    c.position = b.get("position").getAsLong();
                }
                case 2216 -> cards.remove((c = card(k, id)).id);
                case 2211 -> (c = card(k, id)).memberAIds.remove(str(b, "accountId"));
                case 2212 -> {
                    c = card(k, id);
                    if (!c.labelIds.contains(str(b, "labelId"))) c.labelIds.add(str(b, "labelId"));
                }
                case 2213 -> (c = card(k, id)).labelIds.remove(str(b, "labelId"));
                case 2218 -> (c = card(k, id)).cover.attachmentId = str(b.getAsJsonObject("cover"), "attachmentId");
                case 2222 -> (c = card(k, id)).repeatMethod = str(b, "repeatMethod");
                case 2214 -> (c = card(k, id)).attachments.add(b.getAsJsonObject("attachment"));
                case 2215 -> (c = card(k, id)).attachments.remove(attachment(c, str(b, "attachmentId")));
                case 2219 -> attachment(c = card(k, id), str(b, "attachmentId")).addProperty("name", str(b, "name"));
                case 2223 -> relate(c = card(k, id), str(b, "relationId"), str(b, "relationType"), b.get("position").getAsLong());
                case 2224 -> (c = card(k, id)).relations.remove(relation(c, str(b, "relationId")));
                default -> throw new Fail(-10203, "请求参数有误: cmd " + cmd);
            }
            c.gmtModify = tick();
            cardActivity(aid, k, c, cmd, b);
        } else if (cmd >= 2300 && cmd < 2400) {
            Board k = board(str(b, "kanbanId"), aid);
            to = members(k);
            Card c = card(k, str(b, "cardId"));
            applyTodo(c, cmd, b);
            c.gmtModify = tick();
            cardActivity(aid, k, c, cmd, b);
        } else if (cmd == 1002) {
            Card c = card(board(str(b, "kanbanId"), aid), str(b, "id"));
            if (b.get("isWatch").getAsBoolean()) c.watchers.add(aid); else c.watchers.remove(aid);
            to = List.of(aid);
        } else if (cmd >= 2502 && cmd <= 2504) {
            Account a = accounts.get(aid);
            switch (cmd) {
                case 2502 -> a.unreadNoticeIds.remove(str(b, "id"));
                case 2503 -> a.gmtNoticeCount = b.get("gmtNoticeCount").getAsLong();
                default -> a.unreadNoticeIds.clear();
            }
            to = List.of(aid);
        } else {
            throw new Fail(-10203, "请求参数有误: cmd " + cmd);
        }
        String id = publish(service, localId, cmd, b, to);
        sendNotices();
        commandActivity(aid, cmd, b);
        return id;
    }

    // ---- cards: to-do lists, detail, copy, activities ----------------------------------------------

    private static TodoList todo(Card c, String id) {
        for (TodoList t : c.todoLists) if (t.id.equals(id)) return t;
        throw new Fail(20307, "清单不存在");
    }

    private static CheckItem check(TodoList t, String id) {
        for (CheckItem i : t.checkItems) if (i.id.equals(id)) return i;
        throw new Fail(20308, "检查项不存在");
    }

    private void applyTodo(Card c, int cmd, JsonObject b) {
        switch (cmd) {
            case 2300 -> {
                TodoList t = new TodoList();
                t.id = str(b, "id");
                t.name = str(b, "name");
                t.position = b.get("position").getAsLong();
                c.todoLists.removeIf(x -> x.id.equals(t.id));
                c.todoLists.add(t);
            }
            case 2301 -> todo(c, str(b, "id")).name = str(b, "name");
            case 2302 -> todo(c, str(b, "id")).position = b.get("position").getAsLong();
            case 2303 -> c.todoLists.remove(todo(c, str(b, "id")));
            case 2304 -> {
                TodoList t = todo(c, str(b, "todoId"));
                CheckItem i = new CheckItem();
                i.id = str(b, "id");
                i.name = str(b, "name");
                i.position = b.get("position").getAsLong();
                checkPeople(i, b);
                t.checkItems.removeIf(x -> x.id.equals(i.id));
                t.checkItems.add(i);
            }
            case 2305 -> {
                CheckItem i = check(todo(c, str(b, "todoId")), str(b, "id"));
                i.name = str(b, "name");
                checkPeople(i, b);
            }
            case 2306 -> check(todo(c, str(b, "todoId")), str(b, "id")).status = b.get("status").getAsInt();
            case 2307 -> {
                TodoList from = todo(c, str(b, "fromTodoId")), into = todo(c, str(b, "toTodoId"));
                CheckItem i = check(from, str(b, "id"));
                from.checkItems.remove(i);
                i.position = b.get("position").getAsLong();
                into.checkItems.add(i);
            }
            case 2308 -> {
                TodoList t = todo(c, str(b, "todoId"));
                t.checkItems.remove(check(t, str(b, "id")));
            }
            default -> throw new Fail(-10203, "请求参数有误: cmd " + cmd);
        }
        for (TodoList t : c.todoLists) t.checkItems.sort(Comparator.comparingLong(i -> i.position));
        c.todoLists.sort(Comparator.comparingLong(t -> t.position));
    }

    private void checkPeople(CheckItem i, JsonObject b) {
        if (b.has("members")) i.members = gson.fromJson(b.get("members"), new com.google.gson.reflect.TypeToken<List<JsonObject>>() {}.getType());
        if (b.has("gmtDeadlines")) i.gmtDeadlines = gson.fromJson(b.get("gmtDeadlines"), new com.google.gson.reflect.TypeToken<List<JsonObject>>() {}.getType());
    }

    /** A card as the account sees it (GET card/v2 and batch/mix/info): its own watch flag. */
    private JsonElement cardJson(Card c, String aid) {
        c.watch = c.watchers.contains(aid);
        return gson.toJsonTree(c);
    }

    synchronized JsonElement cardOf(String aid, String id) {
        Card c = cards.get(id);
        if (c == null) throw new Fail(20302, "卡片不存在");
        readable(c.kanbanId, aid);
        return cardJson(c, aid);
    }

    /** POST batch/mix/info: each card or board of the list, or the code that refuses it. */
    synchronized JsonObject mixInfo(String aid, List<JsonObject> params) {
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject p : params) {
            JsonObject r = new JsonObject();
            r.addProperty("id", str(p, "id"));
            r.addProperty("type", str(p, "type"));
            try {
                if (str(p, "type").equals("kanban")) {
                    r.add("kanban", gson.toJsonTree(readable(str(p, "id"), aid)));
                } else {
                    r.add("card", cardOf(aid, str(p, "id")));
                }
                r.addProperty("code", 0);
            } catch (Fail f) {
                r.addProperty("code", f.code);
            }
            results.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("resultList", gson.toJsonTree(results));
        return o;
    }

    /** POST card/copy: a card copied to the end of a list of a board the account edits; its members are told (2200). */
    synchronized JsonElement copyCardTo(String aid, String id, String fromKanbanId, String toKanbanId, String aisleId) {
        Card from = card(board(fromKanbanId, aid), id);
        Board k = board(toKanbanId, aid);
        if (k.observerAIds.contains(aid)) throw new Fail(20306, "用户不在看板中");
        Aisle a = aisle(k, aisleId);
        Card n = copyCard(from, k, a.id, aid);
        n.position = cardsOf(a.id).stream().filter(x -> x != n).mapToLong(x -> x.position).max().orElse(0) + 1048576;
        JsonObject cmo = new JsonObject();
        cmo.addProperty("kanbanId", k.id);
        cmo.addProperty("id", n.id);
        cmo.addProperty("aisleId", a.id);
        cmo.addProperty("name", n.name);
        cmo.addProperty("aisleName", a.name);
        cmo.addProperty("position", n.position);
        publish("kanban/" + k.id, null, 2200, cmo, members(k));
        return cardJson(n, aid);
    }

    /** The card's activity log: what a card command did, kept and emitted (2401) to the card's activity room. */
    private void cardActivity(String aid, Board k, Card c, int cmd, JsonObject b) {
        int operation;
        List<String> param = new ArrayList<>();
        switch (cmd) {
            case 2200, 111, 222 -> { operation = cmd == 2200 ? 101 : cmd; param.add(c.name); param.add(aisle(k, c.aisleId).name); }
            case 2208 -> { operation = 102; param.add(c.name); param.add(text(b, "aisleFromName")); param.add(text(b, "aisleToName")); }
            case 2201 -> { operation = 201; param.add(c.name); }
            case 2202 -> { operation = 204; param.add(c.describe); }
            case 2203 -> { operation = c.status == 1 ? 106 : 107; param.add(c.name); }
            case 2204 -> {
                long old = b.has("oldGmtDeadline") ? b.get("oldGmtDeadline").getAsLong() : -1;
                operation = c.gmtDeadline <= 0 ? 105 : old <= 0 ? 103 : 104;
                param.add(c.name);
                param.add(String.valueOf(c.gmtDeadline));
            }
            case 2206 -> { operation = c.archived ? 108 : 109; param.add(c.name); }
            case 2210 -> { operation = 207; param.add(str(b, "accountId")); }
            case 2211 -> { operation = 210; param.add(str(b, "accountId")); }
            case 2212 -> { operation = 205; param.add(str(b, "labelName")); }
            case 2213 -> { operation = 206; param.add(str(b, "labelName")); }
            case 2214 -> { operation = 202; param.add(str(b.getAsJsonObject("attachment"), "name")); }
            case 2215 -> { operation = 203; param.add(str(b, "attachmentName")); }
            case 2223 -> { operation = str(b, "relationType").equals("kanban") ? 225 : 224; param.add(str(b, "relationName")); }
            case 2224 -> { operation = str(b, "relationType").equals("kanban") ? 227 : 226; param.add(str(b, "relationName")); }
            case 110 -> { operation = 110; param.add(c.name); param.add(str(b, "body")); }
            case 2300 -> { operation = 215; param.add(str(b, "name")); }
            case 2303 -> { operation = 216; param.add(str(b, "name")); }
            case 2304 -> { operation = 211; param.add(str(b, "name")); }
            case 2306 -> { operation = b.get("status").getAsInt() == 1 ? 213 : 214; param.add(str(b, "name")); }
            case 2308 -> { operation = 212; param.add(str(b, "name")); }
            default -> { return; }
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", newId());
        a.addProperty("accountId", aid);
        a.addProperty("kanbanId", k.id);
        a.addProperty("cardId", c.id);
        a.addProperty("operation", operation);
        a.add("param", gson.toJsonTree(param));
        a.addProperty("gmtCreate", System.currentTimeMillis());
        cardActivities.computeIfAbsent(c.id, x -> new ArrayList<>()).add(a);
        publish("kanban/" + k.id + "/" + c.id + "/activity", null, 2401, a, List.of());
    }

    /** Each card's activities, oldest first (cardActivity). */
    final Map<String, List<JsonObject>> cardActivities = new HashMap<>();

    /** GET kanban/activity/card/list: a page of the card's activities, as noticeList pages notices. */
    synchronized JsonObject cardActivityList(String aid, String kanbanId, String cardId, int direction, String lastId) {
        card(readable(kanbanId, aid), cardId);
        return page(cardActivities.getOrDefault(cardId, List.of()), direction, lastId, NOTICE_PAGE);
    }

    // ---- attachments, relations, comments ---------------------------------------------------------------

    private static JsonObject attachment(Card c, String attachmentId) {
        for (Object a : c.attachments) if (str((JsonObject) a, "id").equals(attachmentId)) return (JsonObject) a;
        throw new Fail(-10203, "请求参数有误: attachmentId");
    }

    private static JsonObject relation(Card c, String relationId) {
        for (Object r : c.relations) if (str((JsonObject) r, "relationId").equals(relationId)) return (JsonObject) r;
        throw new Fail(-10203, "请求参数有误: relationId");
    }

    /** A card holds at most 30 relations, one to each card or board. */
    private static void relate(Card c, String relationId, String relationType, long position) {
        if (c.relations.stream().anyMatch(r -> str((JsonObject) r, "relationId").equals(relationId))) return;
        if (c.relations.size() >= 30) throw new Fail(20324, "关联数量超出上限，单个卡片最多支持30个关联");
        JsonObject r = new JsonObject();
        r.addProperty("relationId", relationId);
        r.addProperty("relationType", relationType);
        r.addProperty("position", position);
        c.relations.add(r);
    }

    /** The card whose attachment url this is, read by the account; the url signed for an hour. */
    synchronized String signedUrl(String aid, String fileUrl, String cardId) {
        Card c = cards.get(cardId);
        if (c == null) throw new Fail(20302, "卡片不存在");
        readable(c.kanbanId, aid);
        if (c.attachments.stream().noneMatch(a -> str((JsonObject) a, "url").equals(fileUrl))) throw new Fail(-10203, "请求参数有误: fileUrl");
        return fileUrl + "?Expires=" + (System.currentTimeMillis() / 1000 + 3600) + "&Signature=" + randomHex(16);
    }

    /** An attachment's preview: the file itself, signed. */
    synchronized String previewUrl(String aid, String cardId, String attachmentId) {
        Card c = cards.get(cardId);
        if (c == null) throw new Fail(20302, "卡片不存在");
        return signedUrl(aid, str(attachment(c, attachmentId), "url"), cardId);
    }

    /** POST card/interconnection: another card of the account's relates back to one (2223 to its board). */
    synchronized void interconnect(String aid, String kanbanId, String cardId, String relationId, String relationType,
                                   String relationName, long position) {
        JsonObject b = new JsonObject();
        b.addProperty("kanbanId", kanbanId);
        b.addProperty("cardId", cardId);
        b.addProperty("relationId", relationId);
        b.addProperty("relationType", relationType);
        b.addProperty("relationName", relationName);
        b.addProperty("position", position);
        action(aid, null, "kanban/" + kanbanId, 2223, b.toString());
    }

    /** Each card's comments, oldest first. */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();

    /** The card's comment count, told to its board's members (2220). */
    private void commentCount(Board k, Card c) {
        c.commentCount = comments.getOrDefault(c.id, List.of()).size();
        c.gmtModify = tick();
        JsonObject b = new JsonObject();
        b.addProperty("kanbanId", k.id);
        b.addProperty("id", c.id);
        b.addProperty("commentCount", c.commentCount);
        publish("kanban/" + k.id, null, 2220, b, members(k));
    }

    synchronized JsonObject createComment(String aid, String kanbanId, String cardId, JsonObject content, String parentId) {
        Board k = board(kanbanId, aid);
        if (k.observerAIds.contains(aid)) throw new Fail(20306, "用户不在看板中");
        Card c = card(k, cardId);
        List<JsonObject> list = comments.computeIfAbsent(c.id, x -> new ArrayList<>());
        JsonObject m = new JsonObject();
        m.addProperty("id", newId());
        m.addProperty("gmtCreate", System.currentTimeMillis());
        m.addProperty("accountId", aid);
        m.add("content", content);
        m.addProperty("sort", tick());
        m.addProperty("sortStr", m.get("sort").getAsString());
        if (parentId != null) {
            JsonObject parent = list.stream().filter(x -> str(x, "id").equals(parentId)).findFirst()
                    .orElseThrow(() -> new Fail(-10203, "请求参数有误: parentId"));
            m.addProperty("parentId", parentId);
            JsonObject quoted = new JsonObject();
            quoted.addProperty("accountId", str(parent, "accountId"));
            quoted.add("content", parent.get("content"));
            m.add("parentComment", quoted);
        }
        list.add(m);
        commentCount(k, c);
        cardActivity(aid, k, c, 110, content);
        commentNotices(aid, kanbanId, cardId, content);
        return m;
    }

    /** Only its author removes a comment. */
    synchronized void removeComment(String aid, String id, String cardId) {
        Card c = cards.get(cardId);
        if (c == null) throw new Fail(20302, "卡片不存在");
        Board k = board(c.kanbanId, aid);
        List<JsonObject> list = comments.getOrDefault(cardId, new ArrayList<>());
        if (!list.removeIf(x -> str(x, "id").equals(id) && str(x, "accountId").equals(aid))) throw new Fail(-20213, "评论不存在");
        commentCount(k, c);
    }

    /** A page of the card's comments older than lastSort (the newest when 0), newest first. */
    synchronized JsonObject comments(String aid, String cardId, long lastSort) {
        Card c = cards.get(cardId);
        if (c == null) throw new Fail(20302, "卡片不存在");
        readable(c.kanbanId, aid);
        List<JsonObject> page = new ArrayList<>();
        List<JsonObject> all = comments.getOrDefault(cardId, List.of());
        boolean more = false;
        for (int i = all.size() - 1; i >= 0; i--) {
            if (lastSort > 0 && all.get(i).get("sort").getAsLong() >= lastSort) continue;
            if (page.size() == COMMENT_PAGE) {
                more = true;
                break;
            }
            page.add(all.get(i));
        }
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(page));
        r.addProperty("hasMore", more);
        return r;
    }

    // ---- board settings: activity log, protection, member roles, search and invitations, trash ----

    static final int ACTIVITY_PAGE = 20;

    /** The address the app reaches this server at (invitation links). */
    String host = "";
    private final List<JsonObject> activities = new ArrayList<>();
    /** Per account, whom it added to a board and when (GET kanban/member/add/history). */
    private final Map<String, List<String[]>> addedMembers = new HashMap<>();

    private static String text(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An admin's own (untrashed) board. */
    private Board adminBoard(String id, String aid) {
        Board k = board(id, aid);
        if (!k.adminIds.contains(aid)) throw new Fail(20307, "没有权限");
        return k;
    }

    /** A board in the trash that the account administers (restore, delete for good). */
    private Board trashed(String id, String aid) {
        Board k = boards.get(id);
        if (k == null || !k.trashed || !k.adminIds.contains(aid)) throw new Fail(20301, "看板不存在");
        return k;
    }

    /** Admins are members too; observers are only observers. */
    private static void setRole(Board k, String who, String role) {
        if (!role.equals("admin") && !role.equals("member") && !role.equals("observer")) throw new Fail(-10203, "请求参数有误: role");
        k.adminIds.remove(who);
        k.memberAIds.remove(who);
        k.observerAIds.remove(who);
        if (role.equals("admin")) k.adminIds.add(who);
        (role.equals("observer") ? k.observerAIds : k.memberAIds).add(who);
    }

    private void added(String aid, String who) {
        if (who.equals(aid)) return;
        List<String[]> list = addedMembers.computeIfAbsent(aid, x -> new ArrayList<>());
        list.removeIf(e -> e[0].equals(who));
        list.add(new String[]{who, String.valueOf(System.currentTimeMillis())});
    }

    /** A record of what was done on a board: kept for GET kanban/activity/list and sent (2402) to the board's activity room. */
    private void activity(String aid, Board k, String cardId, int operation, String... param) {
        JsonObject a = new JsonObject();
        a.addProperty("id", newId());
        a.addProperty("accountId", aid);
        a.addProperty("kanbanId", k.id);
        a.addProperty("cardId", cardId);
        a.addProperty("operation", operation);
        a.add("param", gson.toJsonTree(param));
        a.addProperty("gmtCreate", System.currentTimeMillis());
        activities.add(a);
        publish("kanban/" + k.id + "/activity", null, 2402, a, List.of());
    }

    /** The record an applied command of the write channel leaves on its board (operation codes as the app reads them). */
    private void commandActivity(String aid, int cmd, JsonObject b) {
        Board k = boards.get(b.has("kanbanId") ? text(b, "kanbanId") : text(b, "id"));
        if (k == null || k.trashed) return;
        String card = cmd >= 2200 && cmd < 2300 ? text(b, "id") : null;
        String name = text(b, "name");
        switch (cmd) {
            case 2001 -> activity(aid, k, null, 9, name);
            case 2002 -> activity(aid, k, null, b.get("archived").getAsBoolean() ? 1 : 2);
            case 2003 -> activity(aid, k, null, 3, text(b, "accountId"), b.has("inviteRole") ? text(b, "inviteRole") : "member");
            case 2004 -> activity(aid, k, null, 4, text(b, "accountId"));
            case 2005 -> activity(aid, k, null, 22, text(b, "labelName"));
            case 2006 -> activity(aid, k, null, 21, text(b, "labelName"));
            case 2007 -> activity(aid, k, null, 33, text(b, "labelName"));
            case 2008 -> activity(aid, k, null, 10, text(b, "describe"));
            case 2100 -> activity(aid, k, null, 12, name);
            case 2101 -> activity(aid, k, null, 11, text(b, "oldName"), name);
            case 2102 -> activity(aid, k, null, b.get("archived").getAsBoolean() ? 15 : 16, name);
            case 2103 -> activity(aid, k, null, 14, name);
            case 2105 -> activity(aid, k, null, 17, name);
            case 2200 -> activity(aid, k, card, 101, name, text(b, "aisleName"));
            case 2203 -> activity(aid, k, card, b.get("status").getAsInt() == 1 ? 106 : 107, name);
            case 2204 -> {
                long deadline = b.get("gmtDeadline").getAsLong();
                if (deadline <= 0) activity(aid, k, card, 105, name);
                else activity(aid, k, card, b.has("oldGmtDeadline") && b.get("oldGmtDeadline").getAsLong() > 0 ? 104 : 103, name, String.valueOf(deadline));
            }
            case 2206 -> activity(aid, k, card, b.get("archived").getAsBoolean() ? 108 : 109, name);
            case 2208 -> activity(aid, k, card, 102, name, text(b, "aisleFromName"), text(b, "aisleToName"));
            case 2216 -> activity(aid, k, null, 18, name);
            default -> { }
        }
    }

    /** A page of a board's records: direction 1 those after lastId, oldest first; 2 those before it (the newest when empty), newest first. */
    synchronized JsonObject activityList(String aid, String kanbanId, int direction, String lastId) {
        board(kanbanId, aid);
        List<JsonObject> page = new ArrayList<>();
        boolean more = false;
        for (int i = 0; i < activities.size(); i++) {
            JsonObject a = activities.get(direction == 1 ? i : activities.size() - 1 - i);
            String id = a.get("id").getAsString();
            if (!a.get("kanbanId").getAsString().equals(kanbanId)) continue;
            if (!lastId.isEmpty() && (direction == 1 ? id.compareTo(lastId) <= 0 : id.compareTo(lastId) >= 0)) continue;
            if (page.size() == ACTIVITY_PAGE) {
                more = true;
                break;
            }
            page.add(a);
        }
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(page));
        r.addProperty("hasMore", more);
        return r;
    }

    /** PUT kanban/protection: an admin turns protection on (a paid feature) or off; the members are told (2017). */
    synchronized JsonElement updateProtection(String aid, String kanbanId, boolean protection) {
        Board k = adminBoard(kanbanId, aid);
        if (protection && !payRecords.containsKey(aid)) throw new Fail(50112, "帐户未付费");
        k.protection = protection;
        k.gmtModify = tick();
        JsonObject mo = new JsonObject();
        mo.addProperty("kanbanId", k.id);
        mo.addProperty("protection", protection);
        publish("kanban/" + k.id, null, 2017, mo, members(k));
        activity(aid, k, null, protection ? 30 : 31);
        return gson.toJsonTree(k);
    }

    /** PUT kanban/member/role: an admin makes a member admin, member or observer (a paid feature); the members are told (2015). */
    synchronized JsonElement updateRole(String aid, String kanbanId, String who, String role) {
        Board k = adminBoard(kanbanId, aid);
        if (!isMember(k, who)) throw new Fail(20306, "用户不在看板中");
        if (role.equals("observer") && !payRecords.containsKey(aid)) throw new Fail(50112, "帐户未付费");
        setRole(k, who, role);
        k.gmtModify = tick();
        JsonObject mo = new JsonObject();
        mo.addProperty("id", k.id);
        mo.addProperty("accountId", who);
        mo.addProperty("role", role);
        publish("kanban/" + k.id, null, 2015, mo, members(k));
        activity(aid, k, null, role.equals("admin") ? 25 : role.equals("member") ? 26 : 27, who);
        return gson.toJsonTree(k);
    }

    /** GET user/search: the account whose banli number or phone is the keyword. */
    synchronized JsonObject searchUsers(String keyword) {
        List<String> ids = new ArrayList<>();
        for (Account a : accounts.values()) if (keyword.equals(a.banliNumber) || keyword.equals(a.phone)) ids.add(a.id);
        return users(ids);
    }

    /** GET kanban/member/add/history: whom the account added to its boards, as they are now. */
    synchronized JsonObject addHistory(String aid) {
        List<JsonObject> list = new ArrayList<>();
        for (String[] e : addedMembers.getOrDefault(aid, List.of())) {
            Account a = accounts.get(e[0]);
            JsonObject h = new JsonObject();
            h.addProperty("accountId", a.id);
            h.addProperty("avatar", a.avatar);
            h.addProperty("name", a.name);
            h.addProperty("banliNumber", a.banliNumber);
            h.addProperty("time", e[1]);
            list.add(0, h);
        }
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(list));
        return r;
    }

    /** GET kanban/invite/url: a member's link to the board (an observer link only from an admin). */
    synchronized JsonObject inviteUrl(String aid, String kanbanId, String role) {
        Board k = board(kanbanId, aid);
        if (k.observerAIds.contains(aid) || role.equals("observer") && !k.adminIds.contains(aid)) throw new Fail(20307, "没有权限");
        String url = host + "/kanban/invite?kanbanId=" + k.id + "&role=" + role + "&inviter=" + aid;
        JsonObject r = new JsonObject();
        r.addProperty("url", url);
        r.addProperty("qrUrl", url);
        return r;
    }

    /** POST kanban/invite/sms: no SMS leaves this machine; the invitation is logged. */
    synchronized void inviteSms(String aid, String kanbanId, String phone, String role) {
        Board k = board(kanbanId, aid);
        if (!phone.matches("1[3-9]\\d{9}")) throw new Fail(-10203, "请求参数有误: phone");
        log("invitation SMS to " + phone + ": " + accounts.get(aid).name + " invites you to board " + k.name + " as " + role);
    }

    /** GET kanban/recycle/bin: the boards in the trash that the account administers, last deleted first. */
    synchronized JsonObject recycleBin(String aid, long after) {
        List<Board> list = new ArrayList<>();
        for (Board k : boards.values()) if (k.trashed && k.adminIds.contains(aid) && k.gmtModify > after) list.add(k);
        list.sort(Comparator.comparingLong((Board k) -> k.gmtModify).reversed());
        List<JsonObject> trash = new ArrayList<>();
        for (Board k : list) {
            JsonObject t = new JsonObject();
            t.add("kanban", gson.toJsonTree(k));
            t.addProperty("gmtModify", k.gmtModify);
            trash.add(t);
        }
        JsonObject r = new JsonObject();
        r.addProperty("hasMore", false);
        r.add("resultList", gson.toJsonTree(trash));
        return r;
    }

    // ---- notices -------------------------------------------------------------------------------

    private static String cardUrl(Card c) {
        return "/kanban/card/detail?kanbanId=" + c.kanbanId + "&cardId=" + c.id;
    }

    /**
     * A notice (cmd 2501) of what actor did that concerns another account: kept for
     * GET user/notice/list and unread until read (2502, 2504); sendNotices logs and emits it on that
     * account's room, after the command that made it.
     */
    private void notice(String to, String actor, int operation, String url, String... param) {
        if (to.equals(actor) || !accounts.containsKey(to)) return;
        JsonObject n = new JsonObject();
        n.addProperty("id", newId());
        n.addProperty("accountId", actor);
        n.addProperty("operation", operation);
        n.add("param", gson.toJsonTree(param));
        n.addProperty("url", url);
        n.addProperty("gmtCreate", System.currentTimeMillis());
        notices.computeIfAbsent(to, k -> new ArrayList<>()).add(n);
        accounts.get(to).unreadNoticeIds.add(n.get("id").getAsString());
        unsentNotices.add(Map.entry(to, n));
    }

    private void sendNotices() {
        for (Map.Entry<String, JsonObject> n : unsentNotices) {
            publish("user/" + n.getKey(), null, 2501, n.getValue(), List.of(n.getKey()));
        }
        unsentNotices.clear();
    }

    /** A comment on a card (for POST card/comment): each board member it @-mentions gets a notice. */
    synchronized void commentNotices(String aid, String kanbanId, String cardId, JsonObject content) {
        Board k = board(kanbanId, aid);
        Card c = card(k, cardId);
        JsonObject atInfo = content.has("atInfo") && content.get("atInfo").isJsonObject() ? content.getAsJsonObject("atInfo") : null;
        if (atInfo == null || !atInfo.has("at")) return;
        for (JsonElement at : atInfo.getAsJsonArray("at")) {
            String who = str(at.getAsJsonObject(), "accountId");
            if (isMember(k, who)) notice(who, aid, 221, cardUrl(c), c.name, str(content, "body"));
        }
        sendNotices();
    }

    /** Cards whose deadline (less their reminder) has come: each of their members gets one notice. */
    synchronized void dueNotices(long now) {
        for (Card c : cards.values()) {
            long remind = Math.max(c.remindMinutes, 0) * 60_000;
            if (c.gmtDeadline <= 0 || c.archived || c.dueNoticed || now < c.gmtDeadline - remind) continue;
            c.dueNoticed = true;
            for (String who : c.memberAIds) notice(who, "", 217, cardUrl(c), c.name);
        }
        sendNotices();
    }

    /**
     * One page of the account's notices: direction 1 those after lastId, oldest first; direction 2
     * those before it (the newest when lastId is empty), newest first.
     */
    synchronized JsonObject noticeList(String aid, int direction, String lastId) {
        return page(notices.getOrDefault(aid, List.of()), direction, lastId, NOTICE_PAGE);
    }

    private JsonObject page(List<JsonObject> all, int direction, String lastId, int size) {
        List<JsonObject> page = new ArrayList<>();
        boolean more = false;
        boolean first = lastId == null || lastId.isEmpty();
        for (int i = 0; i < all.size(); i++) {
            JsonObject n = all.get(direction == 1 ? i : all.size() - 1 - i);
            String id = n.get("id").getAsString();
            if (!first && (direction == 1 ? id.compareTo(lastId) <= 0 : id.compareTo(lastId) >= 0)) continue;
            if (page.size() == size) {
                more = true;
                break;
            }
            page.add(n);
        }
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(page));
        r.addProperty("hasMore", more);
        return r;
    }

    JsonObject operationActivity(String id) {
        JsonObject a = operationActivities.get(id);
        if (a == null) throw new Fail(20401, "运营活动不存在");
        return a;
    }

    private String publish(String service, String localId, int cmd, JsonObject body, Collection<String> accountIds) {
        JsonObject m = new JsonObject();
        String id = newId();
        m.addProperty("id", id);
        m.addProperty("localId", localId);
        m.addProperty("service", service);
        m.addProperty("cmd", cmd);
        m.addProperty("ver", 1);
        m.addProperty("time", System.currentTimeMillis());
        m.add("body", body);
        String json = gson.toJson(m);
        for (String aid : accountIds) logs.computeIfAbsent(aid, k -> new ArrayList<>()).add(new String[]{id, json});
        emitter.emit(service, accountIds, json);
        return id;
    }

    /**
     * Titles of links to this server's own boards (/kanban/<id>) and cards (/share?cardId=<id>)
     * that the account may see; any other link is answered without a title.
     */
    synchronized JsonObject parseLinks(String aid, List<String> urls) {
        List<JsonObject> results = new ArrayList<>();
        for (String url : urls) {
            JsonObject r = new JsonObject();
            r.addProperty("url", url);
            r.addProperty("type", 0);
            java.net.URI uri;
            try {
                uri = java.net.URI.create(url);
            } catch (IllegalArgumentException e) {
                uri = java.net.URI.create("");
            }
            String path = uri.getPath() == null ? "" : uri.getPath();
            String query = uri.getQuery() == null ? "" : uri.getQuery();
            if (path.startsWith("/kanban/")) {
                Board b = boards.get(path.substring("/kanban/".length()));
                if (b != null && !b.trashed && isMember(b, aid)) {
                    r.addProperty("title", b.name);
                    r.addProperty("kanbanId", b.id);
                    r.addProperty("type", 2);
                }
            } else if (path.startsWith("/share")) {
                for (String pair : query.split("&")) {
                    Card c = pair.startsWith("cardId=") ? cards.get(pair.substring("cardId=".length())) : null;
                    if (c != null && isMember(c.kanbanId, aid)) {
                        r.addProperty("title", c.name);
                        r.addProperty("cardId", c.id);
                        r.addProperty("kanbanId", c.kanbanId);
                        r.addProperty("type", 1);
                    }
                }
            }
            results.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("results", gson.toJsonTree(results));
        return o;
    }

    /** The account's messages after lastId, oldest first; lastId stays where it was on an empty page. */
    synchronized JsonObject primitives(String aid, String lastId) {
        String from = lastId == null ? "" : lastId;
        List<String> page = new ArrayList<>();
        String last = from.isEmpty() ? null : from;
        boolean more = false;
        for (String[] e : logs.getOrDefault(aid, List.of())) {
            if (e[0].compareTo(from) <= 0) continue;
            if (page.size() == PRIMITIVE_PAGE) {
                more = true;
                break;
            }
            page.add(e[1]);
            last = e[0];
        }
        JsonObject r = new JsonObject();
        r.add("resultList", gson.toJsonTree(page));
        r.addProperty("lastId", last);
        r.addProperty("hasMore", more);
        return r;
    }
}
