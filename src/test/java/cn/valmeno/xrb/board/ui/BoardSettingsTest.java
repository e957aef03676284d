/*
 * Exercises the board settings screens under Robolectric, against the backend that AppBackend
 * starts once for the class. signIn creates a fresh account, saves its login and waits for its
 * socket. Each test then creates boards over HTTP, syncs them with getBoards, and opens screens
 * through openSettings, next or boardsPage, which add every controller they build to opened so
 * signOut can tear them all down. Writes that a tap would send go through send, 20 ms apart, and
 * further accounts come from other or member with their own tokens. Results are polled with
 * waitFor against both the screen and serverBoard, the board as the server returns it.
 */
package cn.valmeno.xrb.board.ui;

import static testsupport.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentStatePagerAdapter;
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
import cn.valmeno.xrb.base.ui.widget.SwitchButton;
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.service.api.KanbanSyncApi;
import cn.valmeno.xrb.board.ui.activity.ArchiveActivity;
import cn.valmeno.xrb.board.ui.activity.BoardDetailActivityK;
import cn.valmeno.xrb.board.ui.activity.BoardDetailSettingActivity;
import cn.valmeno.xrb.board.ui.activity.BoardMemberActivity;
import cn.valmeno.xrb.board.ui.activity.DeleteBoardMemberActivity;
import cn.valmeno.xrb.board.ui.activity.EditorBoardNameActivity;
import cn.valmeno.xrb.board.ui.activity.EditorDescActivity;
import cn.valmeno.xrb.board.ui.activity.InviteBoardMemberActivity;
import cn.valmeno.xrb.board.ui.activity.LabelActivity;
import cn.valmeno.xrb.board.ui.activity.SelectBoardThemeActivity;
import cn.valmeno.xrb.board.ui.activity.UpdateMemberRoleActivity;
import cn.valmeno.xrb.board.ui.facade.ArchiveFacade;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.main.MainActivity2;
import cn.valmeno.xrb.user.sdk.UserDTO;
import cn.valmeno.xrb.user.sdk.UserService;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;
import cn.zenranix.socket.sdk.OperateUploadService;
import cn.zenranix.socket.sdk.ConnectService;
import cn.zenranix.socket.sdk.MessageConverterService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.kanban.KanbanProtectionUpdateQ;
import im.valmeno.xrb.http.kanban.model.Kanban;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.backend.AppBackend;

/**
 * Board settings against the backend replacement: the settings page and its activity log, name and
 * description, theme, protection/notification/share switches, archive/delete/leave, archived lists and
 * cards, the trash, members, invitations, removal, roles, labels.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardSettingsTest {

    private Application app;
    private String accountId;
    /**
     * Every activity controller this test built, in build order; signOut tears them down, and the
     * trash test reads the last one to reach the main screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        // Starts the backend once for the class; every test works with accounts of its own.
        AppBackend.start();
    }

    /**
     * Each call signs in with a new random UUID, giving a different account. It serves for this
     * test's account, the other accounts and the ten members.
     */
    private static UserLoginR newAccount() {
        return ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
    }

    /** A new account signed in as the login screen leaves it, its socket up. */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        try { // whoever is signed in (an earlier test's account) logs out first
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
        // Removes every stored login record, so this sign-in is the only one on the device.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        UserLoginR login = newAccount();
        new LoginFacade().saveLoginInfo(login);
        accountId = login.getUser().getId();
        // Waits for the socket, because send and the checks driven by messages need it connected.
        waitFor(ServiceRouter.getService(accountId, ConnectService.class)::isConnected);
    }

    /** Leaves nothing to the next test: screens closed, this account signed out, the click guard open. */
    @After
    public void signOut() throws Exception {
        // pause, stop, destroy for every screen the test built, so none keeps running when the
        // next test signs in.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(accountId));
        ServiceRouter.getService(accountId, ConnectService.class).onDestroy();
        // Resets the click guard's static time to -500, so the next test's first tap is not taken
        // as a repeat of this test's last one.
        Field lastAllowed = ClickGuard.class.getDeclaredField("lastAllowedTime");
        lastAllowed.setAccessible(true);
        lastAllowed.setLong(null, -500L);
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (requests and socket messages run on other threads). */
    private static void waitFor(Check done) throws Exception {
        // At most 400 rounds of 30 ms looper time and a 25 ms sleep: about 10 s of wall time and
        // 12 s of looper time before it gives up.
        for (int i = 0; i < 400 && !done.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.holds());
    }


    /** The activity the app asked for last, created as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Polls because the start can be requested after a worker thread's request returns.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume; the controller is kept so
        // signOut can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private Kanban createBoard(String name) {
        // Created over HTTP without a group; the returned Kanban carries the server id the tests
        // use.
        Kanban board = ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, name, 0xFF2C6BF6L, null)).blockingFirst().getData();
        ServiceRouter.getService(accountId, BoardService.class).getBoards(); // the device's sync
        return board;
    }

    /** The board screen, as the boards list opens it, and its settings page from its menu. */
    private BoardDetailSettingActivity openSettings(Kanban board) throws Exception {
        // Opens the board detail through the router path the boards list uses, with the board id
        // as the boardId extra.
        ARouter.getInstance().build("/board/detail/board/index").withString("boardId", board.getId()).navigation(app);
        BoardDetailActivityK detail = next(BoardDetailActivityK.class);
        View menu = detail.findViewById(R.id.board_detail_page_setting);
        waitFor(() -> { // the menu opens the settings once the screen has read its board
            tap(menu);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return next(BoardDetailSettingActivity.class);
    }

    @Test
    public void theSettingsPageShowsTheBoardAndItsActivityLogGrowsAsThingsAreDone() throws Exception {
        Kanban board = createBoard("周计划");
        // Renames the board over the socket (new name 月计划, old 周计划), so the log holds a rename
        // entry next to the creation entry.
        ServiceRouter.getService(accountId, BoardSendMessageService.class).sendBoardFieldValue(board.getId(), "月计划", "周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        View screen = settings.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("更改看板名字为 月计划") && texts(screen).contains("创建了看板周计划"));
    }

    /** What the latest toast says. */
    private static String toast() throws Exception {
        // Polls because the toast can follow a request that finishes later. The toast uses a
        // custom view, so its text is read from tv_toast_content.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content)).getText().toString();
    }

    /** The board as the server has it now. */
    private Kanban serverBoard(String id) {
        try {
            // Synchronous call; the delete and trash tests wait for this to return null data once
            // the board is gone.
            return ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class).getKanban(id).execute().body().getData();
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause for IOException.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aNewNameAndDescriptionShowOnTheBoardAndAnEmptyNameIsRefused() throws Exception {
        Kanban board = createBoard("周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        settings.findViewById(R.id.siv_board_name).performClick();
        EditorBoardNameActivity editor = next(EditorBoardNameActivity.class);
        EditText name = editor.findViewById(R.id.et_name);
        // The editor fills in the current name once it has loaded it.
        waitFor(() -> "周计划".equals(name.getText().toString()));
        // Only spaces: the toast refuses it and the editor stays open.
        name.setText("  ");
        editor.findViewById(R.id.top_right_btn_ok).performClick();
        assertEquals("请输入看板名称", toast());
        assertFalse(editor.isFinishing());
        name.setText("月计划");
        // One second of looper time, so the next OK tap falls outside the click window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.top_right_btn_ok).performClick();
        // The valid name closes the editor, then the settings row and the server both show it.
        waitFor(editor::isFinishing);
        waitFor(() -> texts(settings.getWindow().getDecorView()).contains("看板名称|月计划|"));
        waitFor(() -> "月计划".equals(serverBoard(board.getId()).getName()));

        settings.findViewById(R.id.siv_board_desc).performClick();
        EditorDescActivity desc = next(EditorDescActivity.class);
        ((EditText) desc.findViewById(R.id.et_content)).setText("每周一复盘");
        // Saves the description; the settings row and the server's describe field must both show
        // it.
        desc.findViewById(R.id.top_right_btn_ok).performClick();
        waitFor(() -> texts(settings.getWindow().getDecorView()).contains("看板描述|每周一复盘|"));
        waitFor(() -> "每周一复盘".equals(serverBoard(board.getId()).getDescribe()));
    }

    /** Waits out the app's click window (ClickGuard, 500 ms) and taps the view. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        // Runs the work the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with the id that is on the screen (a closed popup may still hold one). */
    private static View shown(View root, int id) {
        // Depth-first walk matching by id; only a shown view counts, so a closed popup's copy is
        // passed over.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Confirms the two-button popup that is up on the activity. */
    private static void confirm(Activity activity) throws Exception {
        // Polls until the popup's confirm button is up, then taps it through tap to respect the
        // click window.
        waitFor(() -> shown(activity.getWindow().getDecorView(), cn.valmeno.xrb.base.ui.R.id.tv_confirm) != null);
        tap(shown(activity.getWindow().getDecorView(), cn.valmeno.xrb.base.ui.R.id.tv_confirm));
    }

    /** Whether the paid-feature upsell (its "go pay" button) is up on the activity. */
    private static boolean upsell(Activity activity) {
        // The upsell is recognised by tv_confirm_btn, an id different from the two-button popup's
        // tv_confirm.
        return shown(activity.getWindow().getDecorView(), cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn) != null;
    }

    /** Taps the item of the bottom sheet that is up. */
    private static void tapSheetItem(String text) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(cn.valmeno.xrb.base.ui.R.id.bottom_sheet_listview);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each item row renders as its single text with a trailing |.
            if (texts(items.getChildAt(i)).equals(text + "|")) {
                tap(items.getChildAt(i));
                return;
            }
        }
        // The message lists the rows that were found.
        throw new AssertionError("no item " + text + " in " + texts(items));
    }

    /** Taps the row of the list at that position. */
    private static void tapRow(RecyclerView list, int position) {
        // Scrolls first so the row has a laid-out view holder to tap.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A write as a tap sends it: one a millisecond, since a message's local id is its millisecond. */
    private static void send(Runnable message) throws Exception {
        message.run();
        Thread.sleep(20);
    }

    /** Another account, signed in on its own client (services under its token). */
    private UserLoginR other() {
        UserLoginR login = newAccount();
        // Giving its TokenService the tokens makes the services looked up under its id act as that
        // account.
        ServiceRouter.getService(login.getUser().getId(), TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        return login;
    }

    /** The other account, added to the board as a member, and the board on its client. */
    private String member(Kanban board) throws Exception {
        String other = other().getUser().getId();
        // sendBoardKick with a board and an account adds that account to the board, as the wait on
        // getMemberAIds shows.
        send(() -> ServiceRouter.getService(accountId, BoardSendMessageService.class).sendBoardKick(board.getId(), other));
        waitFor(() -> serverBoard(board.getId()).getMemberAIds().contains(other));
        // Resyncs this account's boards so the settings page lists the new member.
        ServiceRouter.getService(accountId, BoardService.class).getBoards();
        return other;
    }

    private static List<?> rows(RecyclerView list) {
        // Raw adapter items; callers cast them to what the list holds: UserDTO, BoardThemeDTO or
        // Integer colours.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    @Test
    public void aFreeThemeColourIsAppliedAndAPaidOneBringsTheUpsell() throws Exception {
        Kanban board = createBoard("周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        tap(settings.findViewById(R.id.siv_board_theme));
        SelectBoardThemeActivity themes = next(SelectBoardThemeActivity.class);
        RecyclerView colours = themes.findViewById(R.id.recyclerView);
        waitFor(() -> !rows(colours).isEmpty());
        // free is the first theme that is not paid and not 0xFF2C6BF6, the value createBoard
        // passes, so the final server check can only pass after a real change; paid is the first
        // paid theme.
        int free = 0, paid = 0;
        while (((BoardThemeDTO) rows(colours).get(free)).isPay() || ((BoardThemeDTO) rows(colours).get(free)).getColor() == 0xFF2C6BF6) free++;
        while (!((BoardThemeDTO) rows(colours).get(paid)).isPay()) paid++;
        int colour = ((BoardThemeDTO) rows(colours).get(free)).getColor();

        // Tapping a paid theme only brings up the upsell; then the free one is picked and saved
        // with OK.
        tapRow(colours, paid);
        assertTrue(upsell(themes));
        tapRow(colours, free);
        tap(themes.findViewById(R.id.top_right_btn_ok));
        // The server value is cast to int to compare with the adapter's int colour.
        waitFor(() -> (int) serverBoard(board.getId()).getTheme().getColor() == colour);
    }

    @Test
    public void theStarAndShareSwitchesReachTheServerAndProtectionOnTheFreePlanBringsTheUpsell() throws Exception {
        Kanban board = createBoard("周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        // The switch inside the setting item is tapped, not the item itself.
        tap(((KBSettingItemView) settings.findViewById(R.id.siv_star_switch)).getSwitch());
        waitFor(() -> ServiceRouter.getService(accountId, UserService.class).obtainMyAccountInfo().getStarKanbanIds().contains(board.getId()));
        tap(((KBSettingItemView) settings.findViewById(R.id.siv_share_switch)).getSwitch());
        // Sharing starts enabled, so a single tap turns it off on the server.
        waitFor(() -> !serverBoard(board.getId()).getShareEnable());

        // Protection is a paid feature: on the free plan the tap shows the upsell, and both the
        // switch and the server stay off.
        SwitchButton protection = settings.findViewById(R.id.protection_switch_btn);
        tap(protection);
        waitFor(() -> upsell(settings));
        assertFalse(protection.isChecked());
        assertFalse(serverBoard(board.getId()).getProtection());
    }

    @Test
    public void aBoardIsArchivedAndDeletedFromItsSettingsAndAMemberLeavesIt() throws Exception {
        Kanban board = createBoard("周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        // Archiving needs a confirm; afterwards the server marks the board archived and the page
        // offers 恢复看板.
        tap(settings.findViewById(R.id.stv_archive_board));
        confirm(settings);
        waitFor(() -> serverBoard(board.getId()).getArchived());
        waitFor(() -> texts(settings.getWindow().getDecorView()).contains("恢复看板"));
        // Deleting needs a confirm; afterwards serverBoard returns null.
        tap(settings.findViewById(R.id.stv_delete_board));
        confirm(settings);
        waitFor(() -> serverBoard(board.getId()) == null);

        // a board of another account, which added this one as a member: 退出看板
        UserLoginR owner = other();
        String ownerId = owner.getUser().getId();
        Kanban theirs = ServiceRouter.getService(ownerId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "团队", 0xFF2C6BF6L, null)).blockingFirst().getData();
        // The owner adds this account to its board.
        send(() -> ServiceRouter.getService(ownerId, BoardSendMessageService.class).sendBoardKick(theirs.getId(), accountId));
        waitFor(() -> serverBoard(theirs.getId()) != null);
        ServiceRouter.getService(accountId, BoardService.class).getBoards();
        // On a board this account does not own, the same delete button reads 退出看板 and leaves the
        // board instead.
        BoardDetailSettingActivity member = openSettings(theirs);
        assertTrue(texts(member.getWindow().getDecorView()).contains("退出看板"));
        tap(member.findViewById(R.id.stv_delete_board));
        confirm(member);
        waitFor(() -> !serverBoard(theirs.getId()).getMemberAIds().contains(accountId));
        // Leaving also removes the board from this account's local database.
        waitFor(() -> ServiceRouter.getService(accountId, BoardDbOperationService.class).getBoardById(theirs.getId()) == null);
    }

    @Test
    public void anArchivedListAndCardShowUnderArchiveAndAreRestoredFromThere() throws Exception {
        Kanban board = createBoard("周计划");
        // Values from getUploadStatus serve as the ids of the two lists and the card.
        OperateUploadService ids = ServiceRouter.getService(accountId, OperateUploadService.class);
        BoardSendMessageService boards = ServiceRouter.getService(accountId, BoardSendMessageService.class);
        String todo = ids.getUploadStatus(), done = ids.getUploadStatus(), card = ids.getUploadStatus();
        // Lists 待办 and 已完成 at positions 1048576 and 2097152, a card 写周报 in 待办, then 已完成 and the
        // card are archived.
        send(() -> boards.sendBoardUpdatedAt(board.getId(), todo, "待办", 1048576));
        send(() -> boards.sendBoardUpdatedAt(board.getId(), done, "已完成", 2097152));
        send(() -> boards.sendBoardChange(board.getId(), todo, "待办", card, "写周报", 1048576));
        send(() -> boards.sendBoardFlag(board.getId(), done, "已完成", true));
        send(() -> ServiceRouter.getService(accountId, CardSendMessageService.class).sendCardToggle(board.getId(), card, true, "写周报"));

        BoardDetailSettingActivity settings = openSettings(board);
        tap(settings.findViewById(R.id.stv_board_archive_list));
        ArchiveActivity archive = next(ArchiveActivity.class);
        View screen = archive.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("已完成"));
        // The archived list's more menu offers 恢复, which clears the list's archived flag locally.
        tap(shown(screen, R.id.iv_more));
        tapSheetItem("恢复");
        waitFor(() -> !ServiceRouter.getService(accountId, BoardService.class).getAisle(done).isArchived());

        ((ViewPager) archive.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the archive pager lists archived cards.
        waitFor(() -> texts(screen).contains("写周报"));
        tap(shown(screen, R.id.btn_recover));
        // Restoring clears the card's archived flag in the local database.
        waitFor(() -> !ServiceRouter.getService(accountId, BoardDbOperationService.class).getCard(card).isArchived());
    }

    /** The position of the member's tile (or the "plus"/"delete" tile) in the settings page's grid. */
    private static int tile(RecyclerView grid, String accountId) throws Exception {
        // Polls until the grid holds a tile with that id; the add and remove tiles use the ids
        // plus and delete.
        waitFor(() -> rows(grid).stream().anyMatch(u -> ((UserDTO) u).getAccountId().equals(accountId)));
        // The loop needs no end test, since the wait above found a matching tile.
        for (int i = 0; ; i++) if (((UserDTO) rows(grid).get(i)).getAccountId().equals(accountId)) return i;
    }

    @Test
    public void aBoardDeletedGoesToTheTrashWhereItIsRestoredOrDeletedForGood() throws Exception {
        Kanban kept = createBoard("周计划"), dropped = createBoard("旧计划");
        BoardSendMessageService boards = ServiceRouter.getService(accountId, BoardSendMessageService.class);
        // sendBoardYield moves a board to the trash; afterwards serverBoard returns null for both.
        send(() -> boards.sendBoardYield(kept.getId(), "周计划"));
        send(() -> boards.sendBoardYield(dropped.getId(), "旧计划"));
        waitFor(() -> serverBoard(kept.getId()) == null && serverBoard(dropped.getId()) == null);

        // Page 2 of the boards menu is the trash. The main activity is the last controller
        // boardsPage added to opened.
        View boardsTab = boardsPage(2);
        Activity main = (Activity) opened.get(opened.size() - 1).get();
        waitFor(() -> texts(boardsTab).contains("周计划") && texts(boardsTab).contains("旧计划"));

        tap(((View) withText(boardsTab, "周计划").getParent()).findViewById(R.id.iv_quick_opr));
        tapSheetItem("恢复");
        // Restoring from the trash asks for a confirm on the main activity's popup.
        confirm(main);
        waitFor(() -> serverBoard(kept.getId()) != null);
        waitFor(() -> !texts(boardsTab).contains("周计划"));

        tap(((View) withText(boardsTab, "旧计划").getParent()).findViewById(R.id.iv_quick_opr));
        // This flow taps no confirm for a permanent delete; the board leaves the page and the
        // server's recycle bin ends empty.
        tapSheetItem("永久删除");
        waitFor(() -> !texts(boardsTab).contains("旧计划"));
        KanbanSyncApi sync = ServiceRouter.getService(accountId, HttpService.class).create(KanbanSyncApi.class);
        waitFor(() -> sync.listRecycleBin(0L).execute().body().getData().getResultList().isEmpty());
    }

    private static ListView listIn(View view) {
        // Depth-first search for the first ListView, here inside the popup's content view.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View withText(View view, String text) {
        // First shown TextView with exactly that text, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void moreMembersThanTheSettingsGridHoldsAreAllListedOnTheMembersPage() throws Exception {
        Kanban board = createBoard("周计划");
        List<String> names = new ArrayList<>();
        // Ten new accounts are added one at a time; with the owner that makes 11 members.
        for (int i = 0; i < 10; i++) {
            UserLoginR someone = newAccount();
            names.add(someone.getUser().getName());
            send(() -> ServiceRouter.getService(accountId, BoardSendMessageService.class).sendBoardKick(board.getId(), someone.getUser().getId()));
        }
        waitFor(() -> serverBoard(board.getId()).getMemberAIds().size() == 11);
        ServiceRouter.getService(accountId, BoardService.class).getBoards();
        BoardDetailSettingActivity settings = openSettings(board);
        // With more members than the grid holds, load_more_member shows.
        waitFor(() -> settings.findViewById(R.id.load_more_member).isShown());
        tap(settings.findViewById(R.id.load_more_member));
        BoardMemberActivity members = next(BoardMemberActivity.class);
        // Every added member's name must appear on the members page.
        waitFor(() -> names.stream().allMatch(texts(members.getWindow().getDecorView())::contains));
    }

    @Test
    public void aMemberFoundBySearchIsInvitedAndAppearsOnTheSettingsPage() throws Exception {
        Kanban board = createBoard("周计划");
        UserLoginR invited = other();
        BoardDetailSettingActivity settings = openSettings(board);
        RecyclerView grid = settings.findViewById(R.id.rv_member);
        // The plus tile opens the invite screen.
        tapRow(grid, tile(grid, "plus"));
        InviteBoardMemberActivity invite = next(InviteBoardMemberActivity.class);
        EditText input = invite.findViewById(R.id.et_input);
        // Searches by the account's number, as a user would type it.
        input.setText(invited.getUser().getBanliNumber());
        // Runs the keyboard's search action on the field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = invite.findViewById(R.id.recyclerView);
        waitFor(() -> texts(found).contains(invited.getUser().getName()));
        // The invite button of the found row adds the account on the server, and then to the
        // settings grid.
        tap(shown(found, R.id.btn_invite));
        waitFor(() -> serverBoard(board.getId()).getMemberAIds().contains(invited.getUser().getId()));
        waitFor(() -> texts(grid).contains(invited.getUser().getName()));
    }

    @Test
    public void aRemovedMemberLosesTheBoardOnTheirOwnClient() throws Exception {
        Kanban board = createBoard("周计划");
        String other = member(board);
        ServiceRouter.getService(other, UserService.class).syncUserSelfInfo(); // their device's sync
        ServiceRouter.getService(other, BoardService.class).getBoards();
        BoardDbOperationService theirs = ServiceRouter.getService(other, BoardDbOperationService.class);
        // Their local database holds the board before the removal.
        assertNotNull(theirs.getBoardById(board.getId()));
        BoardDetailSettingActivity settings = openSettings(board);
        RecyclerView grid = settings.findViewById(R.id.rv_member);
        tapRow(grid, tile(grid, "delete"));
        DeleteBoardMemberActivity remove = next(DeleteBoardMemberActivity.class);
        RecyclerView list = remove.findViewById(R.id.recyclerView);
        assertFalse(remove.findViewById(R.id.top_right_btn_ok).isEnabled()); // nothing picked yet
        waitFor(() -> rows(list).stream().anyMatch(u -> ((UserDTO) u).getAccountId().equals(other)));
        // Picks the other account's row, which enables OK.
        for (int i = 0; i < rows(list).size(); i++) if (((UserDTO) rows(list).get(i)).getAccountId().equals(other)) tapRow(list, i);
        tap(remove.findViewById(R.id.top_right_btn_ok));
        waitFor(() -> !serverBoard(board.getId()).getMemberAIds().contains(other));
        // their client catches up with the messages sent to it (as it does on connecting) and drops the board
        MessageConverterService messages = ServiceRouter.getService(other, MessageConverterService.class);
        messages.register();
        messages.convertAll();
        // Their local copy of the board is gone once the removal message is processed.
        waitFor(() -> theirs.getBoardById(board.getId()) == null);
    }

    @Test
    public void aMembersRoleIsChangedAndObserverOnTheFreePlanBringsTheUpsell() throws Exception {
        Kanban board = createBoard("周计划");
        String other = member(board);
        BoardDetailSettingActivity settings = openSettings(board);
        RecyclerView grid = settings.findViewById(R.id.rv_member);
        // Tapping the member's tile opens a dialog whose ll_editor leads to the role screen.
        tapRow(grid, tile(grid, other));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_editor) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_editor));
        UpdateMemberRoleActivity roles = next(UpdateMemberRoleActivity.class);
        RecyclerView list = roles.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() == 3); // admin, member, observer
        // Row 2, observer, brings up the upsell; row 0, admin, is then saved and closes the
        // screen.
        tapRow(list, 2);
        assertTrue(upsell(roles));
        tapRow(list, 0);
        waitFor(() -> serverBoard(board.getId()).getAdminIds().contains(other));
        waitFor(roles::isFinishing);
        // The member's tile in the grid now has the role admin.
        waitFor(() -> rows(grid).stream().anyMatch(u -> ((UserDTO) u).getAccountId().equals(other) && "admin".equals(((UserDTO) u).getRole())));
    }

    @Test
    public void aBoardLabelIsCreatedRenamedRecolouredAndDeleted() throws Exception {
        Kanban board = createBoard("周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        tap(settings.findViewById(R.id.stv_board_label));
        LabelActivity labels = next(LabelActivity.class);
        View screen = labels.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) shown(screen, R.id.recyclerView);
        // The first child of the list's header is the create entry.
        tap(((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayout().getChildAt(0));
        waitFor(() -> shown(screen, R.id.ed_name) != null);
        ((EditText) shown(screen, R.id.ed_name)).setText("紧急");
        tap(shown(screen, R.id.top_right_btn_ok));
        waitFor(() -> serverBoard(board.getId()).getLabels().size() == 1);
        assertEquals("紧急", serverBoard(board.getId()).getLabels().get(0).getName());
        // Keeps the colour the new label was given, so the edit below can pick a different one.
        long colour = serverBoard(board.getId()).getLabels().get(0).getColor();

        waitFor(() -> shown(screen, R.id.iv_edit_label) != null);
        tap(shown(screen, R.id.iv_edit_label));
        waitFor(() -> shown(screen, R.id.ed_name) != null);
        ((EditText) shown(screen, R.id.ed_name)).setText("重要");
        RecyclerView colours = (RecyclerView) shown(screen, R.id.recyclerView);
        waitFor(() -> rows(colours).size() > 1);
        // Picks colour row 0 unless it already holds the label's colour, otherwise row 1, so the
        // colour changes.
        tapRow(colours, ((Integer) rows(colours).get(0)).longValue() == colour ? 1 : 0);
        tap(shown(screen, R.id.top_right_btn_ok));
        confirm(labels); // 保存编辑的标签内容
        waitFor(() -> "重要".equals(serverBoard(board.getId()).getLabels().get(0).getName()));
        assertTrue(serverBoard(board.getId()).getLabels().get(0).getColor() != colour);

        waitFor(() -> shown(screen, R.id.iv_edit_label) != null);
        tap(shown(screen, R.id.iv_edit_label));
        waitFor(() -> shown(screen, R.id.tv_delete_label) != null);
        // Deletes the label; after the confirm the server's label list is empty.
        tap(shown(screen, R.id.tv_delete_label));
        confirm(labels);
        waitFor(() -> serverBoard(board.getId()).getLabels().isEmpty());
    }

    /** What a protected board lets each role do (the archive's list and card delete rules). */
    @Test
    public void onAProtectedBoardOnlyAdminsAndACardsCreatorMayDelete() throws Exception {
        BoardDbOperationService db = ServiceRouter.getService(accountId, BoardDbOperationService.class);
        Kanban mine = createBoard("周计划");
        UserLoginR owner = other();
        String ownerId = owner.getUser().getId();
        Kanban theirs = ServiceRouter.getService(ownerId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "团队", 0xFF2C6BF6L, null)).blockingFirst().getData();
        send(() -> ServiceRouter.getService(ownerId, BoardSendMessageService.class).sendBoardKick(theirs.getId(), accountId));
        waitFor(() -> serverBoard(theirs.getId()).getMemberAIds().contains(accountId));
        ServiceRouter.getService(accountId, BoardService.class).getBoards();
        // Protection on this account's own board is set only in the local database, without the
        // server.
        BoardDTO dto = db.getBoardById(mine.getId());
        dto.setProtection(true);
        db.updateBoard(dto);
        AppBackend.pay(ownerId); // protection is a paid feature
        KanbanApi ownersApi = ServiceRouter.getService(ownerId, HttpService.class).create(KanbanApi.class);
        // The test expects code 0 from the owner's request to turn protection on.
        assertEquals(0, ownersApi.updateKanbanProtection(new KanbanProtectionUpdateQ(theirs.getId(), true)).execute().body().getCode());
        waitFor(() -> db.getBoardById(theirs.getId()).getProtection()); // the members are told (2017)
        // As owner of a protected board, this account may edit the board and another account's
        // card.
        ArchiveFacade admin = new ArchiveFacade(accountId, mine.getId(), 0);
        assertTrue(admin.canEditBoard());
        assertTrue(admin.canModifyCard(ownerId));
        // As a plain member of a protected board, it may change only its own cards.
        ArchiveFacade member = new ArchiveFacade(accountId, theirs.getId(), 0);
        assertEquals("member", member.getBoardMemberName());
        assertFalse(member.canEditBoard());
        assertFalse(member.canModifyCard(ownerId));
        assertTrue(member.canModifyCard(accountId)); // their own card
        // With protection off again, the member's limits are lifted.
        ownersApi.updateKanbanProtection(new KanbanProtectionUpdateQ(theirs.getId(), false)).execute();
        waitFor(() -> !db.getBoardById(theirs.getId()).getProtection());
        assertTrue(member.canEditBoard());
        assertTrue(member.canModifyCard(ownerId));
    }

    /** The boards tab's page of that position in its menu (全部看板, 归档的看板, 回收站). */
    private View boardsPage(int position) throws Exception {
        // Each call builds a new main screen and adds it to opened.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        opened.add(controller);
        View boardsTab = ((FragmentStatePagerAdapter) ((ViewPager) controller.get().findViewById(R.id.viewPager)).getAdapter()).getItem(1).getView();
        // ll_group_title opens a popup whose list picks the page.
        tap(boardsTab.findViewById(R.id.ll_group_title));
        // Selects the page by position; no row view is needed, so null is passed.
        listIn(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return boardsTab;
    }

    @Test
    public void anArchivedBoardShowsUnderArchivedBoardsAndIsRestoredFromThere() throws Exception {
        Kanban board = createBoard("周计划");
        // sendBoardJoinFlag with true archives the board on the server, as the wait shows.
        send(() -> ServiceRouter.getService(accountId, BoardSendMessageService.class).sendBoardJoinFlag(board.getId(), true));
        waitFor(() -> serverBoard(board.getId()).getArchived());
        ServiceRouter.getService(accountId, BoardService.class).getBoards();
        // Page 1 of the boards menu lists archived boards.
        View page = boardsPage(1);
        waitFor(() -> withText(page, "周计划") != null);
        tap(((View) withText(page, "周计划").getParent()).findViewById(R.id.iv_quick_opr));
        // 取消归档 restores it, and the server's archived flag turns false.
        tapSheetItem("取消归档");
        waitFor(() -> !serverBoard(board.getId()).getArchived());
    }

    @Test
    public void aPhoneNumberNotOnTheAppIsInvitedBySmsAndTheMemberLinkIsCopied() throws Exception {
        Kanban board = createBoard("周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        RecyclerView grid = settings.findViewById(R.id.rv_member);
        tapRow(grid, tile(grid, "plus"));
        InviteBoardMemberActivity invite = next(InviteBoardMemberActivity.class);
        EditText input = invite.findViewById(R.id.et_input);
        // A number with no account: the search still offers an invite button, which sends an
        // invite and shows 已邀请.
        input.setText("13912345678");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = invite.findViewById(R.id.recyclerView);
        waitFor(() -> shown(found, R.id.btn_invite) != null);
        tap(shown(found, R.id.btn_invite));
        assertEquals("已邀请", toast());

        // Opens the share dialog that offers 复制链接.
        tap(invite.findViewById(R.id.stv_invite_kanban_member));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接") != null);
        View copy = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        while (!copy.hasOnClickListeners()) copy = (View) copy.getParent();
        // The walk above climbs from the text to the nearest view with a click listener, and the
        // tap goes there.
        tap(copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries the board id and the member role.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/kanban/invite?kanbanId=" + board.getId() + "&role=member"));
    }
}
