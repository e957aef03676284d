/*
 * Drives the socket module's services for real accounts on the AppBackend server. Helpers sign
 * accounts in, create boards over HTTP, and open raw AckSocketClient connections whose kb/msg
 * bodies collect in a BlockingQueue that next() drains by cmd. Tests send through one account's
 * send services, wait for the pushes on another member's socket, and check that the sender's
 * OfflineMessageDao queue drains. One test cuts the network to see an operation held and then
 * flushed. Another runs ConnectService itself and reads what its converter stored in the account's
 * database.
 */
package cn.zenranix.socket.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.sdk.model.CardDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.service.model.local.LoginRecordDao;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;
import cn.zenranix.socket.sdk.ConnectService;
import cn.zenranix.socket.sdk.MessageConverterService;
import cn.zenranix.socket.sdk.NoticeSendMessageService;
import cn.zenranix.socket.sdk.OperateUploadService;
import cn.zenranix.socket.service.api.SocketHttpApi;
import cn.zenranix.socket.service.connect.AckSocketClient;
import cn.zenranix.socket.service.connect.SocketClient;
import cn.zenranix.socket.service.dao.OfflineMessageDao;
import cn.zenranix.socket.service.model.SocketMessageDO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.valmeno.dbmanager.DbManager;
import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.AppBackend;

/**
 * The socket module against the backend replacement: the send services queue an operation, the
 * upload service takes ids from socket/service/id and posts the operation to socket/action, and
 * the server pushes it as kb/msg to the other members; an operation the server refuses as not a
 * member's is dropped with its board; the connection service connects with the account's token
 * and hands what is pushed to the converter.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketServicesTest {

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

    /** One-click sign-in through the guest client; the tokens are kept as the app keeps them. */
    private static UserLoginR signIn() {
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        ServiceRouter.getService(login.getUser().getId(), TokenService.class)
                .setToken(login.getAccessToken(), login.getRefreshToken());
        return login;
    }

    private static String createBoard(String accountId) {
        // Goes through the HttpService for the account id, so the board is created as that account
        // and its later sends are for this board.
        return ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(false, null, "计划", 0xFF3D7EFFL, null)).blockingFirst().getData().getId();
    }

    /** A socket of the app's client for the account, whose kb/msg bodies land in the queue. */
    private static AckSocketClient listen(UserLoginR login, BlockingQueue<JsonObject> messages) throws Exception {
        // Filled by the listener's connect event. listen waits on it up to 10 s and fails if the
        // socket never connects, so sends made after listen returns cannot race the connection.
        BlockingQueue<String> connected = new LinkedBlockingQueue<>();
        AckSocketClient client = new AckSocketClient(new SocketClient.Builder(AppConfig.socketIo)
                .addQuery("token", login.getAccessToken())
                .listener((event, args) -> {
                    if (event.equals("connect")) connected.add(event);
                    // args[0] is cast to String and parsed as a JSON object, so every kb/msg body
                    // must arrive as JSON text.
                    if (event.equals("kb/msg")) messages.add(JsonParser.parseString((String) args[0]).getAsJsonObject());
                }));
        client.connect();
        assertNotNull(connected.poll(10, TimeUnit.SECONDS));
        return client;
    }

    private static JsonObject next(BlockingQueue<JsonObject> messages, int cmd) throws InterruptedException {
        // Each poll waits up to 15 s, and a 15 s gap with nothing fails with the awaited cmd in
        // the message. Messages with other cmd values are taken and dropped: waiting for 2100
        // while a 2003 is first discards that 2003, and a later call cannot see it.
        for (JsonObject m = messages.poll(15, TimeUnit.SECONDS); m != null; m = messages.poll(15, TimeUnit.SECONDS)) {
            if (m.get("cmd").getAsInt() == cmd) return m;
        }
        throw new AssertionError("no kb/msg with cmd " + cmd);
    }

    private static OfflineMessageDao queue(String accountId) {
        // Built over the account's own database, where its pending operations are queued, as the
        // offline test shows when the queue fills.
        return new OfflineMessageDao(ServiceRouter.getService(accountId, DBService.class).getDbManager());
    }

    private static void awaitEmpty(OfflineMessageDao queue) throws InterruptedException {
        // Waits up to 100 × 100 ms, about 10 s, for no queued operation, then asserts it, so an
        // upload still pending fails the test.
        for (int i = 0; i < 100 && queue.queryOperateMessage() != null; i++) Thread.sleep(100);
        assertNull(queue.queryOperateMessage());
    }

    @Test
    public void serviceRouterHandsBackTheMessageServices() {
        // Any account id works here, "42" included: only the implementation types are checked, so
        // no sign-in is needed.
        assertTrue(ServiceRouter.getService("42", ConnectService.class) instanceof ConnectServiceImpl);
        assertTrue(ServiceRouter.getService("42", MessageConverterService.class) instanceof MessageConverterServiceImpl);
        assertTrue(ServiceRouter.getService("42", OperateUploadService.class) instanceof OperateUploadServiceImpl);
        assertTrue(ServiceRouter.getService("42", BoardSendMessageService.class) instanceof BoardSendMessageServiceImpl);
        assertTrue(ServiceRouter.getService("42", CardSendMessageService.class) instanceof CardSendMessageServiceImpl);
        assertTrue(ServiceRouter.getService("42", NoticeSendMessageService.class) instanceof NoticeSendMessageServiceImpl);
    }

    @Test
    public void aSentMessageIsQueuedUploadedAndPushedToAnotherMember() throws Exception {
        UserLoginR a = signIn();
        UserLoginR b = signIn();
        String aId = a.getUser().getId();
        String board = createBoard(aId);
        BlockingQueue<JsonObject> toB = new LinkedBlockingQueue<>();
        // b's socket is open before a sends anything, so none of the pushes below can arrive
        // before b listens.
        AckSocketClient socketOfB = listen(b, toB);
        try {
            BoardSendMessageService send = ServiceRouter.getService(aId, BoardSendMessageService.class);
            send.sendBoardKick(board, b.getUser().getId());
            // After this 2003 push naming b, b's socket receives the board's later operations.
            assertEquals(b.getUser().getId(), next(toB, 2003).getAsJsonObject("body").get("accountId").getAsString());

            OperateUploadService upload = ServiceRouter.getService(aId, OperateUploadService.class);
            // Each call returns an id from the server; the first is used as the list's id, and the
            // next call's as the card's.
            String aisle = upload.getUploadStatus();
            send.sendBoardUpdatedAt(board, aisle, "待办", 1048576L);
            assertEquals(aisle, next(toB, 2100).getAsJsonObject("body").get("id").getAsString());
            String card = upload.getUploadStatus();
            send.sendBoardChange(board, aisle, "待办", card, "写周报", 1048576L);

            JsonObject pushed = next(toB, 2200);
            assertEquals("kanban/" + board, pushed.get("service").getAsString());
            assertEquals(card, pushed.getAsJsonObject("body").get("id").getAsString());
            assertEquals("写周报", pushed.getAsJsonObject("body").get("name").getAsString());
            // The localId starts with android-<accountId>-, naming the sending account.
            assertTrue(pushed.get("localId").getAsString().startsWith("android-" + aId + "-"));
            // A push reaching b does not by itself show that a's queue has cleared, so the queue
            // is checked as well.
            awaitEmpty(queue(aId));
            // the other member's primitive log, which the app reads to catch up, holds it too
            String bId = b.getUser().getId();
            boolean logged = false;
            for (String message : ServiceRouter.getService(bId, HttpService.class).create(SocketHttpApi.class)
                    .listUserPrimitive(null).execute().body().getData().getResultList()) {
                // The |= keeps the flag true once any entry holds both the card id and its name.
                logged |= message.contains(card) && message.contains("写周报");
            }
            assertTrue(logged);
            // and its card sync brings the card, in its list
            CardDTO synced = null;
            for (CardDTO c : ServiceRouter.getService(bId, BoardService.class).getAllCards()) {
                if (c.getId().equals(card)) synced = c;
            }
            assertEquals(aisle, synced.getAisleId());
        } finally {
            // Closed in finally so a failed assertion does not leave b's socket connected after
            // the test.
            socketOfB.close();
        }
    }

    @Test
    public void aWriteToABoardTheAccountWasRemovedFromDropsTheWriteAndTheBoard() throws Exception {
        String aId = signIn().getUser().getId();
        UserLoginR b = signIn();
        String bId = b.getUser().getId();
        String board = createBoard(aId);
        BlockingQueue<JsonObject> toB = new LinkedBlockingQueue<>();
        AckSocketClient socketOfB = listen(b, toB);
        try {
            BoardSendMessageService send = ServiceRouter.getService(aId, BoardSendMessageService.class);
            send.sendBoardKick(board, bId);
            // Waiting for the 2003 push means the server has added b before b's local board count
            // is read.
            next(toB, 2003);
            // b now holds exactly this one board locally, so the null check below shows this very
            // board removed.
            assertEquals(1, ServiceRouter.getService(bId, BoardService.class).getBoards().size());
            // Per the test's name, this call removes b from the board; b's 2004 push marks the
            // point after which the server refuses b's writes.
            send.sendBoardSort(board, bId);
            next(toB, 2004);
        } finally {
            socketOfB.close();
        }

        // b's socket is closed, but b's own services still upload and keep the board locally until
        // the refusal arrives.
        String aisle = ServiceRouter.getService(bId, OperateUploadService.class).getUploadStatus();
        ServiceRouter.getService(bId, BoardSendMessageService.class).sendBoardUpdatedAt(board, aisle, "待办", 1048576L);
        // the server refuses it (20306, not a member): dropped, with the board it was for
        BoardDbOperationService local = ServiceRouter.getService(bId, BoardDbOperationService.class);
        // Polls up to 100 × 100 ms, about 10 s, until handling the refusal has deleted the board
        // from b's local store.
        for (int i = 0; i < 100 && local.getBoardById(board) != null; i++) Thread.sleep(100);
        assertNull(local.getBoardById(board));
        awaitEmpty(queue(bId));
    }

    @Test
    public void offlineTheOperationStaysQueuedAndIsUploadedOnRetry() throws Exception {
        UserLoginR a = signIn();
        UserLoginR b = signIn();
        String aId = a.getUser().getId();
        String board = createBoard(aId);
        BlockingQueue<JsonObject> toB = new LinkedBlockingQueue<>();
        AckSocketClient socketOfB = listen(b, toB);
        // The current active network is saved so that finally can restore it even if an assertion
        // fails.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        try {
            BoardSendMessageService send = ServiceRouter.getService(aId, BoardSendMessageService.class);
            send.sendBoardKick(board, b.getUser().getId());
            next(toB, 2003);
            // Both pushes that follow the kick are drained here; otherwise the two-second poll
            // below, which must find nothing, would pick one of them up.
            next(toB, 2501);
            OperateUploadService upload = ServiceRouter.getService(aId, OperateUploadService.class);
            String aisle = upload.getUploadStatus();

            // With no active network info, the app sees no connection, so the next operation is
            // queued and not sent.
            shadowOf(cm).setActiveNetworkInfo(null);
            send.sendBoardUpdatedAt(board, aisle, "离线", 1048576L);
            OfflineMessageDao queue = queue(aId);
            // Waits up to 10 s for the operation to be written; it must be the 2100 cmd that
            // sendBoardUpdatedAt produced.
            for (int i = 0; i < 100 && queue.queryOperateMessage() == null; i++) Thread.sleep(100);
            assertEquals(2100, queue.queryOperateMessage().cmd);
            // Nothing reaches b within 2 s, and the same operation is still first in the queue
            // afterwards.
            assertNull(toB.poll(2, TimeUnit.SECONDS));
            assertEquals(2100, queue.queryOperateMessage().cmd);

            shadowOf(cm).setActiveNetworkInfo(online);
            // With the network back, flushUploads retries the queue: the held 2100 operation
            // reaches b and the queue drains.
            upload.flushUploads();
            assertEquals(aisle, next(toB, 2100).getAsJsonObject("body").get("id").getAsString());
            awaitEmpty(queue);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            socketOfB.close();
        }
    }

    @Test
    public void theConnectionComesUpWithTheAccountsTokenAndHandsPushedMessagesToTheConverter() throws Exception {
        UserLoginR a = signIn();
        UserLoginR b = signIn();
        String aId = a.getUser().getId();
        LoginRecord record = new LoginRecord();
        record.setAccountId(aId);
        record.setLoginTime(System.currentTimeMillis());
        // Saved through the DBService fetched without an account id, unlike the per-account
        // databases used elsewhere in this class.
        new LoginRecordDao(ServiceRouter.getService(DBService.class).getDbManager()).saveOrUpdate(record);
        ConnectService connect = ServiceRouter.getService(aId, ConnectService.class);
        try {
            // not yet connected: the service connects in the background with the account's token
            // (its own one-second wait is simulated time under Robolectric, so the test waits)
            assertFalse(connect.isConnected());
            // Polls up to 150 × 100 ms, about 15 s, on isSocketConnected, which only
            // ConnectServiceImpl has, hence the cast.
            for (int i = 0; i < 150 && !((ConnectServiceImpl) connect).isSocketConnected(); i++) Thread.sleep(100);
            assertTrue(connect.isConnected());

            // b's board, with a as a member: b's new list comes to a's socket and into a's store
            String board = createBoard(b.getUser().getId());
            BoardSendMessageService send = ServiceRouter.getService(b.getUser().getId(), BoardSendMessageService.class);
            // b adds a to b's board; here a's ConnectService connection, not a raw test socket,
            // must receive the pushes.
            send.sendBoardKick(board, aId);
            OperateUploadService upload = ServiceRouter.getService(b.getUser().getId(), OperateUploadService.class);
            String aisle = upload.getUploadStatus();
            send.sendBoardUpdatedAt(board, aisle, "待办", 1048576L);

            // The converter stores what a receives as SocketMessageDO rows in a's database; the
            // first row with cmd 2100 is polled for up to 15 s.
            DbManager db = ServiceRouter.getService(aId, DBService.class).getDbManager();
            SocketMessageDO received = null;
            for (int i = 0; i < 150 && received == null; i++) {
                Thread.sleep(100);
                received = db.selector(SocketMessageDO.class).where("cmd", "=", 2100).findFirst();
            }
            assertNotNull(received);
            assertEquals("kanban/" + board, received.service);
            // The stored body is the JSON text of the push, and its id is the list id b sent.
            assertEquals(aisle, JsonParser.parseString(received.body).getAsJsonObject().get("id").getAsString());

            // signed out with the service kept, then in again: the same service connects again
            connect.onDestroy();
            // onDestroy disconnects at once. The loop then shows the same instance reconnecting by
            // itself, with no new lookup through the ServiceRouter.
            assertFalse(connect.isConnected());
            for (int i = 0; i < 150 && !((ConnectServiceImpl) connect).isSocketConnected(); i++) Thread.sleep(100);
            assertTrue(connect.isConnected());
        } finally {
            // Called again so the connection does not outlive the test.
            connect.onDestroy();
        }
    }
}
