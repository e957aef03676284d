/*
 * Drives the main screen's home and boards tabs, the group manager, the group picker and the
 * starred-board list under Robolectric, against the backend that AppBackend starts once for the
 * class. Before each test, signIn signs a fresh account in through the login API. The test then
 * seeds boards, groups or stars through the HTTP APIs or through socket messages spaced by send,
 * and builds the activities. It then polls with waitFor, which advances the main looper and
 * sleeps, until both the screen and the server store show the expected state. The view lookups
 * walk the tree by text or id and return only shown views, because closed popups still hold views
 * with the same ids. signOut posts the sign-out event and closes this account's socket so the next
 * test starts from nothing.
 */
package cn.valmeno.xrb.board.ui;

import static testsupport.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.zenranix.socket.sdk.ConnectService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.service.api.GroupApi;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO;
import cn.valmeno.xrb.board.ui.activity.BoardDetailActivityK;
import cn.valmeno.xrb.board.ui.activity.BoardListActivity;
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity;
import cn.valmeno.xrb.board.ui.adapter.group.GroupManageAdapter3;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.main.MainActivity2;
import cn.valmeno.xrb.user.sdk.UserService;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;

import im.valmeno.xrb.http.kanban.GroupCreateQ;
import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.google.gson.JsonObject;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/** The home and boards tabs of the main screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the home's three sections on one screen
public class BoardListsTest {

    /**
     * Shared by all tests of the class; serverGroups and serverStars read its store directly, so
     * assertions can check what the server saved and not only what the screen shows.
     */
    private static BackendServer backend;
    private Application app;
    /**
     * Account id of the account signIn created; per-account services are looked up under it, and
     * signOut posts it to sign that account out.
     */
    private String me;

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; because each test signs in a new account, the boards, groups
        // and stars of earlier tests stay under other ids.
        backend = AppBackend.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Records the permission agreement before any screen is built.
        RemoteSPUtils.setPermissionAgreed(app);
        try {
            // If an earlier test's account is still the lander, posting a PageQuery with its tag
            // signs it out; with nobody signed in, getLander throws DataException, which is
            // ignored.
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
        // Removes every stored login record, so the sign-in below is the only one on the device.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        // The guard's static time survives between tests. Setting it to -500 puts the last allowed
        // click a full 500 ms window before time zero, so the first tap of this test is not taken
        // as a second tap.
        Field lastAllowed = ClickGuard.class.getDeclaredField("lastAllowedTime"); // the click window of an earlier test's clock
        lastAllowed.setAccessible(true);
        lastAllowed.setLong(null, -500L);
        // A new random UUID in the first field, so each test signs in with different credentials
        // and the blocking call returns that account's login data.
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        // Saves the login as the login screen does, so services looked up under me act as this
        // account.
        new LoginFacade().saveLoginInfo(login);
        me = login.getUser().getId();
    }

    /** Leaves the next test signed out, with this account's socket down. */
    @After
    public void signOut() {
        // The same sign-out signal signIn uses for a leftover account, here carrying the account
        // id.
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(me));
        // Closes this account's socket so none of its messages reach the next test's account.
        ServiceRouter.getService(me, ConnectService.class).onDestroy();
    }

    /**
     * A condition that may throw, so the lambdas given to waitFor can call blocking HTTP APIs
     * directly.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (requests and converters run on worker threads). */
    private static void waitFor(Check done) throws Exception {
        // At most 400 rounds, each advancing the looper 25 ms and sleeping 25 ms: roughly 10 s of
        // wall time before it gives up.
        for (int i = 0; i < 400 && !done.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); // delayed posts come due as on a device
            Thread.sleep(25);
        }
        // Evaluates once more, so a condition that turned true during the last round still passes.
        assertTrue("timed out", done.holds());
    }


    /**
     * Root view of the fragment the main pager's adapter returns for that position; these tests
     * use 0 for the home tab and 1 for the boards tab.
     */
    private static View tab(MainActivity2 main, int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Sends a message as a tap on a screen would: one at a time, since the app's local id of a message is its
     * clock's millisecond (MessageConverterServiceImpl), and a second message in the same one is dropped.
     */
    private static void send(Runnable message) throws InterruptedException {
        message.run();
        Thread.sleep(20);
    }

    private String newBoard(String name) {
        return newBoard(name, null);
    }

    /**
     * Creates the board over HTTP as this account and returns the new id; a null groupId leaves
     * the board without a group, which the boards tab lists under 未分组.
     */
    private String newBoard(String name, String groupId) {
        return ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, groupId, name, 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
    }

    /**
     * Synchronous Retrofit call. The position sets the order: a higher value comes first, both in
     * serverGroups and on the boards tab.
     */
    private String newGroup(String name, long position) throws Exception {
        return ServiceRouter.getService(me, HttpService.class).create(GroupApi.class)
                .createGroup(new GroupCreateQ(name, position)).execute().body().getData().getId();
    }

    /** The boards tab's group pages (BoardGroupHomeFragment under BoardFragment). */
    private static ViewPager groupPages(View root) {
        // Searches inside llParent first, because the main screen's own pager has the same id
        // viewPager.
        return root.findViewById(R.id.llParent).findViewById(R.id.viewPager);
    }

    private static View page(ViewPager pages, int position) {
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(position).getView();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals text. Hidden matches are
     * skipped, so views left in closed popups or on pages that are not showing are not returned.
     * The result is null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The account's groups on the server, highest position first. */
    private List<String> serverGroups() {
        List<JsonObject> groups = new ArrayList<>();
        // The store's group list for this account, each item copied out as a JsonObject.
        backend.store().groups(me).getAsJsonArray("resultList").forEach(g -> groups.add(g.getAsJsonObject()));
        // Sorted by descending position; for example, 工作 at 2097152 and 生活 at 1048576 come out as
        // [工作, 生活].
        groups.sort(Comparator.comparingLong((JsonObject g) -> g.get("position").getAsLong()).reversed());
        return groups.stream().map(g -> g.get("name").getAsString()).collect(Collectors.toList());
    }

    /**
     * Names of the group rows the manager's adapter holds, in adapter order; every item is cast to
     * KanbanGroupDTO.
     */
    private static List<String> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().stream()
                .map(g -> ((KanbanGroupDTO) g).getName()).collect(Collectors.toList());
    }

    /** Taps the list item that holds the view, as a finger would (after the app's click window). */
    private static void tapItem(View view) {
        // 600 ms of looper time pass first, so this tap falls outside the 500 ms window of the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The walk above climbs to the RecyclerView's direct child, the item view that carries the
        // click listener, and the tap goes there.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with the id that is on the screen (a closed popup may still hold one). */
    private static View shown(View root, int id) {
        // The same depth-first walk as withText, matching by id instead of by text.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The server's star ids in stored order; the starred test expects the newest star first.
     */
    private List<String> serverStars() {
        List<String> ids = new ArrayList<>();
        backend.store().self(me).getAsJsonObject().getAsJsonArray("starKanbanIds").forEach(id -> ids.add(id.getAsString()));
        return ids;
    }

    /** Opens the "···" menu of the board with that name in the list and taps the item. */
    private static void boardMenu(View list, String board, String item) {
        ((View) withText(list, board).getParent()).findViewById(R.id.iv_quick_opr).performClick();
        // Runs the click's posted work, so the bottom sheet is up before tapSheetItem looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        tapSheetItem(item);
    }

    /** Taps the item of the bottom sheet that is up (the boards' "···" menu). */
    private static void tapSheetItem(String text) {
        // Looks only in the latest dialog Robolectric recorded, which is the sheet the last click
        // opened.
        ListView items = ShadowDialog.getLatestDialog().findViewById(cn.valmeno.xrb.base.ui.R.id.bottom_sheet_listview);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each item row renders as its single text with a trailing |, so 星标 matches the row
            // 星标|.
            if (texts(items.getChildAt(i)).equals(text + "|")) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message lists the rows that were found, to show what the sheet offered.
        throw new AssertionError("no item " + text + " in " + texts(items));
    }

    /** The screen the app started last, created as Android would. */
    private <T extends Activity> T started(Class<T> type) throws Exception {
        // Polls because the start can be requested after a worker thread's request returns.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity from the exact intent the app sent, so its extras reach it as on a
        // device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homeListsTheDueCardsTheStarredAndTheRecentBoards() throws Exception {
        // Three boards, one for each home section: plan gets a due card, books is starred and trip
        // is marked as recently viewed.
        String plan = newBoard("周计划");
        String books = newBoard("书单");
        String trip = newBoard("旅行");
        BoardSendMessageService boards = ServiceRouter.getService(me, BoardSendMessageService.class);
        CardSendMessageService cards = ServiceRouter.getService(me, CardSendMessageService.class);
        // First a list aisle-1 at position 1L << 20 (1048576), then card-1 in it.
        send(() -> boards.sendBoardUpdatedAt(plan, "aisle-1", "待办", 1L << 20));
        send(() -> boards.sendBoardChange(plan, "aisle-1", "待办", "card-1", "设计评审", 1L << 20));
        // The card is updated and given a deadline 86 400 000 ms (one day) from now, which the
        // home shows as 明天.
        send(() -> cards.sendCardFieldUpdate(plan, "card-1", "设计评审", me));
        send(() -> cards.sendCardRange(plan, "card-1", System.currentTimeMillis() + 86_400_000L, 0, "设计评审")); // new deadline, old one
        send(() -> boards.sendBoardStatus(books, true));
        // Setting trip's timestamp to now makes it the single recent board the wait below expects.
        send(() -> boards.sendBoardTimestamp(trip, System.currentTimeMillis()));

        BoardService sync = ServiceRouter.getService(me, BoardService.class);
        UserService user = ServiceRouter.getService(me, UserService.class);
        // Waits for the local sync to hold exactly one recent board, one joined card and the star
        // on books, so the main screen reads the seeded state on its first load.
        waitFor(() -> sync.getBoards() != null && sync.getAllCards() != null && sync.getRecentKanbans().size() == 1
                && sync.getJoinedComplexCards().size() == 1
                && user.obtainMyAccountInfo().getStarKanbanIds().contains(books)); // as the sign-in's sync leaves it

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(() -> texts(tab(main, 0)).contains("旅行"));
        String home = texts(tab(main, 0));
        // The three sections in order: due cards (board / list / card / 明天), starred boards, then
        // recently viewed.
        assertTrue(home, home.matches("首页\\|近期截止的卡片\\|周计划\\| / \\|待办\\|设计评审\\|.*明天\\|"
                + "星标看板\\|书单\\|.*最近浏览\\|旅行\\|.*"));
    }

    @Test
    public void theBoardsTabShowsTheBoardsByGroupAndOpensOne() throws Exception {
        // 工作 at 2097152 ranks above 生活 at 1048576.
        String work = newGroup("工作", 2L << 20);
        newGroup("生活", 1L << 20);
        newBoard("周报", work);
        newBoard("书单");
        // Syncs the boards into the local store before the main screen is built.
        ServiceRouter.getService(me, BoardService.class).getBoards();

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pages = groupPages(tab(main, 1));
        // Four pages: 全部, the two groups and 未分组.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 4 && texts(page(pages, 0)).contains("书单"));
        assertEquals("全部|工作|生活|未分组|", texts(tab(main, 1).findViewById(R.id.tabLayout)));
        String all = texts(page(pages, 0)); // each group with its boards and its create entry, highest position first
        // An empty group such as 生活 still shows its 新建看板 entry.
        assertTrue(all, all.matches("工作\\|周报\\|.*新建看板\\|生活\\|新建看板\\|未分组\\|书单\\|.*"));
        ((View) withText(tab(main, 1).findViewById(R.id.tabLayout), "工作").getParent()).performClick();
        // Tapping the 工作 tab's parent view moves the pager to page 1.
        waitFor(() -> pages.getCurrentItem() == 1 && texts(page(pages, 1)).contains("周报"));

        tapItem(withText(page(pages, 1), "周报"));
        // Tapping a board only requests the detail screen; the test checks the intent's class and
        // does not build that screen.
        assertEquals(BoardDetailActivityK.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // BoardListActivity shows the same group pages, so the board shows there as well.
        BoardListActivity list = Robolectric.buildActivity(BoardListActivity.class).setup().get();
        ViewPager listPages = groupPages(list.getWindow().getDecorView());
        waitFor(() -> listPages.getAdapter() != null && texts(page(listPages, 0)).contains("周报"));
    }

    @Test
    public void aBoardAnotherAccountAddsThisOneToShowsOnTheOpenBoardsTab() throws Exception {
        // The boards tab is built before the other account exists, so the new board has to arrive
        // while the tab is already showing.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pages = groupPages(tab(main, 1));
        waitFor(() -> pages.getAdapter() != null && texts(page(pages, 0)).contains("新建看板"));
        UserLoginR other = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-2", null, null)).blockingFirst().getData();
        String otherId = other.getUser().getId();
        // Giving the other account its tokens makes the services looked up under its id act as
        // that account.
        ServiceRouter.getService(otherId, TokenService.class).setToken(other.getAccessToken(), other.getRefreshToken());
        // This account's socket must be up to receive the change the other account sends.
        waitFor(ServiceRouter.getService(me, ConnectService.class)::isConnected);
        String board = ServiceRouter.getService(otherId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(false, null, "旅行", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        ServiceRouter.getService(otherId, BoardSendMessageService.class).sendBoardKick(board, me); // adds this account
        // The open page updates in place, without the activity being rebuilt.
        waitFor(() -> texts(page(pages, 0)).contains("旅行"));
        // signOut closes only this account's socket, so the other account's socket is closed here.
        ServiceRouter.getService(otherId, ConnectService.class).onDestroy();
    }

    @Test
    public void groupsAreCreatedRenamedReorderedAndDeletedAndAnEmptyNameIsRefused() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The manage button exists once the boards tab's view has been created.
        waitFor(() -> tab(main, 1).findViewById(R.id.iv_manager) != null);
        tab(main, 1).findViewById(R.id.iv_manager).performClick(); // the boards tab's "管理"
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The manager is a FragmentRootActivity built from the intent the tap started.
        FragmentRootActivity manager = Robolectric.buildActivity(FragmentRootActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View window = manager.getWindow().getDecorView();
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        for (String name : List.of("工作", "生活", "学习")) {
            Thread.sleep(600); // the "+" takes one tap per 500 ms
            window.findViewById(R.id.board_group_plus).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) shown(window, R.id.et_input_content)).setText(name);
            // shown skips the dialogs of earlier rounds, which still hold the same ids, and taps
            // the OK button of the dialog on screen.
            shown(window, R.id.tv_ok).performClick();
            waitFor(() -> rows(list).contains(name));
        }
        // New groups are appended at the end. Because serverGroups sorts by descending position,
        // each later group must be stored with a lower position.
        assertEquals(List.of("工作", "生活", "学习"), rows(list));
        assertEquals(List.of("工作", "生活", "学习"), serverGroups());

        // Edit icon of the row at adapter position 1, 生活.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_group_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shown(window, R.id.et_input_content)).setText("家庭");
        shown(window, R.id.tv_ok).performClick();
        // The renamed row keeps its place; both the screen and the server must show 家庭.
        waitFor(() -> rows(list).equals(List.of("工作", "家庭", "学习")) && serverGroups().equals(rows(list)));

        // "学习" dragged to the top, as the list's touch helper hands it to the adapter
        BaseDraggableModule drag = ((GroupManageAdapter3) list.getAdapter()).getDraggableModule();
        // Two one-step moves, 2 to 1 and then 1 to 0, take 学习 to the top. The looper idles after
        // each move so the adapter applies the swap before the next holder lookup.
        drag.onItemDragStart(list.findViewHolderForAdapterPosition(2));
        drag.onItemDragMoving(list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        drag.onItemDragMoving(list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The drag ends on the top row; the server order is then polled until it matches.
        drag.onItemDragEnd(list.findViewHolderForAdapterPosition(0));
        waitFor(() -> serverGroups().equals(List.of("学习", "工作", "家庭")));
        assertEquals(List.of("学习", "工作", "家庭"), rows(list));

        // Delete icon of the row at position 1, 工作, followed by the confirm popup.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_group_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(window, cn.valmeno.xrb.base.ui.R.id.tv_confirm).performClick();
        waitFor(() -> rows(list).equals(List.of("学习", "家庭")) && serverGroups().equals(rows(list)));

        Thread.sleep(600);
        window.findViewById(R.id.board_group_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shown(window, R.id.et_input_content)).setText("  ");
        // A name of only spaces is refused with the toast checked below.
        shown(window, R.id.tv_ok).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content);
        assertEquals("请输入分组名称", toast.getText().toString());
        // Gives a request time to reach the server before the check that no group was added.
        Thread.sleep(300);
        assertEquals(List.of("学习", "家庭"), serverGroups());

        ViewPager pages = groupPages(tab(main, 1)); // the boards tab follows
        waitFor(() -> texts(tab(main, 1).findViewById(R.id.tabLayout)).equals("全部|学习|家庭|未分组|"));
        // Both remaining groups are empty, so each lists only its 新建看板 entry.
        assertEquals("学习|新建看板|家庭|新建看板|", texts(page(pages, 0)));
    }

    @Test
    public void aBoardMovedIntoAGroupShowsUnderIt() throws Exception {
        String work = newGroup("工作", 1L << 20);
        String books = newBoard("书单");
        ServiceRouter.getService(me, BoardService.class).getBoards();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pages = groupPages(tab(main, 1));
        waitFor(() -> pages.getAdapter() != null && texts(page(pages, 0)).contains("书单"));

        // Clears earlier start requests, so started() sees the one the menu opens.
        shadowOf(app).clearNextStartedActivities();
        View more = ((View) withText(page(pages, 0), "书单").getParent()).findViewById(R.id.iv_quick_opr);
        more.performClick(); // the board's "···"
        shadowOf(Looper.getMainLooper()).idle();
        tapSheetItem("分组");
        FragmentRootActivity select = started(FragmentRootActivity.class);
        RecyclerView groups = select.findViewById(R.id.recyclerView);
        // The picker lists the one group and a 不分组 choice.
        waitFor(() -> texts(groups).equals("工作|不分组|"));
        tapItem(withText(groups, "工作"));

        // The server's first and only group now holds exactly this board's id.
        waitFor(() -> backend.store().groups(me).getAsJsonArray("resultList").get(0).getAsJsonObject()
                .getAsJsonArray("kanbanIds").toString().equals("[\"" + books + "\"]"));
        waitFor(() -> texts(page(pages, 0)).matches("工作\\|书单\\|.*新建看板\\|.*"));
        assertEquals("全部|工作|", texts(tab(main, 1).findViewById(R.id.tabLayout))); // no board left ungrouped
    }

    @Test
    public void aStarredBoardJoinsTheStarredOnesAndLeavesThemWhenUnstarred() throws Exception {
        List<String> ids = new ArrayList<>();
        // Boards 看板1 to 看板5, ids kept in creation order.
        for (int i = 1; i <= 5; i++) ids.add(newBoard("看板" + i));
        BoardSendMessageService boards = ServiceRouter.getService(me, BoardSendMessageService.class);
        // The stars go over the socket, so it must be connected first.
        waitFor(ServiceRouter.getService(me, ConnectService.class)::isConnected);
        // Stars the first four boards one at a time.
        for (int i = 0; i < 4; i++) {
            String id = ids.get(i);
            send(() -> boards.sendBoardStatus(id, true));
        }
        UserService user = ServiceRouter.getService(me, UserService.class);
        // Both the local account info and the server show four stars before the screen is built.
        waitFor(() -> user.obtainMyAccountInfo().getStarKanbanIds().size() == 4 && serverStars().size() == 4);
        ServiceRouter.getService(me, BoardService.class).getBoards();

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pages = groupPages(tab(main, 1));
        waitFor(() -> pages.getAdapter() != null && texts(page(pages, 0)).contains("看板5"));
        // Stars 看板5 from the boards tab's menu.
        boardMenu(page(pages, 0), "看板5", "星标");
        // The server puts the newest star first: 看板5, then 看板4 down to 看板1.
        waitFor(() -> serverStars().equals(List.of(ids.get(4), ids.get(3), ids.get(2), ids.get(1), ids.get(0))));

        View more = tab(main, 0).findViewById(R.id.rl_more); // the home's starred boards: five, so "更多"
        waitFor(() -> texts(more).equals("星标看板|更多|"));
        Thread.sleep(600); // its taps are throttled to one per 500 ms
        more.performClick();
        // The 更多 entry opens the full starred list.
        FragmentRootActivity starred = started(FragmentRootActivity.class);
        RecyclerView list = starred.findViewById(R.id.recyclerView);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 5);
        assertEquals(List.of("看板5", "看板4", "看板3", "看板2", "看板1"), ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()
                .stream().map(b -> ((BoardDTO) b).getName()).collect(Collectors.toList())); // the latest starred first
        // Unstarring from the starred list removes 看板5 from the server, from this list and from
        // the home section.
        boardMenu(list, "看板5", "取消星标");
        waitFor(() -> serverStars().equals(List.of(ids.get(3), ids.get(2), ids.get(1), ids.get(0))));
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 4 && withText(list, "看板5") == null);
        waitFor(() -> texts(more).equals("星标看板|")); // four: no "更多"
    }
}
