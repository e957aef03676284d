package standin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The backend replacement through its HTTP and socket.io protocols, as the app speaks them. */
public class BackendServerTest {
    private static final String CLIENT = "android;010101;";
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static BackendServer server;

    @BeforeClass
    public static void start() {
        server = new BackendServer().start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** One signed request; a null token sends no Authorization, as the guest client does. */
    private static JsonObject call(String method, String route, JsonObject login, Map<String, String> query, Object body) throws Exception {
        HttpUrl.Builder url = HttpUrl.get("http://127.0.0.1:" + server.port() + "/api/" + route).newBuilder();
        Map<String, List<String>> signed = new LinkedHashMap<>();
        if (query != null) {
            query.forEach((k, v) -> {
                url.addQueryParameter(k, v);
                signed.put(k, List.of(v));
            });
        }
        String json = body == null ? "" : GSON.toJson(body);
        String aid = login == null ? "" : login.getAsJsonObject("user").get("id").getAsString();
        String time = String.valueOf(System.currentTimeMillis());
        String nonce = String.valueOf(RANDOM.nextInt(0xFFFF) + 1);
        String data = method.equals("GET") ? ApiHandler.signedQuery(signed) : json;
        Request.Builder req = new Request.Builder().url(url.build()).header("CLIENT", CLIENT)
                .header("Signature", ApiHandler.signature(time, nonce, aid, CLIENT, data) + "|" + time + "|" + nonce + (aid.isEmpty() ? "" : "|" + aid))
                .method(method, method.equals("GET") ? null : RequestBody.create(MediaType.get("application/json; charset=UTF-8"), json));
        if (login != null) req.header("Authorization", "Bearer " + login.get("accessToken").getAsString());
        try (Response res = HTTP.newCall(req.build()).execute()) {
            assertEquals(200, res.code());
            assertTrue(res.header("Content-Type").startsWith("application/json"));
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    private static JsonObject ok(JsonObject envelope) {
        assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
        return envelope.get("data").isJsonNull() ? null : envelope.get("data").getAsJsonObject();
    }

    private static int code(JsonObject envelope) {
        return envelope.get("code").getAsInt();
    }

    private static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    private static JsonObject login(String phone) throws Exception {
        ok(call("POST", "user/login/phone/code", null, null, Map.of("phone", phone)));
        return ok(call("POST", "user/login/phone", null, null,
                Map.of("phone", phone, "authCode", server.store().smsCode(phone), "deviceId", "device-1")));
    }

    private static String id(JsonObject login) {
        return login.getAsJsonObject("user").get("id").getAsString();
    }

    private static JsonObject action(JsonObject login, String service, int cmd, Map<String, Object> body) throws Exception {
        return call("POST", "socket/action", login, null, Map.of("localId", "android-" + id(login) + "-" + System.currentTimeMillis(),
                "service", service, "cmd", cmd, "body", GSON.toJson(body)));
    }

    private static String createBoard(JsonObject login) throws Exception {
        return ok(call("POST", "kanban", login, null, Map.of("isFirstKanban", false, "name", "计划", "color", 0xFF3D7EFFL))).get("id").getAsString();
    }

    @Test
    public void smsCodeSignsInOnceAndTheTokenCarriesAccountAndExpiry() throws Exception {
        String phone = newPhone();
        ok(call("POST", "user/login/phone/code", null, null, Map.of("phone", phone)));
        assertEquals(50102, code(call("POST", "user/login/phone/code", null, null, Map.of("phone", phone))));
        String code = server.store().smsCode(phone);
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10_000);
        assertEquals(50103, code(call("POST", "user/login/phone", null, null, Map.of("phone", phone, "authCode", wrong, "deviceId", "d"))));

        JsonObject first = ok(call("POST", "user/login/phone", null, null, Map.of("phone", phone, "authCode", code, "deviceId", "d")));
        assertTrue(first.get("newRegister").getAsBoolean());
        assertEquals(phone, first.getAsJsonObject("user").get("phone").getAsString());
        JsonObject payload = JsonParser.parseString(new String(Base64.getDecoder().decode(
                first.get("accessToken").getAsString().split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(id(first), payload.get("aid").getAsString());
        assertTrue(payload.get("exp").getAsLong() > System.currentTimeMillis() / 1000);
        assertEquals(50103, code(call("POST", "user/login/phone", null, null, Map.of("phone", phone, "authCode", code, "deviceId", "d"))));

        JsonObject again = login(phone);
        assertEquals(id(first), id(again));
        assertFalse(again.get("newRegister").getAsBoolean());
    }

    @Test
    public void everyOtherRouteWantsAValidBearerAndSignature() throws Exception {
        JsonObject login = login(newPhone());
        assertEquals(id(login), ok(call("GET", "user/info/self", login, null, null)).get("id").getAsString());
        assertEquals(-10105, code(call("GET", "user/info/self", null, null, null)));

        String time = String.valueOf(System.currentTimeMillis());
        Request.Builder bad = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/api/user/info/self")
                .header("CLIENT", CLIENT).header("Authorization", "Bearer " + login.get("accessToken").getAsString());
        try (Response res = HTTP.newCall(bad.build()).execute()) {
            assertEquals(-10301, JsonParser.parseString(res.body().string()).getAsJsonObject().get("code").getAsInt());
        }
        String other = ApiHandler.signature(time, "7", id(login), CLIENT, "x");
        try (Response res = HTTP.newCall(bad.header("Signature", other + "|" + time + "|7|" + id(login)).build()).execute()) {
            assertEquals(-10306, JsonParser.parseString(res.body().string()).getAsJsonObject().get("code").getAsInt());
        }
        String old = String.valueOf(System.currentTimeMillis() - 3_600_000);
        String stale = ApiHandler.signature(old, "7", id(login), CLIENT, "");
        try (Response res = HTTP.newCall(bad.header("Signature", stale + "|" + old + "|7|" + id(login)).build()).execute()) {
            assertEquals(10304, JsonParser.parseString(res.body().string()).getAsJsonObject().get("code").getAsInt());
            assertNotNull(res.header("Date"));
        }
    }

    @Test
    public void anExpiredTokenIsRenewedOnceByItsRefreshToken() throws Exception {
        JsonObject login;
        server.store().accessTtlSeconds = 0;
        try {
            login = login(newPhone());
        } finally {
            server.store().accessTtlSeconds = 7200;
        }
        assertEquals(10101, code(call("GET", "user/info/self", login, null, null)));
        Map<String, String> refresh = Map.of("refreshToken", login.get("refreshToken").getAsString());
        JsonObject renewed = ok(call("PUT", "user/login/token/refresh", login, null, refresh));
        assertNotEquals(login.get("refreshToken"), renewed.get("refreshToken"));
        login.add("accessToken", renewed.get("accessToken"));
        ok(call("GET", "user/info/self", login, null, null));
        assertEquals(-10103, code(call("PUT", "user/login/token/refresh", login, null, refresh)));
    }

    @Test
    public void aCardCreatedBySocketActionReachesAnotherMembersSyncPrimitivesAndSocket() throws Exception {
        JsonObject a = login(newPhone());
        JsonObject b = login(newPhone());
        String board = createBoard(a);
        String service = "kanban/" + board;

        IO.Options options = new IO.Options();
        options.path = "/ws/socket.io";
        options.transports = new String[]{"websocket"};
        options.forceNew = true;
        options.query = "token=" + URLEncoder.encode(b.get("accessToken").getAsString(), "UTF-8");
        Socket socket = IO.socket("http://127.0.0.1:" + server.port(), options);
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        socket.on(Socket.EVENT_CONNECT, args -> events.add("connect"));
        socket.on("kb/msg", args -> events.add(JsonParser.parseString((String) args[0])));
        socket.connect();
        try {
            assertEquals("connect", events.poll(10, TimeUnit.SECONDS));
            ok(action(a, service, 2003, Map.of("id", board, "accountId", id(b), "inviteRole", "member")));
            assertEquals(2003, ((JsonObject) events.poll(10, TimeUnit.SECONDS)).get("cmd").getAsInt());
            assertEquals(2501, ((JsonObject) events.poll(10, TimeUnit.SECONDS)).get("cmd").getAsInt());
            socket.emit("subscribe", new Object[]{"{\"service\":\"" + service + "\"}"}, args -> events.add(args[0]));
            assertEquals(0, JsonParser.parseString((String) events.poll(10, TimeUnit.SECONDS)).getAsJsonObject().get("code").getAsInt());

            JsonArray ids = ok(call("GET", "socket/service/id", a, Map.of("deviceId", "device-1", "size", "2"), null)).getAsJsonArray("list");
            String aisle = ids.get(0).getAsString();
            String card = ids.get(1).getAsString();
            ok(action(a, service, 2100, Map.of("kanbanId", board, "id", aisle, "name", "待办", "position", 0x100000)));
            assertEquals(2100, ((JsonObject) events.poll(10, TimeUnit.SECONDS)).get("cmd").getAsInt());
            String messageId = ok(action(a, service, 2200, Map.of("kanbanId", board, "id", card, "aisleId", aisle,
                    "name", "写周报", "aisleName", "待办", "position", 0x100000))).get("id").getAsString();

            JsonObject pushed = (JsonObject) events.poll(10, TimeUnit.SECONDS);
            assertEquals(messageId, pushed.get("id").getAsString());
            assertEquals(2200, pushed.get("cmd").getAsInt());
            assertEquals(card, pushed.getAsJsonObject("body").get("id").getAsString());
            assertTrue(pushed.get("localId").getAsString().startsWith("android-" + id(a) + "-"));

            JsonObject boards = ok(call("GET", "kanban/sync/v2", b, Map.of("gmtModify", "0"), null));
            JsonObject synced = boards.getAsJsonArray("resultList").get(0).getAsJsonObject();
            assertEquals(aisle, synced.getAsJsonArray("aisles").get(0).getAsJsonObject().get("id").getAsString());
            assertTrue(synced.getAsJsonArray("memberAIds").contains(b.getAsJsonObject("user").get("id")));
            JsonObject cards = ok(call("GET", "card/sync", b, Map.of("gmtModify", "0"), null));
            JsonObject syncedCard = cards.getAsJsonArray("resultList").get(0).getAsJsonObject();
            assertEquals(card, syncedCard.get("id").getAsString());
            assertEquals(aisle, syncedCard.get("aisleId").getAsString());
            assertEquals(-1, syncedCard.get("remindMinutes").getAsLong());

            JsonObject log = ok(call("GET", "user/primitive/list", b, Map.of("lastId", ""), null));
            JsonArray messages = log.getAsJsonArray("resultList");
            JsonObject last = JsonParser.parseString(messages.get(messages.size() - 1).getAsString()).getAsJsonObject();
            assertEquals(messageId, last.get("id").getAsString());
            assertEquals(pushed.get("localId"), last.get("localId"));
            assertEquals(messageId, log.get("lastId").getAsString());
            JsonObject rest = ok(call("GET", "user/primitive/list", b, Map.of("lastId", messageId), null));
            assertEquals(0, rest.getAsJsonArray("resultList").size());
            assertEquals(messageId, rest.get("lastId").getAsString());
        } finally {
            socket.close();
        }
    }

    @Test
    public void boardsAndTheirPartsAnswerMissingAndNotAMember() throws Exception {
        JsonObject a = login(newPhone());
        JsonObject b = login(newPhone());
        String board = createBoard(a);
        String service = "kanban/" + board;
        assertEquals(20306, code(call("GET", "kanban/v2", b, Map.of("id", board), null)));
        assertEquals(20306, code(action(b, service, 2001, Map.of("id", board, "name", "x", "originName", "计划"))));
        assertEquals(20303, code(action(a, service, 2200, Map.of("kanbanId", board, "id", "c1", "aisleId", "none",
                "name", "x", "aisleName", "x", "position", 1))));
        assertEquals(20302, code(action(a, service, 2201, Map.of("kanbanId", board, "id", "none", "name", "x"))));

        ok(action(a, service, 2003, Map.of("id", board, "accountId", id(b), "inviteRole", "observer")));
        assertTrue(ok(call("GET", "kanban/v2", b, Map.of("id", board), null)).getAsJsonArray("observerAIds")
                .contains(b.getAsJsonObject("user").get("id")));
        ok(action(a, service, 2004, Map.of("id", board, "accountId", id(b))));
        assertEquals(20306, code(call("GET", "kanban/v2", b, Map.of("id", board), null)));
        JsonArray log = ok(call("GET", "user/primitive/list", b, Map.of("lastId", ""), null)).getAsJsonArray("resultList");
        assertEquals(2004, JsonParser.parseString(log.get(log.size() - 1).getAsString()).getAsJsonObject().get("cmd").getAsInt());

        ok(action(a, service, 2009, Map.of("id", board, "name", "计划")));
        assertEquals(20301, code(call("GET", "kanban/v2", a, Map.of("id", board), null)));
        assertEquals(0, ok(call("GET", "kanban/sync/v2", a, Map.of("gmtModify", "0"), null)).getAsJsonArray("resultList").size());
    }

    @Test
    public void cardSyncPagesInGmtModifyOrderFromTheCursor() throws Exception {
        JsonObject a = login(newPhone());
        String board = createBoard(a);
        String service = "kanban/" + board;
        ok(action(a, service, 2100, Map.of("kanbanId", board, "id", "list-" + board, "name", "待办", "position", 1)));
        for (int i = 0; i <= Store.SYNC_PAGE; i++) {
            ok(action(a, service, 2200, Map.of("kanbanId", board, "id", board + "-" + i, "aisleId", "list-" + board,
                    "name", "card " + i, "aisleName", "待办", "position", i)));
        }
        JsonObject first = ok(call("GET", "kanban/sync/card", a, Map.of("kanbanId", board, "gmtModify", "0"), null));
        assertTrue(first.get("hasMore").getAsBoolean());
        JsonArray page = first.getAsJsonArray("resultList");
        assertEquals(Store.SYNC_PAGE, page.size());
        String cursor = page.get(page.size() - 1).getAsJsonObject().get("gmtModify").getAsString();
        JsonObject second = ok(call("GET", "card/sync", a, Map.of("gmtModify", cursor), null));
        assertFalse(second.get("hasMore").getAsBoolean());
        assertEquals(board + "-" + Store.SYNC_PAGE, second.getAsJsonArray("resultList").get(0).getAsJsonObject().get("id").getAsString());

        cursor = second.getAsJsonArray("resultList").get(0).getAsJsonObject().get("gmtModify").getAsString();
        ok(action(a, service, 2201, Map.of("kanbanId", board, "id", board + "-0", "name", "renamed")));
        JsonElement changed = ok(call("GET", "card/sync", a, Map.of("gmtModify", cursor), null)).getAsJsonArray("resultList");
        assertEquals(1, changed.getAsJsonArray().size());
        assertEquals("renamed", changed.getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
    }
}
