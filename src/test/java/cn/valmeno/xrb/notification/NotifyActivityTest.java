/*
 * Runs the notification screen against the backend started by AppBackend, with two accounts. One
 * is signed in on the device with its socket up; the other acts only through its own services.
 * Boards the other account makes, plus a board-kick message for this account, produce notices,
 * which are awaited in the notice service before the screen is opened by its ARouter route.
 * Helpers find list pages by their "args" value, rows by the board name shown and buttons by text.
 * Every wait goes through waitFor, and the @After method undoes the sign-in and the static click
 * state.
 */
package cn.valmeno.xrb.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.ui.activity.BoardDetailActivityK;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.service.model.local.LoginRecordDao;
import cn.valmeno.xrb.notification.sdk.NoticeService;
import cn.valmeno.xrb.user.sdk.UserService;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.ConnectService;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.backend.AppBackend;

/**
 * The notification screen (/notify/home) of a signed-in account whose socket is up: another
 * account adds it to boards through the backend replacement, the notices show in the unread and
 * the full list, tapping one marks it read and read-all marks the rest, here and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

    /**
     * Set by signInHereAndElsewhere at the start of each test and overwritten by the next one;
     * static so the static helpers can read them.
     */
    private static String me;
    private static String other;
    /**
     * Kept so signOut can take the screen through pause, stop and destroy; it stays null if a test
     * never opens it.
     */
    private ActivityController<NotifyActivity> screen;

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

    /**
     * Sends a new random UUID as the first login field on every call, then stores the tokens under
     * the returned account id before handing back the login.
     */
    private static UserLoginR signIn() {
        LoginApi api = ServiceRouter.getService(HttpService.class).create(LoginApi.class);
        UserLoginR login = api.loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        ServiceRouter.getService(login.getUser().getId(), TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        return login;
    }

    /** This account signed in on the device with its socket connected; the other one signed in elsewhere. */
    private static void signInHereAndElsewhere() throws Exception {
        me = signIn().getUser().getId();
        // Saves a local login record for this account, syncs its profile and waits until its
        // ConnectService reports connected. Only then is the second account signed in, with no
        // record or socket of its own.
        LoginRecord record = new LoginRecord();
        record.setAccountId(me);
        record.setLoginTime(System.currentTimeMillis());
        new LoginRecordDao(ServiceRouter.getService(DBService.class).getDbManager()).saveOrUpdate(record);
        ServiceRouter.getService(me, UserService.class).syncUserSelfInfo();
        ConnectService connect = ServiceRouter.getService(me, ConnectService.class);
        waitFor(connect::isConnected);
        other = signIn().getUser().getId();
    }

    /**
     * Polls up to 300 times. Each round moves the main looper's clock 50 ms forward and sleeps 50
     * ms of real time, so posted UI work and background threads both advance. After about 15
     * seconds the assertion fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The other account makes a board and adds this one to it; returns once the notice is here. */
    private static String addedToBoardByOther(String name) throws Exception {
        // Made through the other account's HttpService, so the request carries that account's
        // token; the returned id is what the notice URL is matched against below.
        String board = ServiceRouter.getService(other, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(false, null, name, 0xFF3D7EFFL, null)).blockingFirst().getData().getId();
        // A board kick naming this account is the step that gets the notice to this account. The
        // wait ends once this account's NoticeService holds a notice whose URL contains the board
        // id.
        ServiceRouter.getService(other, BoardSendMessageService.class).sendBoardKick(board, me);
        NoticeService notices = ServiceRouter.getService(me, NoticeService.class);
        waitFor(() -> notices.getAllNotices().stream().anyMatch(n -> n.getUrl().contains(board)));
        return board;
    }

    /**
     * Navigates by route rather than by class, and checks that the intent ARouter started names
     * NotifyActivity before building that activity from it.
     */
    private NotifyActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/notify/home").navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(NotifyActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Leaves nothing to the next test: the screen closed, this account signed out as the settings
     * screen does, its socket down, and the tap's click window (static, while the clock starts over) shut.
     */
    @After
    public void signOut() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(me));
        ServiceRouter.getService(me, ConnectService.class).onDestroy();
        Field lastAllowed = ClickGuard.class.getDeclaredField("lastAllowedTime");
        lastAllowed.setAccessible(true);
        lastAllowed.setLong(null, -500L);
    }

    /**
     * Returns the RecyclerView of the NotificationListFragment whose "args" argument equals
     * pageType, or throws AssertionError if no such page is attached.
     */
    private static RecyclerView list(NotifyActivity activity, int pageType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationListFragment && f.getArguments().getInt("args") == pageType) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no page " + pageType);
    }

    private static NotificationAdapter adapter(NotifyActivity activity, int pageType) {
        return (NotificationAdapter) list(activity, pageType).getAdapter();
    }

    /** The row whose summary (the board's name) is the given one. */
    private static View row(RecyclerView list, String summary) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView center = list.getChildAt(i).findViewById(R.id.tv_center_name);
            // Only rows currently laid out as children are searched, so a row that was removed or
            // not yet bound yields null.
            if (center != null && summary.contentEquals(center.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * A row counts as unread while its iv_unread marker is visible.
     */
    private static boolean unread(View row) {
        return row.findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE;
    }

    /**
     * Asks the server rather than the screen: a fresh sync of this account's info returns the
     * notice ids still unread there.
     */
    private static List<String> serverUnread() {
        return ServiceRouter.getService(me, UserService.class).syncUserSelfInfo().getUnreadNoticeIds();
    }

    /**
     * Depth-first search from the given view for the first TextView whose text equals the given
     * text; returns null if none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anotherMembersInvitesShowAndAreMarkedReadByATapAndByReadAll() throws Exception {
        signInHereAndElsewhere();
        // Random six-character suffixes keep the two board names distinct from each other and from
        // any other rows.
        String first = "周报" + UUID.randomUUID().toString().substring(0, 6);
        String second = "计划" + UUID.randomUUID().toString().substring(0, 6);
        String firstBoard = addedToBoardByOther(first);
        addedToBoardByOther(second);
        NotifyActivity activity = open();
        // the local notices, then what the server adds to them: nothing new, so no row twice
        waitFor(() -> Stream.of(-1, -2).allMatch(page -> adapter(activity, page).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End));
        assertEquals(2, adapter(activity, -1).getData().size());
        assertEquals(2, adapter(activity, -2).getData().size());
        waitFor(() -> Stream.of(first, second).allMatch(n -> row(list(activity, -1), n) != null && row(list(activity, -2), n) != null));

        // Page -2 drops a notice once it is read, while page -1 keeps it with the marker hidden,
        // as the waits below show. So -2 is the unread page and -1 the full one.
        View row = row(list(activity, -1), first);
        String top = ((TextView) row.findViewById(R.id.tv_top_record)).getText().toString();
        // Only the ending of the top line is checked; whatever precedes the invite text is not.
        assertTrue(top, top.endsWith(" 邀请了你加入看板"));
        assertTrue(unread(row) && unread(row(list(activity, -1), second)) && unread(row(list(activity, -2), first)));
        // Before any tap, the server also holds both notices as unread.
        assertEquals(2, serverUnread().size());

        // Moves the looper clock a second forward before the tap, past the click window ClickGuard
        // tracks, so the tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        // The tap marks only the first notice read: it leaves the unread page and loses its marker
        // on the full page.
        waitFor(() -> row(list(activity, -2), first) == null && !unread(row(list(activity, -1), first)));
        Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the board it invites to
        assertEquals(BoardDetailActivityK.class.getName(), board.getComponent().getClassName());
        // The started intent carries, under "boardId", the id of the board the first notice was
        // made for.
        assertEquals(firstBoard, board.getStringExtra("boardId"));
        // The server goes from two unread ids to one, while the second notice's row still shows
        // its marker.
        waitFor(() -> serverUnread().size() == 1);
        assertTrue(unread(row(list(activity, -1), second)));

        // The read-all control is found by its label anywhere in the window; without that label
        // this call throws NullPointerException.
        withText(activity.getWindow().getDecorView(), "全部已读").performClick();
        waitFor(() -> adapter(activity, -2).getData().isEmpty() && !unread(row(list(activity, -1), second)));
        // Read-all must also reach the server, leaving it with no unread ids.
        waitFor(() -> serverUnread().isEmpty());
    }
}
