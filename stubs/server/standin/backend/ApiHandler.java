// Stand-in for the app's backend server, which can't be had: a small working replacement for tests and runs on this machine.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.DateFormatter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: the REST routes under /api/, each answered with HTTP 200,
 * application/json and the envelope {code, data, message} (code 0 = success). Every request
 * carries the Signature header the app's SignatureInterceptor adds; every route but sign-in,
 * token refresh and client/version needs "Authorization: Bearer &lt;access token&gt;".
 */
final class ApiHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
    private static final long CLOCK_SKEW_MS = 5 * 60_000;

    private final Store store;
    /** http://host:port of the request being answered, as its client reached this server. */
    private String origin;

    ApiHandler(Store store) {
        this.store = store;
    }

    /**
     * The digest the app's Crypto.b computes over time + nonce + appSecret + client + data: SHA-256,
     * written as upper-case hex like SignatureInterceptor.toHex.
     */
    static String signature(String time, String nonce, String appSecret, String client, String data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((time + nonce + appSecret + client + data).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : d) s.append(String.format("%02X", b));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What SignatureInterceptor signs for a GET: the query sorted by name, multi-values as [a,b]. */
    static String signedQuery(Map<String, List<String>> query) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, List<String>> e : new TreeMap<>(query).entrySet()) {
            List<String> values = new ArrayList<>(e.getValue());
            Collections.sort(values);
            if (s.length() > 0) s.append('&');
            s.append(e.getKey()).append('=').append(values.size() > 1 ? "[" + String.join(",", values) + "]" : values.get(0));
        }
        return s.toString();
    }

    private static void checkSignature(FullHttpRequest req, String data) {
        String header = req.headers().get("Signature");
        if (header == null) throw new Store.Fail(-10301, "required Signature header");
        String[] parts = header.split("\\|", -1);
        if (parts.length != 3 && parts.length != 4) throw new Store.Fail(-10302, "Signature header length not 3 and not 4");
        long time;
        try {
            time = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            throw new Store.Fail(-10305, "clientTime format exception");
        }
        if (Math.abs(time - System.currentTimeMillis()) > CLOCK_SKEW_MS) throw new Store.Fail(10304, "clientTime illegal");
        String client = req.headers().get("CLIENT", "");
        String secret = parts.length == 4 ? parts[3] : "";
        if (!signature(parts[1], parts[2], secret, client, data).equals(parts[0])) {
            throw new Store.Fail(-10306, "signature illegal");
        }
    }

    private static String opt(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String param(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        if (v == null || v.isEmpty()) throw new Store.Fail(-10203, "请求参数有误: " + key);
        return v.get(0);
    }

    private Object route(String key, String aid, Map<String, List<String>> q, JsonObject b) {
        Store s = store;
        return switch (key) {
            case "POST user/login/phone/code" -> {
                s.requestSmsCode(Store.str(b, "phone"));
                yield null;
            }
            case "POST user/login/phone" -> s.loginPhone(Store.str(b, "phone"), Store.str(b, "authCode"), null, opt(b, "deviceId"));
            case "POST user/login/wx/phone" ->
                    s.loginPhone(Store.str(b, "phone"), Store.str(b, "authCode"), Store.str(b, "code"), opt(b, "deviceId"));
            case "POST user/login/wx" -> s.loginWx(Store.str(b, "code"), opt(b, "deviceId"));
            case "POST user/login/mob" -> s.loginSdk("mob:" + Store.str(b, "token"), opt(b, "wxCode"), opt(b, "deviceId"));
            case "POST user/login/feishu" -> s.loginSdk("feishu:" + Store.str(b, "code"), null, opt(b, "deviceId"));
            case "POST valmeNo/login" -> s.loginOpen(Store.str(b, "code"), opt(b, "deviceId"));
            case "PUT user/login/token/refresh" -> s.refresh(Store.str(b, "refreshToken"));
            case "GET client/version" -> s.version;
            case "GET user/info/self" -> s.self(aid);
            case "GET user/info" -> s.users(q.getOrDefault("accountIds", List.of()));
            case "PUT user/info" -> s.updateSelf(aid, opt(b, "name"), opt(b, "banliNumber"), opt(b, "avatar"));
            case "GET user/pay/sync" -> s.paySync(aid);
            case "PUT user/bind/wx" -> s.bindWx(aid, Store.str(b, "code"));
            case "PUT user/unbind/wx" -> s.unbindWx(aid, Store.str(b, "wxUnionId"));
            case "POST user/update/phone/code" -> {
                s.requestPhoneChangeCode(aid, Store.str(b, "phone"));
                yield null;
            }
            case "PUT user/update/phone" -> {
                s.changePhone(aid, Store.str(b, "phone"), Store.str(b, "authCode"));
                yield null;
            }
            case "PUT user/logoff" -> {
                s.logoff(aid, Store.str(b, "deviceToken"));
                yield null;
            }
            case "POST user/delete/phone/code" -> {
                s.requestDeleteCode(aid);
                yield null;
            }
            case "DELETE user" -> {
                s.deleteAccount(aid, Store.str(b, "authCode"));
                yield null;
            }
            case "GET file/upload/signature" -> s.uploadSignature(aid, origin, param(q, "name"));
            case "PUT user/notice/token" -> {
                Store.str(b, "deviceToken");
                s.noticeTokens.put(aid, b);
                yield null;
            }
            case "POST user/function/ticket" -> s.ticket(aid);
            case "GET user/notice/list" ->
                    s.noticeList(aid, Integer.parseInt(param(q, "direction")), q.containsKey("lastId") ? param(q, "lastId") : "");
            case "GET operation/activity" -> s.operationActivity(param(q, "id"));
            case "GET kanban/v2" -> s.boardOf(aid, param(q, "id"));
            case "POST kanban" -> s.createBoard(aid, Store.str(b, "name"), b.get("color").getAsLong(), opt(b, "groupId"));
            case "GET user/used/info" -> s.usedInfo(aid);
            case "POST kanban/copy" -> s.copyBoard(aid, Store.str(b, "kanbanId"), opt(b, "name"),
                    b.has("color") && !b.get("color").isJsonNull() ? b.get("color").getAsLong() : null, opt(b, "groupId"));
            case "POST kanban/aisle/copy" ->
                    s.copyAisle(aid, Store.str(b, "id"), Store.str(b, "name"), Store.str(b, "fromKanbanId"), Store.str(b, "toKanbanId"));
            case "GET kanban/recent" -> s.recent(aid);
            case "GET kanban/templates/classic" -> s.templates;
            case "GET kanban/template/preview" -> s.templatePreview(param(q, "templateId"));
            case "POST kanban/template/copy" -> s.copyTemplate(aid, Store.str(b, "templateId"));
            case "POST kanban/group" -> s.createGroup(aid, Store.str(b, "name"), b.get("position").getAsLong());
            case "PUT kanban/group/name" -> s.renameGroup(aid, Store.str(b, "id"), Store.str(b, "name"));
            case "DELETE kanban/group" -> {
                s.deleteGroup(aid, Store.str(b, "id"));
                yield null;
            }
            case "GET kanban/group/list" -> s.groups(aid);
            case "GET kanban/sync/v2" -> s.syncBoards(aid, Long.parseLong(param(q, "gmtModify")));
            case "GET card/sync" -> s.syncCards(aid, null, Long.parseLong(param(q, "gmtModify")));
            case "GET kanban/card/search/v2" -> s.searchCards(aid, param(q, "keyword"), Integer.parseInt(param(q, "pageSize")),
                    q.containsKey("lastCardId") ? param(q, "lastCardId") : "");
            case "GET kanban/sync/card" ->
                    s.syncCards(aid, param(q, "kanbanId"), Long.parseLong(param(q, "gmtModify")));
            case "GET socket/service/id" -> s.serviceIds(Integer.parseInt(param(q, "size")));
            case "POST socket/action" ->
                    Map.of("id", s.action(aid, Store.str(b, "localId"), Store.str(b, "service"), b.get("cmd").getAsInt(), Store.str(b, "body")));
            case "GET card/v2" -> s.cardOf(aid, param(q, "id"));
            case "POST card/copy" -> s.copyCardTo(aid, Store.str(b, "id"), Store.str(b, "fromKanbanId"), Store.str(b, "toKanbanId"), Store.str(b, "aisleId"));
            case "POST batch/mix/info" -> s.mixInfo(aid, store.gson.fromJson(b.get("params"), new TypeToken<List<JsonObject>>() {}.getType()));
            case "POST link/parser" -> s.parseLinks(aid, store.gson.fromJson(b.get("urls"), new TypeToken<List<String>>() {}.getType()));
            // board settings
            case "GET kanban/activity/list" -> s.activityList(aid, param(q, "kanbanId"), Integer.parseInt(param(q, "direction")),
                    q.containsKey("lastId") ? param(q, "lastId") : "");
            case "PUT kanban/protection" -> s.updateProtection(aid, Store.str(b, "kanbanId"), b.get("protection").getAsBoolean());
            case "PUT kanban/member/role" -> s.updateRole(aid, Store.str(b, "kanbanId"), Store.str(b, "accountId"), Store.str(b, "role"));
            case "GET user/search" -> s.searchUsers(param(q, "keyword"));
            case "GET kanban/member/add/history" -> s.addHistory(aid);
            case "GET kanban/invite/url" -> s.inviteUrl(aid, param(q, "kanbanId"), param(q, "role"));
            case "POST kanban/invite/sms" -> {
                s.inviteSms(aid, Store.str(b, "kanbanId"), Store.str(b, "phone"), opt(b, "role") == null ? "member" : opt(b, "role"));
                yield null;
            }
            case "GET kanban/recycle/bin" -> s.recycleBin(aid, Long.parseLong(param(q, "gmtRecycleBin")));
            case "GET user/primitive/list" -> s.primitives(aid, q.containsKey("lastId") ? param(q, "lastId") : "");
            case "GET file/download/url" -> Map.of("signatureUrl", s.signedUrl(aid, param(q, "fileUrl"), param(q, "cardId")));
            case "GET file/preview/url" -> Map.of("url", s.previewUrl(aid, param(q, "cardId"), param(q, "fileKey")));
            case "POST card/comment" -> s.createComment(aid, Store.str(b, "kanbanId"), Store.str(b, "cardId"), b.getAsJsonObject("content"), opt(b, "parentId"));
            case "DELETE card/comment" -> {
                s.removeComment(aid, Store.str(b, "id"), Store.str(b, "cardId"));
                yield null;
            }
            case "GET card/comment/list" -> s.comments(aid, param(q, "cardId"), Long.parseLong(param(q, "lastSort")));
            case "GET kanban/activity/card/list" -> s.cardActivityList(aid, param(q, "kanbanId"), param(q, "cardId"),
                    Integer.parseInt(param(q, "direction")), q.containsKey("lastId") ? param(q, "lastId") : "");
            case "POST card/interconnection" -> {
                s.interconnect(aid, Store.str(b, "kanbanId"), Store.str(b, "cardId"), Store.str(b, "relationId"), Store.str(b, "relationType"),
                        Store.str(b, "relationName"), b.get("position").getAsLong());
                yield null;
            }
            default -> throw new Store.Fail(-1, "no such route: " + key);
        };
    }

    /**
     * The companion app's web sign-in (OpenLoginConfig's pages), which AuthActivity shows where the app is not
     * installed: qrcode.html asks for the companion account; authorize.html issues a one-time auth code for it and
     * hands it to the app through the page's bridge (JsBridge), and valmeNo/login takes it.
     */
    private FullHttpResponse signInPage(String path, Map<String, List<String>> q) {
        String html;
        try {
            html = switch (path) {
                case "/h5/qrcode.html" -> "<form action=\"authorize.html\"><input name=\"account\" placeholder=\"账号\" required>"
                        + "<button>授权登录</button></form>"
                        + "<button onclick=\"ValmenoJSBridge._invoke('{&quot;method&quot;:&quot;close&quot;}')\">取消</button>";
                case "/h5/authorize.html" -> "<script>ValmenoJSBridge._invoke('{\"method\":\"putAuthCode\",\"authCode\":\""
                        + store.issueOpenCode(param(q, "account")) + "\"}')</script>";
                default -> null;
            };
        } catch (Store.Fail f) {
            html = f.getMessage();
        }
        if (html == null) return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND, Unpooled.EMPTY_BUFFER);
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.copiedBuffer("<!DOCTYPE html><meta charset=\"utf-8\">" + html, StandardCharsets.UTF_8));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html;charset=UTF-8");
        return res;
    }

    /**
     * The plain web pages the app opens on this server, by path: the terms and privacy policy, the help centre,
     * a shared board or card, and the VIP page the upsell opens (its ticket rides in the address's #fragment),
     * whose button hands the order to the app's bridge (KanbanJsBridge: toast, then tradePay).
     */
    private static String page(String path) {
        return switch (path) {
            case "/q/register_info.html" -> "<title>用户协议</title></head><body><h1>用户协议</h1><p>使用本应用即表示同意本协议。</p>";
            case "/q/private_policy.html" -> "<title>隐私政策</title></head><body><h1>隐私政策</h1><p>我们只在提供服务所需的范围内使用你的信息。</p>";
            case "/help/index.html" -> "<title>帮助中心</title></head><body><h1>帮助中心</h1><p>看板、列表和卡片的使用说明。</p>";
            case "/share" -> "<title>看板分享</title></head><body><h1>看板分享</h1><p>在应用中打开，查看分享的看板或卡片。</p>";
            case "/vip/" -> "<title>高级版</title></head><body><h1>开通高级版</h1><p>解锁全部高级功能</p>"
                    + "<script>function pay() {"
                    + "KanbanJsBridge._invoke('{\"funName\":\"toast\",\"params\":{\"content\":\"正在打开支付宝\",\"time\":2000},\"tag\":\"toast\"}');"
                    + "KanbanJsBridge._invoke(JSON.stringify({funName: 'tradePay', tag: 'pay',"
                    + " params: {orderInfo: 'subject=高级版&' + location.hash.substring(location.hash.indexOf('?') + 1)}}));"
                    + "}</script><button onclick=\"pay()\">立即开通</button>";
            default -> null;
        };
    }

    /**
     * The object store the OSS SDK reaches at an IP endpoint as /&lt;bucket&gt;/&lt;key&gt;: a PUT keeps the file, a GET
     * gives it back (avatars are read without signing); and placeholders for the APK the version record points to
     * and the guide video (app.properties' guide_video_path).
     */
    private FullHttpResponse file(FullHttpRequest req, String path) {
        byte[] data;
        if (!path.startsWith("/oss/")) {
            data = ("placeholder " + path + " of the backend replacement").getBytes(StandardCharsets.UTF_8);
        } else if (req.method().name().equals("POST")) {
            return multipart(req, path.substring(5));
        } else if (req.method().name().equals("PUT")) {
            byte[] put = new byte[req.content().readableBytes()];
            req.content().readBytes(put);
            Map<String, List<String>> q = new QueryStringDecoder(req.uri()).parameters();
            if (q.containsKey("uploadId")) {
                store.uploads.get(param(q, "uploadId")).put(Integer.parseInt(param(q, "partNumber")), put);
            } else {
                store.objects.put(path.substring(5), put);
            }
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.EMPTY_BUFFER);
            // Here the ETag is the hex of Java's array hash of the bytes, unlike OSS, which gives
            // the content's MD5 for a simple upload. No request signature is checked here either,
            // though OSS needs a signed request unless the bucket allows public writes.
            res.headers().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(put)) + "\"");
            res.headers().set("x-oss-request-id", store.newId());
            return res;
        } else {
            data = store.objects.get(path.substring(5));
        }
        // A missing object gives 404 with an empty body here, where OSS sends an XML error
        // document naming NoSuchKey.
        if (data == null) return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND, Unpooled.EMPTY_BUFFER);
        return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(data));
    }

    /**
     * The object store's multipart upload (large files): POST ?uploads starts one, each part comes as a PUT with
     * partNumber and uploadId, POST ?uploadId joins the parts in their order into the object.
     */
    private FullHttpResponse multipart(FullHttpRequest req, String key) {
        Map<String, List<String>> q = new QueryStringDecoder(req.uri()).parameters();
        String name = key.replace("&", "&amp;").replace("<", "&lt;");
        String xml;
        if (q.containsKey("uploads")) {
            String uploadId = store.newId();
            store.uploads.put(uploadId, new java.util.TreeMap<>());
            xml = "<InitiateMultipartUploadResult><Bucket>oss</Bucket><Key>" + name + "</Key><UploadId>" + uploadId
                    + "</UploadId></InitiateMultipartUploadResult>";
        } else {
            java.io.ByteArrayOutputStream object = new java.io.ByteArrayOutputStream();
            // In this stub the parts are joined in partNumber order, which the TreeMap keeps
            // sorted, and the request's part list is never read. OSS instead takes the parts and
            // their ETags from the complete request and fails on a mismatch.
            for (byte[] part : store.uploads.remove(param(q, "uploadId")).values()) object.writeBytes(part);
            store.objects.put(key, object.toByteArray());
            xml = "<CompleteMultipartUploadResult><Location>http://" + req.headers().get(HttpHeaderNames.HOST) + "/oss/" + name + "</Location><Bucket>oss</Bucket><Key>" + name
                    + "</Key><ETag>\"" + Integer.toHexString(java.util.Arrays.hashCode(object.toByteArray())) + "\"</ETag></CompleteMultipartUploadResult>";
        }
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.copiedBuffer(xml, StandardCharsets.UTF_8));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/xml");
        res.headers().set("x-oss-request-id", store.newId());
        return res;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
        QueryStringDecoder uri = new QueryStringDecoder(req.uri());
        String path = uri.path();
        FullHttpResponse res;
        if (path.startsWith("/h5/")) {
            res = signInPage(path, uri.parameters());
        } else if (page(path) != null) {
            res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer(
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + page(path) + "</body></html>", StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html;charset=UTF-8");
        } else if (path.startsWith("/oss/") || path.equals("/app.apk") || path.equals("/static/guide.mp4")) {
            res = file(req, path);
        } else if (!path.startsWith("/api/")) {
            res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND, Unpooled.EMPTY_BUFFER);
        } else {
            String route = path.substring(5);
            origin = "http://" + req.headers().get(HttpHeaderNames.HOST);
            String method = req.method().name();
            String body = req.content().toString(StandardCharsets.UTF_8);
            JsonObject envelope = new JsonObject();
            try {
                checkSignature(req, method.equals("GET") ? signedQuery(uri.parameters()) : body);
                boolean open = route.startsWith("user/login/") || route.equals("valmeNo/login") || route.equals("client/version");
                String aid = open ? null : store.authorize(req.headers().get("Authorization"));
                JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                envelope.addProperty("code", 0);
                envelope.add("data", store.gson.toJsonTree(route(method + " " + route, aid, uri.parameters(), json)));
                envelope.addProperty("message", "success");
            } catch (Store.Fail f) {
                envelope.addProperty("code", f.code);
                envelope.add("data", null);
                envelope.addProperty("message", f.getMessage());
            } catch (RuntimeException e) {
                Store.log(method + " " + path + ": " + e);
                envelope.addProperty("code", -10203);
                envelope.add("data", null);
                envelope.addProperty("message", "请求参数有误");
            }
            res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                    Unpooled.copiedBuffer(store.gson.toJson(envelope), StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json;charset=UTF-8");
        }
        res.headers().set(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
        res.headers().set(HttpHeaderNames.DATE, DateFormatter.format(new Date()));
        if (HttpUtil.isKeepAlive(req)) {
            ctx.writeAndFlush(res);
        } else {
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
