/*
 * Drives the card screen of a newly signed-in account, reached from its board screen, and checks
 * each change both on screen and in the backend's copy of the card. It covers name and
 * description, description links, completion, deadlines and reminders, members, labels, to-do
 * lists, the card menu, a second account's edits and the to-do position rule. signInWithACard logs
 * in, creates a board over HTTP and a list and card through the socket send services, then waits
 * for uploaded(). open() goes through the board screen and keeps it in boardScreen for
 * boardTexts(). The static helpers waitFor, find, openGuard and sheetRow poll the Robolectric main
 * looper and are shared with CardAttachmentsTest. Most tests open the card, tap, drive the started
 * screen through started(), then waitFor the server and the screen.
 */
package cn.valmeno.xrb.board.ui.activity;

import static testsupport.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.model.StringList;
import cn.valmeno.xrb.board.service.dao.CardDao;
import cn.valmeno.xrb.board.service.model.db.CardDO;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.adapter.TodoAdapter;
import cn.valmeno.xrb.board.ui.domain.CardTodoVO;
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2;
import cn.valmeno.xrb.board.ui.widget.richtext.RichTextLinkSpan;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.mine.activity.MyCardActivity;
import cn.valmeno.xrb.mine.activity.WebViewFixActivity;

import cn.zenranix.socket.service.dao.OfflineMessageDao;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;
import cn.zenranix.socket.sdk.OperateUploadService;

import cn.zenranix.socket.sdk.ConnectService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.kanban.model.Card;
import im.valmeno.xrb.http.kanban.model.CheckItem;
import im.valmeno.xrb.http.kanban.model.TodoList;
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

import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.backend.AppBackend;

/**
 * The card screen (with the links in its description) from the board screen a card is tapped on, against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDetailActivityTest {

    private Application app;
    private String me;
    private String board;
    private String list;
    private String card;
    /**
     * Set by open() and read by boardTexts(), so boardTexts works only after open.
     */
    private BoardDetailActivityK boardScreen;

    @BeforeClass
    public static void startBackend() {
        // The returned server is not kept; these tests reach the backend only over HTTP and
        // through AppBackend's static calls.
        AppBackend.start();
    }

    @Before
    public void signInWithACard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        new LoginFacade().saveLoginInfo(login);
        me = login.getUser().getId();
        board = ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "周计划", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        list = newId();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardUpdatedAt(board, list, "待办", 1048576);
        card = newId();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardChange(board, list, "待办", card, "写周报", 1048576);
        // No local card wait follows, unlike CardAttachmentsTest; open() instead waits for the
        // facade's loaded card detail.
        uploaded();
    }

    /** The click guard open again, as time passing would leave it (Robolectric's clock stands still). */
    static void openGuard() throws Exception {
        java.lang.reflect.Field lastAllowed = ClickGuard.class.getDeclaredField("lastAllowedTime");
        lastAllowed.setAccessible(true);
        // Passing null as the target works because the field is static; the card menu and state
        // button taps below also sleep 600 ms for their own limit.
        lastAllowed.setLong(null, -500L);
    }

    @After
    public void signOut() {
        try {
            // Ends the session of whichever account the lander service reports, with the same
            // PageQuery event; a DataException from the lookup is ignored.
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
    }

    private String newId() throws InterruptedException {
        // The sleep puts consecutive calls in different milliseconds, so ids fetched back to back
        // differ.
        Thread.sleep(2); // a local id holds its millisecond
        return ServiceRouter.getService(me, OperateUploadService.class).getUploadStatus();
    }

    /**
     * Polls on the test thread, idling the main looper and sleeping 25 ms between checks, which
     * gives a condition about 800 × 25 ms = 20 s of sleep before the "timed out" assertion.
     * Conditions that call server() make a blocking HTTP request on each check.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean held = false; // asked once a round: a state that comes and goes (an empty queue) is seen as it was
        // The && stops evaluating once i reaches 800, so the condition runs at most 800 times and
        // held keeps the last result seen.
        for (int i = 0; i < 800 && !(held = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", held);
    }


    static View find(Activity activity, int id) {
        // Idling before the lookup lets layout and posted work settle; the assert makes a missing
        // id fail here rather than as a NullPointerException later.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Waits until this account's writes have all reached the server. */
    private void uploaded() throws Exception {
        OfflineMessageDao queue = new OfflineMessageDao(ServiceRouter.getService(me, DBService.class).getDbManager());
        // A null result from queryOperateMessage is read as an empty queue.
        waitFor(() -> queue.queryOperateMessage() == null);
    }

    /** The card as the server has it. */
    private Card server() {
        try {
            // execute() is synchronous; the IOException is rethrown unchecked so server() fits
            // inside waitFor lambdas, and a null result means the server no longer has the card.
            return ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class).getCard(card).execute().body().getData();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The card screen as a tap on the card in its list on the board screen opens it. */
    private CardDetailActivity open() throws Exception {
        ARouter.getInstance().build("/board/detail/board/index").withString("boardId", board).navigation(app);
        // Kept in boardScreen so later checks can read the board's texts after card edits.
        boardScreen = Robolectric.buildActivity(BoardDetailActivityK.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView lists = boardScreen.findViewById(R.id.board_detail_recycler);
        // The first list row must show exactly one card, the one the tap takes.
        waitFor(() -> lists.getChildCount() > 0 && ((RecyclerView) lists.getChildAt(0).findViewById(R.id.item_recycler)).getChildCount() == 1);
        openGuard();
        ((RecyclerView) lists.getChildAt(0).findViewById(R.id.item_recycler)).getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), intent.getComponent().getClassName());
        CardDetailActivity screen = Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
        // Waiting for the facade's card detail as well as the name means tests that read
        // facade(screen).cardDetail() start from a loaded card.
        waitFor(() -> facade(screen).cardDetail() != null && texts(screen.getWindow().getDecorView()).contains("写周报"));
        return screen;
    }

    private CardDetailFacadeV2 facade(CardDetailActivity screen) {
        // With the screen as owner, ViewModelProvider returns the CardDetailFacadeV2 already held
        // in that screen's store, so this reads the screen's own state; the factory runs only if
        // none exists yet.
        return new ViewModelProvider(screen, new CardDetailFacadeV2.ViewModeFactory(me)).get(CardDetailFacadeV2.class);
    }

    @Test
    public void aCardTappedOnTheBoardOpensWithItsNameListsAndHeader() throws Exception {
        String todo = newId();
        // The to-do list, its check item and the text passed to sendCardCopyTo are all uploaded
        // before the screen opens.
        ServiceRouter.getService(me, CardSendMessageService.class).sendCardTimed(board, card, todo, "上线清单", 1048576);
        ServiceRouter.getService(me, CardSendMessageService.class).sendCreateCheckItem(board, card, todo, newId(), "发布说明", 1048576, 0,
                java.util.List.of(), java.util.List.of());
        ServiceRouter.getService(me, CardSendMessageService.class).sendCardCopyTo(board, card, "本周完成的事");
        uploaded();
        CardDetailActivity screen = open();
        waitFor(() -> {
            // The board name, list name, sendCardCopyTo text, to-do list and item must all appear
            // in the window's texts at once.
            String shown = texts(screen.getWindow().getDecorView());
            return shown.contains("周计划|") && shown.contains("待办|") && shown.contains("本周完成的事|") && shown.contains("上线清单|")
                    && shown.contains("发布说明|");
        });
    }

    /** The text editor a tap on the card screen opened, its text replaced and confirmed. */
    private void edit(String text) throws Exception {
        // The editor starts through the application, so its intent is polled for before it is
        // taken.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorDescActivity.class.getName(), intent.getComponent().getClassName());
        EditorDescActivity editor = Robolectric.buildActivity(EditorDescActivity.class, intent).setup().get();
        ((EditText) find(editor, R.id.et_content)).setText(text);
        find(editor, R.id.top_right_btn_ok).performClick();
        // Waiting for the editor to finish makes sure the confirm went through before the caller
        // checks the server.
        waitFor(editor::isFinishing);
    }

    private String boardTexts() {
        // Reads the texts of the board screen open() left behind, so edits can be seen reaching
        // the board too.
        return texts(boardScreen.getWindow().getDecorView());
    }

    @Test
    public void aNewNameAndDescriptionShowOnTheCardAndTheBoard() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.tv_card_name).performClick();
        edit("写月报");
        waitFor(() -> "写月报".equals(server().getName()));
        // The new name must reach the server and then show both on the card screen and in the
        // board's list.
        waitFor(() -> ((TextView) find(screen, R.id.tv_card_name)).getText().toString().equals("写月报") && boardTexts().contains("写月报|"));

        find(screen, R.id.ll_desc).performClick();
        edit("本月完成的事");
        waitFor(() -> "本月完成的事".equals(server().getDescribe()));
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("本月完成的事|"));
    }

    @Test
    public void aBoardLinkInTheDescriptionShowsTheBoardsNameAndOpensTheBoardAnOtherLinkOpensInTheAppsWebPage() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.ll_desc).performClick();
        // The first link is the app's own board URL built from AppConfig.socketIo and the board
        // id; the second is an outside URL.
        edit("见 " + AppConfig.socketIo + "/kanban/" + board + " 和 https://example.org/page");
        TextView desc = (TextView) find(screen, R.id.tv_desc);
        // The board link is expected to render as an icon and the board's name, and the outside
        // link shortened with an ellipsis.
        waitFor(() -> desc.getText().toString().equals("见 [icon]周计划 和 https://example.or…"));

        // getSpans gives the touchable spans, which the test takes in text order, board link
        // first.
        QMUITouchableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), QMUITouchableSpan.class);
        assertTrue(links[0] instanceof RichTextLinkSpan);
        // Calling onClick directly replaces a touch on the text; each click starts one screen,
        // read and removed with getNextStartedActivity.
        links[0].onClick(desc);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BoardDetailActivityK.class.getName(), opened.getComponent().getClassName());
        assertEquals(board, opened.getStringExtra("boardId"));
        links[1].onClick(desc);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewFixActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/page", opened.getStringExtra("url"));
    }

    @Test
    public void theStateButtonCompletesTheCardAndReopensIt() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.iv_state).performClick();
        // The first tap sets status 1 on the server; the facade's detail then turns completed and
        // a toast reports it.
        waitFor(() -> server().getStatus() == 1);
        waitFor(() -> facade(screen).cardDetail().isCompleted());
        assertEquals("卡片已完成", toast());
        // Two limits stand between the taps: the shared click guard, reopened here, and the
        // button's own limit, waited out by the sleep.
        openGuard();
        Thread.sleep(600); // the button takes one tap per 500 ms
        find(screen, R.id.iv_state).performClick();
        // The second tap reopens the card, status 0 on the server.
        waitFor(() -> server().getStatus() == 0);
    }

    private static String toast() {
        // Reads the latest toast through the text view of its custom layout, from the base UI
        // module.
        return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content)).getText().toString();
    }

    /** The screen the app started last, created as Android would. */
    private <T extends Activity> T started(Class<T> type) throws Exception {
        // Waits for the start first, since some screens start only after asynchronous work;
        // setup() then takes the new screen to resumed.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row of the bottom sheet that is up, shown or below the screen's edge. */
    static void sheetRow(String text) throws InterruptedException {
        // A one-slot array lets the lambda hand the found row out.
        View[] row = new View[1];
        waitFor(() -> {
            android.app.Dialog sheet = ShadowDialog.getLatestDialog();
            // Only the latest dialog counts, and only while it shows; otherwise rows stays null
            // and this round checks nothing.
            ListView rows = sheet == null || !sheet.isShowing() ? null : sheet.findViewById(cn.valmeno.xrb.base.ui.R.id.bottom_sheet_listview);
            for (int i = 0; rows != null && i < rows.getAdapter().getCount(); i++) {
                // getView with no recycled view builds each row from the adapter, including rows
                // the list has not laid out, which is how rows below the screen's edge are
                // reached.
                View view = rows.getAdapter().getView(i, null, rows);
                // A row is either the text view itself or holds tv_content; when several rows
                // match, the last one wins.
                TextView name = view instanceof TextView ? (TextView) view : view.findViewById(cn.valmeno.xrb.base.ui.R.id.tv_content);
                if (name != null && text.contentEquals(name.getText())) row[0] = view;
            }
            return row[0] != null;
        });
        row[0].performClick();
        // Idling lets the work the click posts run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row that shows text in its view textId, on whichever page is up. */
    private static void tapRow(Activity screen, int textId, String text) throws InterruptedException {
        View[] found = new View[1];
        // Finds the first shown TextView with that id and text anywhere in the window, whichever
        // page is up.
        waitFor(() -> (found[0] = withText(screen.getWindow().getDecorView(), textId, text)) != null);
        View row = found[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, int id, String text) {
        // isShown requires the view and all its ancestors to be visible, so text on a hidden page
        // is skipped; the search is depth first and returns the first match.
        if (view.getId() == id && view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(RecyclerView list, int textId, String text) {
        // Only rows the RecyclerView has laid out are searched, and a missing row fails with its
        // text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the confirm button of the popup that is up. */
    private void confirm(Activity screen) throws Exception {
        // The popup is looked for in the screen's own window; tv_confirm comes from the base UI
        // module.
        waitFor(() -> screen.getWindow().getDecorView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_confirm) != null);
        find(screen, cn.valmeno.xrb.base.ui.R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeadlineWithAReminderShowsOnTheCardAndRepeatingNeedsThePaidPlan() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.tv_add_deadline).performClick();
        FragmentRootActivity remind = started(FragmentRootActivity.class);
        MaterialCalendarView calendar = (MaterialCalendarView) find(remind, R.id.calendarView);
        // The expiry time starts at 18:00, the same hour the expected deadline below uses.
        waitFor(() -> ((KBSettingItemView) find(remind, R.id.siv_expire_time)).getContent().toString().equals("18:00"));
        // The month argument here is zero-based, like GregorianCalendar's below, so both name the
        // same day.
        calendar.setSelectedDate(CalendarDay.from(2030, 4, 20)); // 20 May 2030
        find(remind, R.id.siv_expire_reminder).performClick();
        // "提前1小时" is the choice the server is expected to store as 60 reminder minutes.
        sheetRow("提前1小时");
        openGuard();
        // On the free plan the repeat row brings the pay banner instead of a choice, and the
        // repeat type stays "永不".
        find(remind, R.id.cl_repeat_root).performClick();
        waitFor(() -> remind.getWindow().getDecorView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn) != null); // the pay banner
        assertEquals("永不", ((TextView) find(remind, R.id.tv_repeat_type)).getText().toString());
        // Sleeping 600 ms clears the button's 500 ms tap limit before the confirm tap.
        Thread.sleep(600);
        find(remind, R.id.top_right_btn_ok).performClick();

        // That day at 18:00 in the JVM's default time zone, in milliseconds, which must equal the
        // server's gmtDeadline.
        long deadline = new java.util.GregorianCalendar(2030, 4, 20, 18, 0).getTimeInMillis();
        waitFor(() -> server().getGmtDeadline() == deadline && server().getRemindMinutes() == 60);
        assertEquals(null, server().getRepeatMethod()); // no repeat without the paid plan
        // The deadline text's last line names the reminder.
        waitFor(() -> ((TextView) find(screen, R.id.tv_add_deadline)).getText().toString().endsWith("\n提前1小时提醒"));
    }

    @Test
    public void aMemberPickedForTheCardShowsOnItAndLeavesWhenPickedAgain() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.ll_add_member).performClick();
        SelectCardMemberActivity picker = started(SelectCardMemberActivity.class);
        RecyclerView members = (RecyclerView) find(picker, R.id.recyclerView);
        // Exactly one member row is expected; tapping it adds this account to the card, and
        // tapping it again removes it.
        waitFor(() -> members.getChildCount() == 1);
        members.getChildAt(0).performClick();
        waitFor(() -> server().getMemberAIds().equals(java.util.List.of(me)));
        waitFor(() -> ((RecyclerView) find(screen, R.id.rv_avatar)).getAdapter().getItemCount() == 1);
        // joinedCards opens the My Cards screen, so membership is checked there as well.
        assertTrue(joinedCards().contains("|写周报|"));
        members.getChildAt(0).performClick();
        waitFor(() -> server().getMemberAIds().isEmpty());
        waitFor(() -> ((RecyclerView) find(screen, R.id.rv_avatar)).getAdapter().getItemCount() == 0);
        assertEquals("还没有参与的卡片|", joinedCards());

        // a card stored here with a member the server no longer has: the server's card replaces it as it opens
        CardDao stored = new CardDao(ServiceRouter.getService(me, DBService.class).getDbManager());
        // The local copy gets an old name and this account as member and is saved; a new screen
        // built from the same intent must then show the server's name, zero avatars and the member
        // hint.
        CardDO behind = stored.findCard(card);
        behind.name = "旧名";
        behind.memberAIds = new StringList();
        behind.memberAIds.add(me);
        stored.saveCard(behind);
        CardDetailActivity reopened = Robolectric.buildActivity(CardDetailActivity.class, screen.getIntent()).setup().get();
        waitFor(() -> ((TextView) find(reopened, R.id.tv_card_name)).getText().toString().equals("写周报"));
        assertEquals(0, ((RecyclerView) find(reopened, R.id.rv_avatar)).getAdapter().getItemCount());
        assertTrue(find(reopened, R.id.tv_member_hint).isShown());
    }

    /** 我的 → 我的卡片 → 我参与的, as it lists the cards the account is on when opened. */
    private String joinedCards() throws Exception {
        // Opens the screen through its ARouter path and reads page 0's fragment view. It waits
        // until either the card or the empty text shows, then destroys the screen before returning
        // so it does not stay alive into later checks.
        ARouter.getInstance().build("/mine/myCard/index").navigation(app);
        org.robolectric.android.controller.ActivityController<MyCardActivity> opened =
                Robolectric.buildActivity(MyCardActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ViewPager pages = opened.get().findViewById(cn.valmeno.xrb.mine.R.id.viewPager);
        View joined = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView();
        waitFor(() -> texts(joined).contains("写周报") || texts(joined).contains("还没有参与的卡片"));
        String shown = texts(joined);
        opened.pause().stop().destroy();
        return shown;
    }

    @Test
    public void aLabelTickedOnTheLabelPageShowsOnTheCardAndGoesWhenUnticked() throws Exception {
        String label = newId();
        // sendBoardCount gets the label id, a color and the name "紧急", after which the label page
        // lists it.
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardCount(board, label, 0xFFE9407D, "紧急");
        uploaded();
        CardDetailActivity screen = open();
        find(screen, R.id.ll_add_label).performClick();
        LabelActivity labels = started(LabelActivity.class);
        RecyclerView list = (RecyclerView) find(labels, R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2); // the header and the label
        // Clicking the label's content ticks it, and a second click on the same row unticks it.
        list.getChildAt(1).findViewById(R.id.ll_label_content).performClick();
        waitFor(() -> server().getLabelIds().equals(java.util.List.of(label)));
        waitFor(() -> texts(find(screen, R.id.float_label)).contains("紧急|"));
        list.getChildAt(1).findViewById(R.id.ll_label_content).performClick();
        waitFor(() -> server().getLabelIds().isEmpty());
        waitFor(() -> !texts(find(screen, R.id.float_label)).contains("紧急|"));
    }

    private TodoAdapter adapter(CardDetailActivity screen) {
        return (TodoAdapter) todos(screen).getAdapter();
    }

    private RecyclerView todos(CardDetailActivity screen) {
        return (RecyclerView) find(screen, R.id.rv_todo);
    }

    /** The rows of the to-do lists as shown: a list as "name:", an item as "[x]name" or "[ ]name". */
    private String shownTodos(CardDetailActivity screen) {
        StringBuilder out = new StringBuilder();
        // Built from the adapter's data rather than laid-out views, so off-screen rows count.
        for (Object row : adapter(screen).getData()) {
            CardTodoVO item = (CardTodoVO) row;
            // Type 1 rows are lists and type 2 items; other types, such as the add row, are left
            // out. A list "清单" holding one unticked "发布说明" reads "清单:[ ]发布说明,".
            if (item.getItemType() == 1) out.append(item.name).append(':');
            if (item.getItemType() == 2) out.append(item.isComplete ? "[x]" : "[ ]").append(item.name).append(',');
        }
        return out.toString();
    }

    /** The card's to-do lists as the server has them, in the same form. */
    private String serverTodos() {
        StringBuilder out = new StringBuilder();
        // Sorts copies by position, leaving the server card's lists untouched, so the string
        // follows position order as the screen does.
        java.util.List<TodoList> lists = new java.util.ArrayList<>(server().getTodoLists());
        lists.sort(java.util.Comparator.comparingLong(TodoList::getPosition));
        for (TodoList list : lists) {
            out.append(list.getName()).append(':');
            java.util.List<CheckItem> items = new java.util.ArrayList<>(list.getCheckItems());
            items.sort(java.util.Comparator.comparingLong(CheckItem::getPosition));
            // Status 1 is read as ticked.
            for (CheckItem item : items) out.append(item.getStatus() == 1 ? "[x]" : "[ ]").append(item.getName()).append(',');
        }
        return out.toString();
    }

    /** Types a new item's name into the row the list's "add" row opens and leaves it. */
    private void addItem(CardDetailActivity screen, String name) throws Exception {
        RecyclerView rows = todos(screen);
        View add = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Looks for the row whose adapter item is type 3, the add row; with several lists the
            // last one on screen wins.
            if (adapter(screen).getItem(rows.getChildAdapterPosition(rows.getChildAt(i))).getItemType() == 3) add = rows.getChildAt(i);
        }
        assertNotNull(add);
        add.performClick();
        // The click turns the add row into an input that takes focus, which the wait detects.
        waitFor(() -> rows.findFocus() instanceof EditText);
        EditText input = (EditText) rows.findFocus();
        input.setText(name);
        // Clearing focus commits the typed name, and idling lets that commit run.
        input.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View todoRow(CardDetailActivity screen, String name) {
        RecyclerView rows = todos(screen);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CardTodoVO item = adapter(screen).getItem(rows.getChildAdapterPosition(rows.getChildAt(i)));
            // Matches on the item's name, so both list rows and item rows are found; only laid-out
            // rows are searched.
            if (name.equals(item.name)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aToDoListGetsItemsThatAreCheckedRenamedMovedAndDeleted() throws Exception {
        CardDetailActivity screen = open();
        // Tapping the to-do title is expected to add an empty list named "清单", on screen and on
        // the server.
        find(screen, R.id.stv_todo_title).performClick();
        waitFor(() -> shownTodos(screen).equals("清单:") && serverTodos().equals("清单:"));
        addItem(screen, "发布说明");
        waitFor(() -> serverTodos().equals("清单:[ ]发布说明,"));
        addItem(screen, "回归测试");
        waitFor(() -> serverTodos().equals("清单:[ ]发布说明,[ ]回归测试,"));
        addItem(screen, ""); // an empty name is dropped, not sent
        // The wait sees the rows unchanged after the empty input.
        waitFor(() -> shownTodos(screen).equals("清单:[ ]发布说明,[ ]回归测试,"));

        todoRow(screen, "发布说明").findViewById(R.id.check_box).performClick();
        waitFor(() -> serverTodos().equals("清单:[x]发布说明,[ ]回归测试,"));

        EditText name = todoRow(screen, "回归测试").findViewById(R.id.tv_todo_item_name);
        // Renaming is focus, set text, clear focus; the loss of focus sends the new name.
        name.requestFocus();
        name.setText("冒烟测试");
        name.clearFocus();
        waitFor(() -> serverTodos().equals("清单:[x]发布说明,[ ]冒烟测试,"));

        // the second item dragged above the first, as the item touch helper reports it
        RecyclerView rows = todos(screen);
        RecyclerView.ViewHolder second = rows.getChildViewHolder(todoRow(screen, "冒烟测试"));
        BaseDraggableModule drag = adapter(screen).getDraggableModule();
        // Start, a move onto the first item's holder, then end runs the adapter's drag path; the
        // moved item must land first on the server, its ticked neighbour after it.
        drag.onItemDragStart(second);
        drag.onItemDragMoving(second, rows.getChildViewHolder(todoRow(screen, "发布说明")));
        drag.onItemDragEnd(second);
        waitFor(() -> serverTodos().equals("清单:[ ]冒烟测试,[x]发布说明,"));

        EditText list = todoRow(screen, "清单").findViewById(R.id.tv_todo_name);
        list.requestFocus();
        // Idling after focusing the list name lets the focus handling run before the text changes.
        shadowOf(Looper.getMainLooper()).idle();
        list.setText("上线清单");
        list.clearFocus();
        waitFor(() -> serverTodos().equals("上线清单:[ ]冒烟测试,[x]发布说明,"));

        // The list's operate button opens a sheet; deleting also needs the confirm popup, and then
        // neither the server nor the screen has any list.
        todoRow(screen, "上线清单").findViewById(R.id.iv_todo_operate).performClick();
        sheetRow("删除");
        confirm(screen);
        waitFor(() -> serverTodos().isEmpty() && shownTodos(screen).isEmpty());
    }

    @Test
    public void anAtTypedInAToDoItemBringsTheUpsellOnTheFreePlan() throws Exception {
        String todo = newId();
        // The list and item are created before opening, so the item's input exists to type into.
        ServiceRouter.getService(me, CardSendMessageService.class).sendCardTimed(board, card, todo, "清单", 1048576);
        ServiceRouter.getService(me, CardSendMessageService.class).sendCreateCheckItem(board, card, todo, newId(), "发布说明", 1048576, 0,
                java.util.List.of(), java.util.List.of());
        uploaded();
        CardDetailActivity screen = open();
        waitFor(() -> shownTodos(screen).equals("清单:[ ]发布说明,"));
        EditText item = todoRow(screen, "发布说明").findViewById(R.id.tv_todo_item_name);
        item.requestFocus(); // typing in it
        // Appending keeps the item's existing name, as typing at the end of it would.
        item.getText().append("@");
        waitFor(() -> screen.getWindow().getDecorView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn) != null); // the pay banner
        // No screen was started, so the banner is all the @ brings.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null); // no member picker
    }

    @Test
    public void theCardMenuWatchesArchivesAndDeletesTheCard() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.iv_more).performClick();
        sheetRow("取消关注"); // its creator watches a new card
        // Both the server flag and the facade's state are awaited, so the screen has taken in the
        // change before the next menu tap.
        waitFor(() -> !server().getWatch());
        waitFor(() -> !facade(screen).cardDetail().isWatched());

        // Menu uses are spaced by 600 ms to clear the 500 ms tap limit.
        Thread.sleep(600);
        find(screen, R.id.iv_more).performClick();
        sheetRow("关注卡片");
        waitFor(() -> server().getWatch());
        waitFor(() -> facade(screen).cardDetail().isWatched());

        Thread.sleep(600);
        find(screen, R.id.iv_more).performClick();
        sheetRow("归档卡片");
        waitFor(() -> server().getArchived());
        waitFor(() -> facade(screen).cardDetail().isArchived());
        // An archived card leaves the board screen's list.
        waitFor(() -> !boardTexts().contains("写周报|"));

        Thread.sleep(600);
        find(screen, R.id.iv_more).performClick();
        sheetRow("分享卡片");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Sharing puts a link ending in the card's share query on the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/share?cardId=" + card));

        Thread.sleep(600);
        find(screen, R.id.iv_more).performClick();
        sheetRow("删除卡片");
        confirm(screen);
        // server() returns null once the card is deleted, and the screen finishes itself.
        waitFor(() -> server() == null);
        waitFor(screen::isFinishing);
    }

    @Test
    public void theCardMenuMovesTheCardToAnotherListAndCopiesItToAnotherBoard() throws Exception {
        String done = newId();
        // Adds a second list "完成" to this board and a second board "项目" with one list "收件箱", the
        // targets of the move and the copy.
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardUpdatedAt(board, done, "完成", 2097152);
        String project = ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "项目", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardUpdatedAt(project, newId(), "收件箱", 1048576);
        uploaded();
        CardDetailActivity screen = open();

        find(screen, R.id.iv_more).performClick();
        sheetRow("移动卡片");
        MoveCardActivity move = started(MoveCardActivity.class);
        waitFor(() -> ((KBSettingItemView) find(move, R.id.siv_aisle_name)).getContent().toString().equals("待办"));
        find(move, R.id.siv_aisle_name).performClick();
        // Two rows are expected, this board's two lists.
        waitFor(() -> move.findViewById(R.id.recyclerView) != null && ((RecyclerView) move.findViewById(R.id.recyclerView)).getChildCount() == 2);
        row(move.findViewById(R.id.recyclerView), R.id.tv_left_text, "完成").performClick();
        waitFor(() -> ((KBSettingItemView) find(move, R.id.siv_aisle_name)).getContent().toString().equals("完成"));
        Thread.sleep(600);
        find(move, R.id.top_right_btn_ok).performClick();
        waitFor(move::isFinishing);
        // The move must change the card's list id on the server to the new list.
        waitFor(() -> server().getAisleId().equals(done));
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("完成|"));

        Thread.sleep(600);
        find(screen, R.id.iv_more).performClick();
        sheetRow("复制卡片");
        CopyCardActivity copy = started(CopyCardActivity.class);
        waitFor(() -> ((KBSettingItemView) find(copy, R.id.siv_board_name)).getContent().toString().equals("周计划"));
        Thread.sleep(600);
        find(copy, R.id.siv_board_name).performClick();
        // The copy first picks the board from a list with more than one row, then picks the list
        // on whichever page shows next, hence tapRow over the whole window.
        waitFor(() -> copy.findViewById(R.id.recyclerView) != null && ((RecyclerView) copy.findViewById(R.id.recyclerView)).getChildCount() > 1);
        row(copy.findViewById(R.id.recyclerView), R.id.tv_kanban_name, "项目").performClick();
        tapRow(copy, R.id.tv_left_text, "收件箱");
        waitFor(() -> ((KBSettingItemView) find(copy, R.id.siv_aisle_name)).getContent().toString().equals("收件箱"));
        Thread.sleep(600);
        find(copy, R.id.top_right_btn_ok).performClick();
        waitFor(copy::isFinishing);
        KanbanApi api = ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class);
        // The target board's cards are fetched with 0 as the second argument, and exactly one
        // card, the copy, must be among them.
        java.util.List<Card> copied = api.syncKanbanCards(project, 0).execute().body().getData().getResultList();
        assertEquals(1, copied.size());
        assertEquals("写周报", copied.get(0).getName());
    }

    /** Another member's change reaches the open card; this screen's reaches them. */
    @Test
    public void anotherMembersChangeShowsOnTheOpenCardAndThisScreensReachesThem() throws Exception {
        // A second login under another device name; its tokens are set under its own id so its
        // services send as that account.
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-2", null, null)).blockingFirst().getData();
        String other = login.getUser().getId();
        ServiceRouter.getService(other, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        // sendBoardKick is called with the other account's id before the screen opens.
        ServiceRouter.getService(me, BoardSendMessageService.class).sendBoardKick(board, other);
        uploaded();
        CardDetailActivity screen = open();
        // The live connection is awaited so the other account's change below can be pushed to this
        // screen.
        waitFor(ServiceRouter.getService(me, ConnectService.class)::isConnected);

        // sendCardCopy from the other account carries "开周会", which must replace the name on the
        // open card.
        ServiceRouter.getService(other, CardSendMessageService.class).sendCardCopy(board, card, "开周会");
        waitFor(() -> ((TextView) find(screen, R.id.tv_card_name)).getText().toString().equals("开周会"));

        find(screen, R.id.stv_todo_title).performClick();
        KanbanApi theirs = ServiceRouter.getService(other, HttpService.class).create(KanbanApi.class);
        // A to-do list added on this screen must then show in the card as the other account reads
        // it.
        waitFor(() -> {
            try {
                return theirs.getCard(card).execute().body().getData().getTodoLists().size() == 1;
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** A passed deadline reads as overdue with its reminder; a done card's shows done alone; a removed one clears its reminder. */
    @Test
    public void aDeadlineReadsOverdueOrDoneAndRemovingItClearsTheReminder() throws Exception {
        CardSendMessageService cards = ServiceRouter.getService(me, CardSendMessageService.class);
        // A deadline 2 × 86400000 = 172800000 ms before now, so it reads as overdue.
        cards.sendCardRange(board, card, System.currentTimeMillis() - 2 * 86400000L, -1, "写周报");
        // A reminder value of 0, expected to read "准时提醒" on the card and "准时" on the reminder
        // page.
        cards.sendCardTime(board, card, 0);
        uploaded();
        CardDetailActivity screen = open();
        java.util.function.Supplier<String> deadline = () -> ((TextView) find(screen, R.id.tv_add_deadline)).getText().toString();
        waitFor(() -> deadline.get().endsWith(" 已逾期\n准时提醒"));
        find(screen, R.id.iv_state).performClick();
        waitFor(() -> server().getStatus() == 1);
        waitFor(() -> deadline.get().endsWith(" 已完成"));

        Thread.sleep(600);
        find(screen, R.id.tv_add_deadline).performClick();
        FragmentRootActivity remind = started(FragmentRootActivity.class);
        waitFor(() -> ((KBSettingItemView) find(remind, R.id.siv_expire_reminder)).getContent().toString().equals("准时"));
        find(remind, R.id.tv_remove_deadline).performClick();
        // Removing the deadline must reset both fields, -1 for the deadline and 0 reminder
        // minutes, and empty the deadline text.
        waitFor(() -> server().getGmtDeadline() == -1 && server().getRemindMinutes() == 0);
        waitFor(() -> deadline.get().isEmpty());
    }

    /**
     * A bare to-do row for the pure position test: type 1 a list, 2 an item, 3 the add row, with
     * parentId naming the owning list.
     */
    private CardTodoVO todo(String id, String list, int type, long position) {
        CardTodoVO row = new CardTodoVO(card);
        row.todoId = id;
        row.parentId = list;
        row.position = position;
        row.setType(type);
        return row;
    }

    /** Where a to-do item dropped among a list's rows lands: between two items, first, before the add row, last. */
    @Test
    public void aMovedToDoItemTakesThePositionBetweenItsNewNeighbours() {
        // List a holds a1 at 1000 and a2 at 3000, and its add row sits one POSITION_STEP past a2;
        // moved comes from list b. Each call gets the rows after the drop, the moved row's index
        // and the target list.
        CardTodoVO a = todo("a", null, 1, 0), a1 = todo("a1", "a", 2, 1000), a2 = todo("a2", "a", 2, 3000),
                add = todo("a", "a", 3, 3000 + CardDetailFacadeV2.POSITION_STEP), moved = todo("b1", "b", 2, 500);
        // Between a1 and a2: (1000 + 3000) / 2 = 2000.
        assertEquals(2000L, CardDetailFacadeV2.newPosition(java.util.List.of(a, a1, moved, a2, add), 2, "a"));
        // First in the list, before a1 at 1000: 500.
        assertEquals(500L, CardDetailFacadeV2.newPosition(java.util.List.of(a, moved, a1, a2, add), 1, "a"));
        // Between a2 and the add row: 3000 + POSITION_STEP / 2, halfway to the add row's position.
        assertEquals(3000L + CardDetailFacadeV2.POSITION_STEP / 2, CardDetailFacadeV2.newPosition(java.util.List.of(a, a1, a2, moved, add), 3, "a"));
        // No add row and dropped last: one full POSITION_STEP past a2.
        assertEquals(3000L + CardDetailFacadeV2.POSITION_STEP, CardDetailFacadeV2.newPosition(java.util.List.of(a, a1, a2, moved), 3, "a"));
    }
}
