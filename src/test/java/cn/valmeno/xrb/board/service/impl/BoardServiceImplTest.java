/*
 * Runs the board module against AppBackend, which is started once for the class. One test covers
 * module discovery through ConfigModuleParser, the services ServiceRouter returns and the login
 * subscription made at start. The other tests sign in a fresh account, store its tokens in that
 * account's TokenService, create boards through KanbanApi and write list and card messages through
 * SocketHttpApi. They then check what BoardService syncs into the account's database, the cursor
 * that limits the next sync to changes, the recent-board record and the names LinkParserService
 * gives to links.
 */
package cn.valmeno.xrb.board.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.valmeno.xrb.base.sdk.entity.AccountParams;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModule;
import cn.valmeno.xrb.base.service.lifecycle.ConfigModuleParser;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.service.utils.JsonUtils;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.sdk.BoardStatisticsService;
import cn.valmeno.xrb.board.sdk.KanbanConverterService;
import cn.valmeno.xrb.board.sdk.KanbanInitializeService;
import cn.valmeno.xrb.board.sdk.LinkParserService;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.CardDTO;
import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.service.BoardModuleInitializer;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.zenranix.socket.service.api.SocketHttpApi;


import im.valmeno.xrb.http.SocketActionQ;
import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.kanban.model.Kanban;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardNameUpdateMO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.backend.AppBackend;

/**
 * The board module at the app's start, the board sync from the backend replacement into the
 * account's local database, and the titles of links to boards.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardServiceImplTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once, before the first test signs in or creates a board.
        AppBackend.start();
    }

    @Test
    public void theAppListsTheBoardModuleAndServiceRouterHandsBackItsServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        // parse returns the ConfigModule instances the app declares, and their class names are
        // collected.
        for (ConfigModule module : new ConfigModuleParser(app).parse()) {
            names.add(module.getClass().getName());
        }
        // The collected names are the failure message, so a failure shows which modules were
        // found.
        assertTrue(names.toString(), names.contains("cn.valmeno.xrb.board.service.BoardConfiguration"));

        assertTrue(ServiceRouter.getService("42", BoardService.class) instanceof BoardServiceImpl);
        assertTrue(ServiceRouter.getService("42", BoardDbOperationService.class) instanceof BoardDbOperationServiceImpl);
        assertTrue(ServiceRouter.getService("42", KanbanConverterService.class) instanceof KanbanConverterServiceImpl);
        assertTrue(ServiceRouter.getService("42", BoardStatisticsService.class) instanceof BoardStatisticsServiceImpl);
        // KanbanInitializeService is looked up without an account, unlike the account-scoped
        // services above.
        assertTrue(ServiceRouter.getService(KanbanInitializeService.class) instanceof KanbanInitializeServiceImpl);

        // once the privacy agreement is agreed, the module's start subscribes to the login event
        RemoteSPUtils.Companion.setPermissionAgreed(app);
        new BoardModuleInitializer().onCreate(app);
        // hasSubscriberForEvent asks the EventBus from the account-less service whether any
        // subscriber takes AccountParams.
        assertTrue(ServiceRouter.getService(EventBusService.class).getEventBus().hasSubscriberForEvent(AccountParams.class));
    }

    /** One-click sign-in through the guest client; the tokens are kept as the app keeps them. */
    private static String signIn() {
        // The account-less HttpService is used, because the account id exists only once the login
        // returns.
        LoginApi login = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        // The first argument is a new random value on each call; the sync test relies on this
        // giving an account with no boards.
        UserLoginR account = login.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        String id = account.getUser().getId();
        // The tokens are stored under the new id before any account-scoped HTTP call is made.
        ServiceRouter.getService(id, TokenService.class).setToken(account.getAccessToken(), account.getRefreshToken());
        return id;
    }

    private static Kanban createBoard(String id, String name) {
        // blockingFirst waits for the create response, and getData returns the created Kanban.
        return ServiceRouter.getService(id, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, name, 0xFF168BE8L, null)).blockingFirst().getData();
    }

    @Test
    public void aBoardSyncFillsTheLocalDatabaseAndKeepsItsCursor() {
        String id = signIn();
        BoardService boards = ServiceRouter.getService(id, BoardService.class);
        // a new account has nothing to sync
        assertTrue(boards.getBoards().isEmpty());

        Kanban created = createBoard(id, "迭代计划");
        List<BoardDTO> synced = boards.getBoards();

        assertEquals(1, synced.size());
        // The row is read straight from the account's database, not from the sync result.
        BoardDTO stored = ServiceRouter.getService(id, BoardDbOperationService.class).getBoardById(created.getId());
        assertEquals("迭代计划", stored.getName());
        // The creator is the board's only admin.
        assertEquals(List.of(id), stored.getAdminIds());
        // the next sync starts after the stored cursor: nothing changed, nothing comes back
        assertTrue(boards.getBoards().isEmpty());
    }

    @Test
    public void aBrowsedBoardKeepsTheTimeOfTheVisitSoTheSameVisitAgainChangesNothing() {
        // A fresh random account id, so k1 has no earlier visit.
        BoardService boards = ServiceRouter.getService(UUID.randomUUID().toString(), BoardService.class);
        assertTrue(boards.addRecentKanban("k1", 1000L));
        // The same board and time a second time returns false, meaning nothing was changed.
        assertFalse(boards.addRecentKanban("k1", 1000L));
    }

    /** A write of the account's on the board's channel (socket/action), as the app's upload sends it. */
    private static void write(String id, String board, int cmd, Object body) throws IOException {
        // The client id joins the account and a random UUID, the channel is kanban/ plus the board
        // id, and the body is the message serialised to JSON.
        SocketActionQ q = new SocketActionQ("android-" + id + "-" + UUID.randomUUID(), "kanban/" + board, cmd, JsonUtils.toJson(body), null, null);
        // Every write must come back with a response code of 0.
        assertEquals(0, ServiceRouter.getService(id, HttpService.class).create(SocketHttpApi.class).postSocketAction(q).execute().body().getCode());
    }

    @Test
    public void aBoardsCardSyncPagesThroughAllItsCardsAndThenBringsOnlyAChangedOne() throws Exception {
        String id = signIn();
        String board = createBoard(id, "发布清单").getId();
        BoardService boards = ServiceRouter.getService(id, BoardService.class);
        // Board sync runs before any list or card is written to the board.
        boards.getBoards();
        // Code 2100 creates the list that every card below is placed in.
        write(id, board, 2100, new KBAisleCreateMO(board, board + "-list", "待办", 1));
        // more cards than one page of the replacement's sync (200)
        for (int i = 0; i <= 200; i++) {
            // i runs from 0 to 200, so 201 cards are written with code 2200, each using its index
            // as its position.
            write(id, board, 2200, new KBCardCreateMO(board, board + "-" + i, board + "-list", "card " + i, "待办", i));
        }
        // 201 is one more than a page of 200, so the sync has to fetch a second page to return
        // them all.
        assertEquals(201, boards.getCardsByAisle(board).size());

        // Code 2201 renames card 0, and the next sync returns only that card.
        write(id, board, 2201, new KBCardNameUpdateMO(board, board + "-0", "renamed"));
        List<CardDTO> changed = boards.getCardsByAisle(board);
        assertEquals(1, changed.size());
        assertEquals("renamed", changed.get(0).getName());
    }

    @Test
    public void aLinkToABoardGetsItsNameAndAnOutsideLinkNone() throws Exception {
        String id = signIn();
        Kanban board = createBoard(id, "季度目标");
        // The board link is AppConfig.socketIo followed by /kanban/ and the board id.
        String boardLink = AppConfig.socketIo + "/kanban/" + board.getId();

        List<RichTextLinkDTO> links = ServiceRouter.getService(id, LinkParserService.class)
                .parseLinksSync(List.of(boardLink, "https://example.org/page"));

        assertEquals(2, links.size());
        for (RichTextLinkDTO link : links) {
            // Results are matched by content rather than by index, so the test does not depend on
            // the order of the list.
            if (link.getContent().equals(boardLink)) {
                assertEquals("季度目标", link.getParserResult());
                assertEquals(board.getId(), link.getKanbanId());
            } else {
                // The outside link comes back with a null parser result.
                assertEquals(null, link.getParserResult());
            }
        }
    }
}
