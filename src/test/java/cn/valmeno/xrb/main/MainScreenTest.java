/*
 * Robolectric tests that drive MainActivity2 and the screens it starts against a local HTTP
 * backend, which starts once for the class, and that check what the user sees. Before each test,
 * any earlier account is signed out. A fresh account is then created by a mobile login with a
 * random UUID token and saved as the signed-in account. Work on worker threads is awaited with
 * waitFor, which alternates draining the main looper with short sleeps. Started activities are
 * taken from the Robolectric application shadow and built by hand, so a test can follow the app
 * from screen to screen. Server-side effects such as tickets, notice counts and operation
 * activities are checked by reading the backend's store directly.
 */
package cn.valmeno.xrb.main;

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
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.EditText;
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
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.ui.widget.LottieTabLayout;
import cn.valmeno.xrb.base.ui.widget.dialog.ActivityPopView;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.activity.BoardDetailActivityK;
import cn.valmeno.xrb.board.ui.activity.CreateBoardActivity;
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.mine.activity.WebViewFixActivity;
import cn.valmeno.xrb.notification.sdk.NoticeService;
import cn.valmeno.xrb.push.service.PushActivity;
import cn.valmeno.xrb.webview.ui.WebViewActivity;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.ConnectService;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParser;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;
import im.valmeno.xrb.msg.mo.user.NoticeMO;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/**
 * The main screen against the backend replacement: its tabs, notice badge and push dispatch, the paid-feature
 * upsell, error messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Shared by every test in the class, so one backend and its store serve all sign-ins. Tests
     * read its store to check server state and its port to build expected URLs.
     */
    private static BackendServer backend;
    private Application app;
    /**
     * The id of the account signIn created; per-account services are looked up through it.
     */
    private String accountId;

    @BeforeClass
    public static void startBackend() {
        backend = AppBackend.start();
    }

    /** A new account signed in as the login screen leaves it (free plan: billing answers unpaid). */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        try { // whoever is signed in (an earlier test's account) logs out first
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
        // Stored login records are cleared so the record saved below is the only one in the
        // database.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        // A random UUID as the mobile token gives each test its own new account; blockingFirst
        // waits on this thread for the HTTP answer.
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        // Saving the login answer is what makes the rest of the app treat this account as signed
        // in.
        new LoginFacade().saveLoginInfo(login);
        accountId = login.getUser().getId();
    }

    /** Runs the main looper until the condition holds (requests run on worker threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds with a 25 ms sleep each, so a condition gets about ten seconds plus
        // looper time before the test fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Idling the main looper runs callbacks that finished worker requests posted, so their
            // UI changes become visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so a success on the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static View clickable(Activity activity, int id) {
        // Searches the activity's decor view; the assertion turns an absent id into a clear
        // failure instead of a NullPointerException at the click.
        View view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull(view);
        return view;
    }


    private static String page(ViewPager pager, int position) {
        // getItem gives the fragment for that position; its view stays null until the fragment has
        // been created.
        View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
        // An empty string for a page not yet created lets waitFor keep polling instead of
        // throwing.
        return view == null ? "" : texts(view);
    }

    /** A notice for the account, as the socket brings it (cmd 2501). */
    private void noticeArrives(String noticeId) {
        // Feeds the notice straight into the converter the notice service registers for
        // NoticeMO.CMD, so no socket connection is needed.
        ServiceRouter.getService(accountId, NoticeService.class).registerConverter().get(NoticeMO.CMD).invoke(accountId,
                new NoticeMO(noticeId, accountId, 201, List.of("周计划", "设计评审"), "/card/detail", System.currentTimeMillis()));
    }

    @Test
    public void theTabsShowTheirPagesAndSwitchANoticeRaisesTheBadgeAndLogoutCloses() throws Exception {
        // The board is created on the server before the main screen opens, so the boards tab has
        // exactly one board to list.
        ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "周计划", 0xFF2C6BF6L, null)).blockingFirst();
        ServiceRouter.getService(accountId, BoardService.class).getBoards(); // synced at sign-in
        // setup takes the activity through create, start and resume, so the pager and tab bar
        // exist when looked up.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Four pages back the four tabs; the badge checks below use tab index 3.
        assertEquals(4, pager.getAdapter().getCount());
        // home: nothing starred, opened or due yet; boards: the new board
        waitFor(() -> page(pager, 0).contains("创建看板，开始管理你的事项吧") && page(pager, 1).contains("全部看板|管理|周计划"));

        LottieTabLayout tabs = main.findViewById(R.id.tabLayoutBar);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Tapping the third tab view moves the pager to position 2, so tab children and pager
        // positions follow the same order.
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> page(pager, 2).contains("项目管理"));

        // The notice arrives while the main screen is open, so the badge must update live.
        noticeArrives("n1");
        // One idle pass runs what the converter posted to the main looper before the badge is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabs.getMsgTip(3).getVisibility());
        // A single unread notice gives the badge the text "1".
        assertEquals("1", tabs.getMsgTip(3).getText().toString());

        // A PageQuery without a tag is the event posted here, and the open main screen must finish
        // in response.
        ServiceRouter.getService(EventBusService.class).post(new PageQuery());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTappedPushReachesTheMainScreenWhichReadsItsNoticeAndOpensItsBoard() throws Exception {
        // The notice comes first so there is exactly one unread notice for the push to mark as
        // read.
        noticeArrives("n2");
        NoticeService notices = ServiceRouter.getService(accountId, NoticeService.class);
        assertEquals(1, notices.getUnreadCount());
        // The custom payload carries the notice id to mark as read and a URL whose kanbanId query
        // value becomes the board id.
        String custom = "{\"noticeId\":\"n2\",\"url\":\"http://127.0.0.1/kanban/detail?kanbanId=b1\"}";
        // The push extra is a JSON string with a msg_id and a body whose after_open is go_custom,
        // so the custom payload is the one followed.
        Intent tap = new Intent(app, PushActivity.class).putExtra("body", new JSONObject().put("msg_id", "m2")
                .put("body", new JSONObject().put("title", "周计划").put("after_open", "go_custom").put("custom", custom)).toString());
        Robolectric.buildActivity(PushActivity.class, tap).setup();
        // PushActivity does not open the board itself; it starts an intent that the package
        // manager resolves to MainActivity2.
        Intent push = shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(push, 0);
        assertEquals(MainActivity2.class.getName(), target.activityInfo.name);

        // The class name is set from the resolved target so the controller gets an explicit intent
        // that still carries the push extras.
        Robolectric.buildActivity(MainActivity2.class, push.setClassName(app, target.activityInfo.name)).setup();
        // The unread count must drop from 1 to 0 once the main screen has handled the push.
        waitFor(() -> notices.getUnreadCount() == 0);
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(BoardDetailActivityK.class.getName(), board.getComponent().getClassName());
        // "b1" is the kanbanId from the custom URL above.
        assertEquals("b1", board.getStringExtra("boardId"));
    }

    @Test
    public void onTheFreePlanAPaidColourBringsTheUpsellAndGoPayOpensTheVipPageWithATicket() throws Exception {
        // The account is new, so the home page shows its empty state.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        View home = ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getView();
        // isShown is false until the view and every ancestor are visible, so this waits for the
        // empty state to actually appear.
        waitFor(() -> home.findViewById(R.id.empty_root).isShown());
        home.findViewById(R.id.btn_empty).performClick(); // a new account's home: "创建看板"
        // The started intent is built into CreateBoardActivity by hand, as the system would open
        // it.
        Intent next = shadowOf(app).getNextStartedActivity();
        CreateBoardActivity create = Robolectric.buildActivity(CreateBoardActivity.class, next).setup().get();
        RecyclerView colours = create.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) colours.getAdapter();
        // The colour list fills asynchronously, so it is empty right after setup.
        waitFor(() -> adapter.getItemCount() > 0);
        // Scans from index 0 to the first theme marked paid; the test relies on the list holding
        // at least one.
        int paid = 0;
        while (!((BoardThemeDTO) adapter.getItem(paid)).isPay()) paid++;
        // Scrolling and idling lay that item out, since findViewHolderForAdapterPosition returns
        // null for positions not laid out.
        colours.scrollToPosition(paid);
        shadowOf(Looper.getMainLooper()).idle();
        colours.findViewHolderForAdapterPosition(paid).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm button comes from a base UI layout, so its id is taken from that module's R
        // class.
        clickable(create, cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn).performClick();
        // The page opens after an asynchronous step, so the test waits for any started activity
        // before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The ticket handed to the page must map back to this account in the backend's store.
        assertEquals(accountId, backend.store().accountOfTicket(opened.getStringExtra("EXTRA_PAY_TICKET")));
        assertTrue(opened.getStringExtra("EXTRA_URL").endsWith("/vip/#/pages/index/index"));
    }

    @Test
    public void aServerRefusalIsShownInTheTablesWords() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Page 1 of the pager is the boards tab.
        View boards = ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(1).getView();
        // The manage view is polled for because the boards page builds its header only after
        // loading.
        waitFor(() -> boards.findViewById(R.id.iv_manager) != null);
        boards.findViewById(R.id.iv_manager).performClick(); // the boards tab's "管理": its groups
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started intent is built into FragmentRootActivity, which shows the board groups.
        FragmentRootActivity groups = Robolectric.buildActivity(FragmentRootActivity.class, intent).setup().get();
        // Two rounds add the same group name: the first must succeed and the second must be
        // refused by the server.
        for (int i = 0; i < 2; i++) {
            clickable(groups, R.id.board_group_plus).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) clickable(groups, R.id.et_input_content)).setText("工作");
            clickable(groups, R.id.tv_ok).performClick();
            // Only after the first add does the list hold one group, so the second add meets a
            // name that already exists.
            if (i == 0) waitFor(() -> ((RecyclerView) groups.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
            Thread.sleep(600); // the "+" takes one tap per 500 ms
        }
        // The refusal comes back from a network call, so the toast is awaited.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view. Its message is read from that view's text field and must
        // match the server's words exactly.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content);
        assertEquals("分组名称不可重复", text.getText().toString());
    }

    @Test
    public void openingTheMineTabClearsTheNoticeBadgeHereAndOnTheServer() throws Exception {
        // A second account signs in from another device through the shared HTTP service, without
        // being saved as the signed-in account.
        UserLoginR other = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-2", null, null)).blockingFirst().getData();
        String otherId = other.getUser().getId();
        // Its tokens go into its own per-account token service, so its requests are sent as that
        // account.
        ServiceRouter.getService(otherId, TokenService.class).setToken(other.getAccessToken(), other.getRefreshToken());
        // This account's socket must be connected before the invite goes out, so the notice can
        // arrive live.
        waitFor(ServiceRouter.getService(accountId, ConnectService.class)::isConnected);
        // The other account owns the board, so it is the one that can invite this account.
        String board = ServiceRouter.getService(otherId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(false, null, "周计划", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        ServiceRouter.getService(otherId, BoardSendMessageService.class).sendBoardKick(board, accountId); // invites this account
        // The invite reaches this account as one unread notice.
        waitFor(() -> ServiceRouter.getService(accountId, NoticeService.class).getUnreadCount() == 1);
        // The main screen opens with the count already at 1, so the badge must show it from the
        // start.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        LottieTabLayout tabs = main.findViewById(R.id.tabLayoutBar);
        assertEquals("1", tabs.getMsgTip(3).getText().toString());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick(); // 我的: the app clears the count (2503)
        // The badge being hidden is taken as the local clear having finished.
        waitFor(() -> tabs.getMsgTip(3).getVisibility() != View.VISIBLE);
        assertEquals(0, ServiceRouter.getService(accountId, NoticeService.class).getUnreadCount());
        // The backend's self record for the account gets a gmtNoticeCount above zero once the app
        // reports the clear to the server.
        waitFor(() -> backend.store().self(accountId).getAsJsonObject().get("gmtNoticeCount").getAsLong() > 0);
    }

    /**
     * Counts shown ActivityPopView instances in a depth-first walk of the view tree.
     */
    private static int popups(View view) {
        // A pop view counts as one without looking inside it; one that is attached but not shown
        // counts as zero.
        if (view instanceof ActivityPopView) return view.isShown() ? 1 : 0;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += popups(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    @Test
    public void anOperationActivityNoticeShowsTheActivitysPopupOnce() throws Exception {
        // The page and image URLs point at the local backend, so both the popup and the page load
        // from it.
        String host = "http://127.0.0.1:" + backend.port();
        // The stored operation activity has id op1, a mobile page URL and a 250 by 275 popup; the
        // notice below names op1.
        backend.store().operationActivities.put("op1", JsonParser.parseString("{\"id\":\"op1\",\"name\":\"新年活动\",\"push\":null,"
                + "\"userType\":null,\"custom\":null,\"state\":1,\"pc\":null,\"mobile\":{\"pageUrl\":\"" + host + "/vip/\","
                + "\"popup\":{\"backgroudUrl\":\"" + host + "/vip/popup.png\",\"width\":250,\"height\":275}}}").getAsJsonObject());
        // The main screen is open before the notice arrives, so the popup must appear over it.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The notice's list ends with "op1", the id of the activity stored above.
        ServiceRouter.getService(accountId, NoticeService.class).registerConverter().get(NoticeMO.CMD).invoke(accountId,
                new NoticeMO("n4", accountId, 301, List.of("板栗", "新年活动", "op1"), "", System.currentTimeMillis()));
        waitFor(() -> popups(main.getWindow().getDecorView()) > 0);
        // The extra wait and idle give a second popup time to appear, so the count of 1 shows the
        // popup comes only once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, popups(main.getWindow().getDecorView()));

        // Tapping the popup's image must both close the popup and open the activity's page.
        main.getWindow().getDecorView().findViewById(cn.valmeno.xrb.base.ui.R.id.iv).performClick(); // the activity's page
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, popups(main.getWindow().getDecorView()));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewFixActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL is the activity's pageUrl with the account's access token appended as
        // the accessToken query parameter.
        assertEquals(host + "/vip/?accessToken=" + ServiceRouter.getService(accountId, TokenService.class).getAccessToken(), page.getStringExtra("url"));
    }
}
