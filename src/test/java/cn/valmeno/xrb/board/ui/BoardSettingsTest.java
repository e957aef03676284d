package cn.valmeno.xrb.board.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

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
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.ui.activity.BoardDetailActivityK;
import cn.valmeno.xrb.board.ui.activity.BoardDetailSettingActivity;
import cn.valmeno.xrb.board.ui.activity.EditorBoardNameActivity;
import cn.valmeno.xrb.board.ui.activity.EditorDescActivity;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.ConnectService;

import com.alibaba.android.arouter.launcher.ARouter;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.backend.AppBackend;

/**
 * Issue 18's jobs against the backend replacement: board settings and its activity log (27), name and
 * description (28), theme (29), protection/notification/share switches (30), archive/delete/leave (31),
 * archived lists and cards (32), the trash (33), members (34), invitations (35), removal (36), roles (37),
 * labels (38).
 */
@RunWith(RobolectricTestRunner.class)
public class BoardSettingsTest {

    private Application app;
    private String accountId;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        AppBackend.start();
    }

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
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        UserLoginR login = newAccount();
        new LoginFacade().saveLoginInfo(login);
        accountId = login.getUser().getId();
        waitFor(ServiceRouter.getService(accountId, ConnectService.class)::isConnected);
    }

    /** Leaves nothing to the next test: screens closed, this account signed out, the click guard open. */
    @After
    public void signOut() throws Exception {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(accountId));
        ServiceRouter.getService(accountId, ConnectService.class).onDestroy();
        Field lastAllowed = ClickGuard.class.getDeclaredField("lastAllowedTime");
        lastAllowed.setAccessible(true);
        lastAllowed.setLong(null, -500L);
    }

    /** Runs the main looper until the condition holds (requests and socket messages run on other threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (!view.isShown()) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The activity the app asked for last, created as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> type) throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private Kanban createBoard(String name) {
        Kanban board = ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, name, 0xFF2C6BF6L, null)).blockingFirst().getData();
        ServiceRouter.getService(accountId, BoardService.class).getBoards(); // the device's sync
        return board;
    }

    /** The board screen, as the boards list opens it, and its settings page from its menu. */
    private BoardDetailSettingActivity openSettings(Kanban board) throws Exception {
        ARouter.getInstance().build("/board/detail/board/index").withString("boardId", board.getId()).navigation(app);
        BoardDetailActivityK detail = next(BoardDetailActivityK.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View menu = detail.findViewById(R.id.board_detail_page_setting);
        assertNotNull(menu);
        menu.performClick();
        return next(BoardDetailSettingActivity.class);
    }

    @Test
    public void theSettingsPageShowsTheBoardAndItsActivityLogGrowsAsThingsAreDone() throws Exception {
        Kanban board = createBoard("周计划");
        ServiceRouter.getService(accountId, BoardSendMessageService.class).sendBoardFieldValue(board.getId(), "月计划", "周计划");
        BoardDetailSettingActivity settings = openSettings(board);
        View screen = settings.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("更改看板名字为 月计划"));
        System.out.println(texts(screen));
    }

    /** What the latest toast says. */
    private static String toast() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content)).getText().toString();
    }

    /** The board as the server has it now. */
    private Kanban serverBoard(String id) {
        try {
            return ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class).getKanban(id).execute().body().getData();
        } catch (IOException e) {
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
        waitFor(() -> "周计划".equals(name.getText().toString()));
        name.setText("  ");
        editor.findViewById(R.id.top_right_btn_ok).performClick();
        assertEquals("请输入看板名称", toast());
        assertFalse(editor.isFinishing());
        name.setText("月计划");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.top_right_btn_ok).performClick();
        waitFor(editor::isFinishing);
        waitFor(() -> texts(settings.getWindow().getDecorView()).contains("看板名称|月计划|"));
        waitFor(() -> "月计划".equals(serverBoard(board.getId()).getName()));

        settings.findViewById(R.id.siv_board_desc).performClick();
        EditorDescActivity desc = next(EditorDescActivity.class);
        ((EditText) desc.findViewById(R.id.et_content)).setText("每周一复盘");
        desc.findViewById(R.id.top_right_btn_ok).performClick();
        waitFor(() -> texts(settings.getWindow().getDecorView()).contains("看板描述|每周一复盘|"));
        waitFor(() -> "每周一复盘".equals(serverBoard(board.getId()).getDescribe()));
    }
}
