/*
 * Robolectric tests that drive the board screen and its create, move, copy and filter pages
 * against an AppBackend started once for the class, checking both what the screen shows and what
 * the server then holds. Before each test a new account signs in and its user id becomes the key
 * for every per-account ServiceRouter lookup. Tests build boards, lists and cards through the HTTP
 * API and the account's send services, open pages from the intents that router navigation or
 * clicks record, and poll with waitFor. Screen state and server state are both rendered as
 * "list:card,card,;" strings by names and serverNames, so each expected state is a single string
 * comparison.
 */
package cn.valmeno.xrb.board.ui.activity;

import static testsupport.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.sdk.model.CardDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.domain.AisleVO;
import cn.valmeno.xrb.board.ui.domain.CardVO;
import cn.valmeno.xrb.board.ui.domain.ext.CardExtKt;
import cn.valmeno.xrb.board.ui.facade.BoardDetailFacade;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.main.MainActivity2;

import cn.zenranix.socket.service.dao.OfflineMessageDao;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;
import cn.zenranix.socket.sdk.ConnectService;
import cn.zenranix.socket.sdk.OperateUploadService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.module.BaseDraggableModule;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.kanban.model.Aisle;
import im.valmeno.xrb.http.kanban.model.Card;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.backend.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class BoardDetailActivityKTest {

    /**
     * The application, set before each test; me is the signed-in user's id, passed to
     * ServiceRouter.getService(me, ...) to reach this account's services.
     */
    private Application app;
    private String me;

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test of the class, so every test talks to the same backend.
        AppBackend.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Marks the permission as agreed on the application before any screen or service of the
        // account is used.
        RemoteSPUtils.setPermissionAgreed(app);
        // Signs out whoever is still signed in by posting the same PageQuery event that signOut
        // posts; when no account is signed in (getLander throws DataException) there is nothing to
        // sign out and the exception is ignored.
        try {
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
        // Stored login records are cleared, so the login below is the only one on the device.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        // A random UUID as the first field makes each test's login a new account, so boards and
        // board counts never carry over between tests; blockingFirst waits for the response.
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        // The login is stored as the app stores it; only after this do the per-account services
        // under me work.
        new LoginFacade().saveLoginInfo(login);
        me = login.getUser().getId();
    }

    /** Leaves nothing to the next test class: this account signed out as the settings screen does, its socket down. */
    @After
    public void signOut() {
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(me));
        // Done after the sign-out event, so the socket of the account just signed out is closed
        // before the next test signs in.
        ServiceRouter.getService(me, ConnectService.class).onDestroy();
    }

    /**
     * Polls a condition up to 800 times, each round letting the main looper run what is queued and
     * then sleeping 25 ms, about 20 s at most (800 × 25 ms, plus idle time). Idling matters: UI
     * callbacks posted by network replies only run when the looper is idled. The last check after
     * the loop means a condition met on the final round still passes; otherwise the test fails
     * with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }


    /**
     * Creates a board on the server for this account and answers its id; it blocks until the reply
     * and stores nothing locally.
     */
    private String createBoard(String name) {
        return ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, name, 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
    }

    /** The board screen as the board route opens it. */
    private BoardDetailActivityK open(String board) throws Exception {
        ARouter.getInstance().build("/board/detail/board/index").withString("boardId", board).navigation(app);
        // Navigation only records the intent in the shadow application; the intent is taken here
        // and the activity is built from it and driven up to resumed by setup.
        Intent intent = shadowOf(app).getNextStartedActivity();
        BoardDetailActivityK screen = Robolectric.buildActivity(BoardDetailActivityK.class, intent).setup().get();
        // At least one item is waited for, because even an empty board shows one non-list item, as
        // the first test's count of 1 with empty names shows.
        waitFor(() -> screen.adapterOf.getItemCount() > 0);
        return screen;
    }

    /**
     * Idles first so dialogs and layouts posted by the last action exist; the search runs over the
     * window's decor view, so views of dialogs attached to the activity window are found as well;
     * a missing view fails here instead of as a null pointer later.
     */
    private static View find(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** The board's item at position, laid out. */
    private static View item(BoardDetailActivityK screen, int position) {
        // Scrolling first makes the RecyclerView bind and lay out that position; without it
        // findViewHolderForAdapterPosition answers null for an item off the screen.
        RecyclerView lists = screen.findViewById(R.id.board_detail_recycler);
        lists.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return lists.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types text into the bottom input the tap opened and confirms it. */
    private static void input(Activity activity, String text) {
        // The input opened by the tap is posted, so the looper is idled before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) find(activity, R.id.et_input_content)).setText(text);
        find(activity, R.id.rl_ok_btn).performClick();
        // Idling after the click lets the confirm handler run, so its toast or list update is
        // there when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Reads the text of the app's own toast layout; only the latest toast is seen, so earlier
        // toasts are not checked.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content)).getText().toString();
    }

    /**
     * Renders the screen's adapter data as the test's state string: for each list its name and
     * ':', each card name followed by ',', then ';'. Items whose type is not TYPE_AISLE, such as
     * the add-list item, are skipped, so one list "待办" with card "写周报" gives "待办:写周报,;" and an
     * empty board gives "".
     */
    private static String names(BoardDetailActivityK screen) {
        StringBuilder out = new StringBuilder();
        for (AisleVO aisle : screen.adapterOf.getData()) {
            if (aisle.getItemType() != AisleVO.TYPE_AISLE) continue;
            out.append(aisle.getName()).append(':');
            for (CardVO card : aisle.getCardVOList()) out.append(card.name).append(',');
            out.append(';');
        }
        return out.toString();
    }

    /** A list made by this account's send service (as the screen does), applied here and uploaded. */
    private String addList(String board, String name, long position) throws InterruptedException {
        Thread.sleep(2); // a write's local id holds its millisecond: no two in one
        // The id for the new list comes from getUploadStatus before the send and is answered, so
        // cards can then be added under it.
        String id = ServiceRouter.getService(me, OperateUploadService.class).getUploadStatus();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardUpdatedAt(board, id, name, position);
        return id;
    }

    private String addCard(String board, String list, String name, long position) throws InterruptedException {
        Thread.sleep(2);
        // Same as addList: the new card's id is taken before the send and answered, so tests can
        // later refer to that card.
        String id = ServiceRouter.getService(me, OperateUploadService.class).getUploadStatus();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardChange(board, list, "", id, name, position);
        return id;
    }

    /** Waits until this account's writes have all reached the server. */
    private void uploaded() throws Exception {
        // Done when queryOperateMessage answers null, meaning no operate message is left in this
        // account's offline queue.
        OfflineMessageDao queue = new OfflineMessageDao(ServiceRouter.getService(me, DBService.class).getDbManager());
        waitFor(() -> queue.queryOperateMessage() == null);
    }

    /** Waits until the server's lists of the board are these. */
    private void onServer(String board, String names) throws Exception {
        // Requires an exact match, so an extra list or card on the server keeps it polling until
        // it times out.
        waitFor(() -> names.equals(serverNames(board)));
    }

    /** The server's lists of the board as this account reads them: name and cards per open list, by position. */
    private String serverNames(String board) {
      // The server is read through this account's own API, so a board it cannot read fails here.
      try {
        KanbanApi api = ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class);
        List<Aisle> aisles = new ArrayList<>(api.getKanban(board).execute().body().getData().getAisles());
        // Lists and cards are sorted by position so the string follows the board's order, not the
        // order the server answers in.
        aisles.sort(Comparator.comparingLong(Aisle::getPosition));
        List<Card> cards = new ArrayList<>(api.syncKanbanCards(board, 0).execute().body().getData().getResultList());
        cards.sort(Comparator.comparingLong(Card::getPosition));
        StringBuilder out = new StringBuilder();
        for (Aisle aisle : aisles) {
            // Archived lists are left out, as are archived cards below, so archiving shows as a
            // removal in the string.
            if (aisle.getArchived()) continue;
            out.append(aisle.getName()).append(':');
            // Each card is matched against each list, so a card whose list is archived appears
            // nowhere.
            for (Card card : cards) if (card.getAisleId().equals(aisle.getId()) && !card.getArchived()) out.append(card.getName()).append(',');
            out.append(';');
        }
        return out.toString();
      } catch (java.io.IOException e) {
        // The checked exception is wrapped so this method can be used inside the BooleanSupplier
        // that onServer and waitFor take.
        throw new java.io.UncheckedIOException(e);
      }
    }

    /** Taps the row of the bottom sheet showing now. */
    private static void sheetRow(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows that the ListView has laid out as children are searched, and the match is on
        // the full text of each row's tv_content.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(cn.valmeno.xrb.base.ui.R.id.bottom_sheet_listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(cn.valmeno.xrb.base.ui.R.id.tv_content);
            if (row != null && text.contentEquals(row.getText())) {
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void touch(Activity activity, int action, float x, float y) {
        // Builds a single event with down and event time 0 and no meta state, and sends it through
        // the whole activity, so the view under the point, or a drag in progress, receives it as a
        // real touch would.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose text view shows text. */
    private static View row(RecyclerView list, int textId, String text) {
        // Like sheetRow, it only looks at rows laid out as children of the list and throws when no
        // row shows the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The create page as the main screen's "+" opens it, with its colours loaded. */
    private CreateBoardActivity createPage() throws Exception {
        // The main screen is built in full; its first pager page is the fragment holding the "+"
        // button.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        View home = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        home.findViewById(R.id.iv_plus).performClick();
        // The click starts the create page asynchronously, so the started intent is polled for
        // before it is taken.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CreateBoardActivity create = Robolectric.buildActivity(CreateBoardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The page counts as ready once its colour list has at least one item.
        waitFor(() -> ((RecyclerView) create.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        return create;
    }

    @Test
    public void aBoardMadeFromThePlusOpensWithNoListsAndNeedsAName() throws Exception {
        CreateBoardActivity create = createPage();
        // Waits until the group setting shows "不分组"; the OK button is then checked to be disabled
        // while the name field is empty.
        waitFor(() -> "不分组".contentEquals(((KBSettingItemView) find(create, R.id.siv_select_group)).getContent()));
        View ok = find(create, R.id.top_right_btn_ok);
        assertFalse(ok.isEnabled());
        ((EditText) find(create, R.id.ed_name)).setText("周计划");
        ok.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Saving must open the board screen, checked through the class name in the recorded
        // intent.
        assertEquals(BoardDetailActivityK.class.getName(), opened.getComponent().getClassName());
        BoardDetailActivityK screen = Robolectric.buildActivity(BoardDetailActivityK.class, opened).setup().get();
        // Exactly one adapter item with empty names means the new board has no list, only the
        // add-list item.
        waitFor(() -> screen.facadeOf.getBoardDto() != null && screen.adapterOf.getItemCount() == 1);
        assertEquals("周计划", screen.facadeOf.getBoardDto().getName());
        assertEquals("", names(screen));
    }

    @Test
    public void onTheFreePlanASixthBoardBringsTheUpsell() throws Exception {
        // Five boards made directly through the API bring this account to the limit the test
        // checks; the sixth goes through the create page.
        for (int i = 1; i <= 5; i++) createBoard("看板" + i);
        CreateBoardActivity create = createPage();
        // The used-count view becomes visible only after the page has loaded the account's usage,
        // so the save click waits for it.
        waitFor(() -> find(create, R.id.tv_user_used).isShown());
        ((EditText) find(create, R.id.ed_name)).setText("第六个");
        find(create, R.id.top_right_btn_ok).performClick();
        find(create, cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn); // the pay banner
        // No page was started and the server still counts five boards, so the sixth was never
        // created.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(5, ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class).getUsedUserInfo()
                .execute().body().getData().getCreatedKanbanCount());
    }

    @Test
    public void aCopiedBoardHasTheListsAndCardsOfItsSource() throws Exception {
        String board = createBoard("周计划");
        String todo = addList(board, "待办", 1048576);
        addCard(board, todo, "写周报", 1048576);
        // The copy is requested only once the server holds the list and card, since the copy is
        // made from the source on the server.
        onServer(board, "待办:写周报,;");
        ARouter.getInstance().build("/board/create/board/index") // as the board's settings ask for a copy
                .withString("name", "周计划").withBoolean("copy_board", true).withString("boardId", board).navigation(app);
        // The copy page is built from the recorded intent and waits for its colour list like the
        // "+" page.
        CreateBoardActivity create = Robolectric.buildActivity(CreateBoardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> ((RecyclerView) create.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        find(create, R.id.top_right_btn_ok).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        BoardDetailActivityK copy = Robolectric.buildActivity(BoardDetailActivityK.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> names(copy).equals("待办:写周报,;"));
        // The copied screen must show the same lists and cards yet carry a board id other than the
        // source's.
        assertNotEquals(board, copy.facadeOf.getBoardId());
    }

    /** Someone else's shared board: read only here, and copied into a board of one's own. */
    @Test
    public void anotherAccountsSharedBoardIsCopiedFromTheBoardScreen() throws Exception {
        // A second account is signed in only on the server side: its tokens are set under its own
        // id, so its services act as that account while me stays the app's signed-in user.
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-2", null, null))
                .blockingFirst().getData();
        String other = login.getUser().getId();
        ServiceRouter.getService(other, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        String board = ServiceRouter.getService(other, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "路线图", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        String list = ServiceRouter.getService(other, OperateUploadService.class).getUploadStatus();
        ServiceRouter.getService(other, BoardSendMessageService.class).sendBoardUpdatedAt(board, list, "季度", 1048576);
        // Waits for the list to reach the server before this account opens the board, so the
        // screen shows it.
        onServer(board, "季度:;");

        BoardDetailActivityK shared = open(board);
        // The copy button is visible because this account is not a member of the board.
        waitFor(() -> names(shared).equals("季度:;") && find(shared, R.id.board_detail_page_copy).isShown());
        assertEquals(1, shared.adapterOf.getItemCount()); // no "添加列表": not a member
        find(shared, R.id.board_detail_page_copy).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        BoardDetailActivityK copy = Robolectric.buildActivity(BoardDetailActivityK.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The copy has two items, its list plus the add-list item, so this account can edit it,
        // and the admin check below confirms this account owns the copy.
        waitFor(() -> names(copy).equals("季度:;") && copy.adapterOf.getItemCount() == 2);
        assertEquals("路线图", copy.facadeOf.getBoardDto().getName());
        assertTrue(copy.facadeOf.getBoardDto().getAdminIds().contains(me));
    }

    @Test
    public void aListAndACardAreAddedByTheirNamesAndAnEmptyNameIsRefused() throws Exception {
        String board = createBoard("周计划");
        BoardDetailActivityK screen = open(board);
        assertEquals("", names(screen));
        // An empty list name is refused with a toast and nothing is added; the next input then
        // adds "待办".
        item(screen, 0).findViewById(R.id.rl_add_aisle).performClick();
        input(screen, "");
        assertEquals("列表名称不能为空", toast());
        input(screen, "待办");
        waitFor(() -> names(screen).equals("待办:;"));

        item(screen, 0).findViewById(R.id.rl_footer_add_card).performClick();
        // For cards a name of a single space is refused as well, so blank names count as empty
        // there.
        input(screen, " ");
        assertEquals("卡片名称不能为空", toast());
        input(screen, "写周报");
        waitFor(() -> names(screen).equals("待办:写周报,;"));
        // The card reaches the server under the new list, which checks both were uploaded.
        onServer(board, "待办:写周报,;");
    }

    @Test
    public void aListIsRenamedMovedAfterAnotherAndArchived() throws Exception {
        String board = createBoard("周计划");
        // Lists are added at positions 1048576 and 2097152, so "待办" comes first on screen and on
        // the server.
        addList(board, "待办", 1048576);
        addList(board, "完成", 2097152);
        BoardDetailActivityK screen = open(board);
        waitFor(() -> names(screen).equals("待办:;完成:;"));

        // Tapping a list's header opens the bottom sheet whose rows rename, archive or copy the
        // list.
        item(screen, 0).findViewById(R.id.ll_item_aisle_header).performClick();
        sheetRow("重命名");
        input(screen, "进行中");
        waitFor(() -> names(screen).equals("进行中:;完成:;"));

        // the list dragged by its header over the next one, as the item touch helper reports it
        RecyclerView lists = screen.findViewById(R.id.board_detail_recycler);
        BaseDraggableModule drag = screen.adapterOf.getDraggableModule();
        RecyclerView.ViewHolder first = lists.findViewHolderForAdapterPosition(0);
        // The drag is reported as the item touch helper would: start on the first list, one move
        // over the second, end; the new order is then checked on the server.
        drag.onItemDragStart(first);
        drag.onItemDragMoving(first, lists.findViewHolderForAdapterPosition(1));
        drag.onItemDragEnd(first);
        onServer(board, "完成:;进行中:;");

        // After the move the renamed list is at index 1; archiving it needs the confirm dialog's
        // button.
        item(screen, 1).findViewById(R.id.ll_item_aisle_header).performClick();
        sheetRow("归档列表");
        find(screen, cn.valmeno.xrb.base.ui.R.id.tv_confirm).performClick();
        waitFor(() -> names(screen).equals("完成:;"));
        // An archived list vanishes from the screen and, through the archived filter in
        // serverNames, from the server string.
        onServer(board, "完成:;");
    }

    @Test
    public void aCardDraggedOntoAnotherListMovesThere() throws Exception {
        String board = createBoard("周计划");
        String todo = addList(board, "待办", 1048576);
        addList(board, "进行中", 2097152);
        addCard(board, todo, "写周报", 1048576);
        BoardDetailActivityK screen = open(board);
        waitFor(() -> names(screen).equals("待办:写周报,;进行中:;"));

        RecyclerView from = item(screen, 0).findViewById(R.id.item_recycler);
        // A long click on the first card starts the card drag; the following touch events are
        // dispatched to the activity.
        from.getChildAt(0).performLongClick();
        RecyclerView lists = screen.findViewById(R.id.board_detail_recycler);
        RecyclerView to = lists.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_recycler);
        int[] xy = new int[2];
        // The target list's on-screen position gives a point 5 px right and 2 px down inside it,
        // where the card is moved and dropped.
        to.getLocationOnScreen(xy);
        touch(screen, MotionEvent.ACTION_MOVE, xy[0] + 5, xy[1] + 2);
        touch(screen, MotionEvent.ACTION_UP, xy[0] + 5, xy[1] + 2);
        waitFor(() -> names(screen).equals("待办:;进行中:写周报,;"));
        onServer(board, "待办:;进行中:写周报,;");
    }

    @Test
    public void moveToPutsACardAtTheEndOfTheChosenList() throws Exception {
        String board = createBoard("周计划");
        String todo = addList(board, "待办", 1048576);
        String doing = addList(board, "进行中", 2097152);
        String card = addCard(board, todo, "写周报", 1048576);
        addCard(board, doing, "开会", 1048576);
        BoardDetailActivityK screen = open(board);
        waitFor(() -> names(screen).equals("待办:写周报,;进行中:开会,;"));

        MoveCardActivity.Companion.launch(screen, card); // as the card's page does
        MoveCardActivity move = Robolectric.buildActivity(MoveCardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The move page opens showing the card's current list "待办" before the list picker is used.
        waitFor(() -> ((KBSettingItemView) find(move, R.id.siv_aisle_name)).getContent().toString().equals("待办"));
        find(move, R.id.siv_aisle_name).performClick();
        Thread.sleep(600);
        // The picker shows both lists of the board as its two rows.
        waitFor(() -> move.findViewById(R.id.recyclerView) != null && ((RecyclerView) move.findViewById(R.id.recyclerView)).getChildCount() == 2);
        row(move.findViewById(R.id.recyclerView), R.id.tv_left_text, "进行中").performClick();
        waitFor(() -> ((KBSettingItemView) find(move, R.id.siv_aisle_name)).getContent().toString().equals("进行中"));
        Thread.sleep(600);
        find(move, R.id.top_right_btn_ok).performClick();
        waitFor(move::isFinishing);
        // The moved card lands after "开会", the end of the chosen list, both on screen and on the
        // server.
        waitFor(() -> names(screen).equals("待办:;进行中:开会,写周报,;"));
        onServer(board, "待办:;进行中:开会,写周报,;");
    }

    @Test
    public void theFilterShowsTheCardsOfTheChosenMemberUntilReset() throws Exception {
        String board = createBoard("周计划");
        String todo = addList(board, "待办", 1048576);
        String mine = addCard(board, todo, "写周报", 1048576);
        addCard(board, todo, "开会", 2097152);
        // A field update on the first card with this account's id, so "写周报" belongs to this
        // account and "开会" to no one.
        ServiceRouter.getService(me, CardSendMessageService.class).sendCardFieldUpdate(board, mine, "写周报", me);
        BoardDetailActivityK screen = open(board);
        waitFor(() -> names(screen).equals("待办:写周报,开会,;"));

        find(screen, R.id.board_detail_page_filter).performClick();
        RecyclerView members = (RecyclerView) find(screen, R.id.rv_member);
        waitFor(() -> members.getChildCount() == 3); // the header, "未分配", this account
        // The third row is this account, so after confirming only its card shows and the header
        // counts 1 of 2.
        members.getChildAt(2).performClick();
        find(screen, R.id.tv_confirm).performClick();
        waitFor(() -> texts(screen.findViewById(R.id.board_detail_recycler)).startsWith("待办(1/2)|写周报|"));

        Thread.sleep(600);
        find(screen, R.id.board_detail_page_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset clears the member choice, and after confirming both cards show and the header
        // shows the full count again.
        find(screen, R.id.tv_reset).performClick();
        find(screen, R.id.tv_confirm).performClick();
        waitFor(() -> texts(screen.findViewById(R.id.board_detail_recycler)).startsWith("待办(2)|写周报|开会|"));
    }

    @Test
    public void aListIsCopiedWithItsCardsToAnotherBoard() throws Exception {
        String board = createBoard("周计划");
        String other = createBoard("项目");
        // Boards are fetched so they are stored for this account, as the copy page's board list
        // needs.
        ServiceRouter.getService(me, BoardService.class).getBoards();
        String todo = addList(board, "待办", 1048576);
        addCard(board, todo, "写周报", 1048576);
        BoardDetailActivityK screen = open(board);
        waitFor(() -> names(screen).equals("待办:写周报,;"));

        item(screen, 0).findViewById(R.id.ll_item_aisle_header).performClick();
        sheetRow("复制列表");
        CopyAisleActivity copy = Robolectric.buildActivity(CopyAisleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The copy page fills the name field with the source list's name.
        waitFor(() -> "待办".contentEquals(((EditText) find(copy, R.id.et_input_aisle_name)).getText()));
        Thread.sleep(600);
        find(copy, R.id.siv_board_name).performClick();
        waitFor(() -> copy.findViewById(R.id.recyclerView) != null && ((RecyclerView) copy.findViewById(R.id.recyclerView)).getChildCount() > 0);
        row(copy.findViewById(R.id.recyclerView), R.id.tv_kanban_name, "项目").performClick(); // and back
        Thread.sleep(600);
        // The chosen board's name is shown in its setting before saving.
        assertEquals("项目", ((KBSettingItemView) find(copy, R.id.siv_board_name)).getContent().toString());
        find(copy, R.id.top_right_btn_ok).performClick();
        waitFor(copy::isFinishing);
        // Both boards hold the list with its card afterwards, so copying leaves the source
        // unchanged; opening the other board shows the copy too.
        assertEquals("待办:写周报,;", serverNames(other));
        assertEquals("待办:写周报,;", serverNames(board));
        assertEquals("待办:写周报,;", names(open(other)));
    }

    /** Another member's change reaches the open screen through the socket; this screen's reaches them. */
    @Test
    public void anotherMembersChangeShowsHereAndThisScreensReachesThem() throws Exception {
        String board = createBoard("周计划");
        String todo = addList(board, "待办", 1048576);
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-2", null, null))
                .blockingFirst().getData();
        String other = login.getUser().getId();
        ServiceRouter.getService(other, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        // After this call the test waits until the server lists the second account among the
        // board's members, so its changes to the board are accepted.
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardKick(board, other);
        KanbanApi theirApi = ServiceRouter.getService(other, HttpService.class).create(KanbanApi.class);
        waitFor(() -> {
            try {
                return theirApi.getKanban(board).execute().body().getData().getMemberAIds().contains(other);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        BoardDetailActivityK screen = open(board);
        waitFor(() -> names(screen).equals("待办:;"));
        // The socket must be connected before the other account writes, or its change would not be
        // pushed to this screen.
        waitFor(ServiceRouter.getService(me, ConnectService.class)::isConnected);

        String card = ServiceRouter.getService(other, OperateUploadService.class).getUploadStatus();
        // A card written by the other account must appear on the open screen without a reload.
        ServiceRouter.getService(other, BoardSendMessageService.class).sendBoardChange(board, todo, "待办", card, "开会", 1048576);
        waitFor(() -> names(screen).equals("待办:开会,;"));

        // The card added here must reach the other account, checked through its own synced cards.
        item(screen, 0).findViewById(R.id.rl_footer_add_card).performClick();
        input(screen, "写周报");
        BoardService theirs = ServiceRouter.getService(other, BoardService.class);
        List<CardDTO> synced = new ArrayList<>(); // each sync brings what changed since the one before
        waitFor(() -> {
            synced.addAll(theirs.getAllCards());
            return synced.stream().anyMatch(c -> c.getName().equals("写周报") && c.getAisleId().equals(todo));
        });
    }

    /** Where a card dropped in its own list lands: between two cards, at the top, at the end. */
    @Test
    public void aCardMovedInItsListTakesAPositionBetweenItsNewNeighbours() throws Exception {
        String board = createBoard("周计划");
        ServiceRouter.getService(me, BoardService.class).getBoards(); // stored here, as the screen would
        String todo = addList(board, "待办", 1048576);
        String a = addCard(board, todo, "A", 1048576);
        String b = addCard(board, todo, "B", 2097152);
        String c = addCard(board, todo, "C", 3145728);
        // All three cards are on the server before the facade is used.
        uploaded();
        // The facade is driven directly, without a screen, on this account and board.
        BoardDetailFacade facade = new BoardDetailFacade(me);
        facade.setBoardId(board);
        BoardDbOperationService db = ServiceRouter.getService(me, BoardDbOperationService.class);
        // Waits until the three cards are stored locally, since moved reads them from the local
        // database.
        waitFor(() -> db.listCards(todo).size() == 3);

        assertEquals(2621440L, moved(facade, db, todo, a, 1)); // B A C: halfway between B (2097152) and C (3145728)
        assertEquals(1048576L, moved(facade, db, todo, c, 0)); // C B A: half of the next card's (B at 2097152)
        assertEquals(2621440L + 1048576L, moved(facade, db, todo, b, 2)); // C A B: one step after the card before (A)
    }

    /** Moves card to index in the list as a drag leaves it, sends its move and answers its stored position. */
    private long moved(BoardDetailFacade facade, BoardDbOperationService db, String list, String card, int index) throws Exception {
        AisleVO aisle = new AisleVO(list, facade.getBoardId(), "待办", false, 0, AisleVO.TYPE_AISLE);
        for (CardDTO dto : db.listCards(list)) aisle.getCardVOList().add(CardExtKt.toCardVO(dto));
        CardVO moved = aisle.getCardVOList().stream().filter(v -> v.id.equals(card)).findFirst().get();
        aisle.getCardVOList().remove(moved);
        aisle.getCardVOList().add(index, moved);
        long before = db.getCard(card).getPosition();
        facade.sendCardMoveInAisle(aisle, moved, index);
        // The new position is only stored after the facade's send runs, so the stored value is
        // polled for.
        waitFor(() -> db.getCard(card).getPosition() != before);
        return db.getCard(card).getPosition();
    }
}
