package cn.valmeno.xrb.board.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.main.MainActivity2;
import cn.valmeno.xrb.user.sdk.UserService;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

import standin.backend.AppBackend;
import standin.backend.BackendServer;

/** The home and boards tabs of the main screen against the backend replacement (jobs 15-19). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the home's three sections on one screen
public class BoardListsTest {

    private static BackendServer backend;
    private Application app;
    private String me;

    @BeforeClass
    public static void startBackend() {
        backend = AppBackend.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        try {
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        new LoginFacade().saveLoginInfo(login);
        me = login.getUser().getId();
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (requests and converters run on worker threads). */
    private static void waitFor(Check done) throws Exception {
        for (int i = 0; i < 400 && !done.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.holds());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view == null || !view.isShown()) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static View tab(MainActivity2 main, int position) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private String newBoard(String name) {
        return ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, name, 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
    }

    @Test
    public void homeListsTheDueCardsTheStarredAndTheRecentBoards() throws Exception {
        String plan = newBoard("周计划");
        String books = newBoard("书单");
        String trip = newBoard("旅行");
        BoardSendMessageService boards = ServiceRouter.getService(me, BoardSendMessageService.class);
        CardSendMessageService cards = ServiceRouter.getService(me, CardSendMessageService.class);
        boards.sendBoardUpdatedAt(plan, "aisle-1", "待办", 1L << 20);
        boards.sendBoardChange(plan, "aisle-1", "待办", "card-1", "设计评审", 1L << 20);
        cards.sendCardFieldUpdate(plan, "card-1", "设计评审", me);
        cards.sendCardRange(plan, "card-1", System.currentTimeMillis() + 86_400_000L, 0, "设计评审"); // the new deadline, then the old one
        boards.sendBoardStatus(books, true);
        boards.sendBoardTimestamp(trip, System.currentTimeMillis());

        BoardService sync = ServiceRouter.getService(me, BoardService.class);
        UserService user = ServiceRouter.getService(me, UserService.class);
        waitFor(() -> sync.getBoards() != null && sync.getAllCards() != null && sync.getRecentKanbans().size() == 1
                && sync.getJoinedComplexCards().size() == 1
                && user.obtainMyAccountInfo().getStarKanbanIds().contains(books)); // as the sign-in's sync leaves it

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        waitFor(() -> texts(tab(main, 0)).contains("旅行"));
        String home = texts(tab(main, 0));
        assertTrue(home, home.matches("首页\\|近期截止的卡片\\|周计划\\| / \\|待办\\|设计评审\\|.*明天\\|"
                + "星标看板\\|书单\\|.*最近浏览\\|旅行\\|.*"));
    }
}
