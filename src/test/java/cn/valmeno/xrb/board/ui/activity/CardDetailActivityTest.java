package cn.valmeno.xrb.board.ui.activity;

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
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils;
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;

import cn.zenranix.socket.service.dao.OfflineMessageDao;
import cn.zenranix.socket.sdk.BoardSendMessageService;
import cn.zenranix.socket.sdk.CardSendMessageService;
import cn.zenranix.socket.sdk.OperateUploadService;

import com.alibaba.android.arouter.launcher.ARouter;

import im.valmeno.xrb.http.kanban.KanbanCreateQ;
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

import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.backend.AppBackend;

/**
 * The card screen's jobs (43-49, 55) from the board screen a card is tapped on, against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDetailActivityTest {

    private Application app;
    private String me;
    private String board;
    private String list;
    private String card;
    private BoardDetailActivityK boardScreen;

    @BeforeClass
    public static void startBackend() {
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
        uploaded();
    }

    /** The click guard open again, as time passing would leave it (Robolectric's clock stands still). */
    private static void openGuard() throws Exception {
        java.lang.reflect.Field lastAllowed = ClickGuard.class.getDeclaredField("lastAllowedTime");
        lastAllowed.setAccessible(true);
        lastAllowed.setLong(null, -500L);
    }

    @After
    public void signOut() {
        try {
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
    }

    private String newId() throws InterruptedException {
        Thread.sleep(2); // a local id holds its millisecond
        return ServiceRouter.getService(me, OperateUploadService.class).getUploadStatus();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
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

    private static View find(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Waits until this account's writes have all reached the server. */
    private void uploaded() throws Exception {
        OfflineMessageDao queue = new OfflineMessageDao(ServiceRouter.getService(me, DBService.class).getDbManager());
        waitFor(() -> queue.queryOperateMessage() == null);
    }

    /** The card as the server has it. */
    private Card server() {
        try {
            return ServiceRouter.getService(me, HttpService.class).create(KanbanApi.class).getCard(card).execute().body().getData();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The card screen as a tap on the card in its list on the board screen opens it. */
    private CardDetailActivity open() throws Exception {
        ARouter.getInstance().build("/board/detail/board/index").withString("boardId", board).navigation(app);
        boardScreen = Robolectric.buildActivity(BoardDetailActivityK.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView lists = boardScreen.findViewById(R.id.board_detail_recycler);
        waitFor(() -> lists.getChildCount() > 0 && ((RecyclerView) lists.getChildAt(0).findViewById(R.id.item_recycler)).getChildCount() == 1);
        openGuard();
        ((RecyclerView) lists.getChildAt(0).findViewById(R.id.item_recycler)).getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), intent.getComponent().getClassName());
        CardDetailActivity screen = Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
        waitFor(() -> facade(screen).cardDetail() != null && texts(screen.getWindow().getDecorView()).contains("写周报"));
        return screen;
    }

    private CardDetailFacadeV2 facade(CardDetailActivity screen) {
        return new ViewModelProvider(screen, new CardDetailFacadeV2.ViewModeFactory(me)).get(CardDetailFacadeV2.class);
    }

    @Test
    public void aCardTappedOnTheBoardOpensWithItsNameListsAndHeader() throws Exception {
        String todo = newId();
        ServiceRouter.getService(me, CardSendMessageService.class).sendCardTimed(board, card, todo, "上线清单", 1048576);
        ServiceRouter.getService(me, CardSendMessageService.class).sendCreateCheckItem(board, card, todo, newId(), "发布说明", 1048576, 0,
                java.util.List.of(), java.util.List.of());
        ServiceRouter.getService(me, CardSendMessageService.class).sendCardCopyTo(board, card, "本周完成的事");
        uploaded();
        CardDetailActivity screen = open();
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("发布说明"));
        String shown = texts(screen.getWindow().getDecorView());
        System.out.println("SHOWN " + shown);
        assertTrue(shown, shown.contains("周计划|") && shown.contains("待办|") && shown.contains("本周完成的事|") && shown.contains("上线清单|"));
    }

    /** The text editor a tap on the card screen opened, its text replaced and confirmed. */
    private void edit(String text) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorDescActivity.class.getName(), intent.getComponent().getClassName());
        EditorDescActivity editor = Robolectric.buildActivity(EditorDescActivity.class, intent).setup().get();
        ((EditText) find(editor, R.id.et_content)).setText(text);
        find(editor, R.id.top_right_btn_ok).performClick();
        waitFor(editor::isFinishing);
    }

    private String boardTexts() {
        return texts(boardScreen.getWindow().getDecorView());
    }

    @Test
    public void aNewNameAndDescriptionShowOnTheCardAndTheBoard() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.tv_card_name).performClick();
        edit("写月报");
        waitFor(() -> "写月报".equals(server().getName()));
        waitFor(() -> ((TextView) find(screen, R.id.tv_card_name)).getText().toString().equals("写月报") && boardTexts().contains("写月报|"));

        find(screen, R.id.ll_desc).performClick();
        edit("本月完成的事");
        waitFor(() -> "本月完成的事".equals(server().getDescribe()));
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("本月完成的事|"));
    }

    @Test
    public void theStateButtonCompletesTheCardAndReopensIt() throws Exception {
        CardDetailActivity screen = open();
        find(screen, R.id.iv_state).performClick();
        waitFor(() -> server().getStatus() == 1);
        waitFor(() -> facade(screen).cardDetail().isCompleted());
        assertEquals("卡片已完成", toast());
        openGuard();
        Thread.sleep(600); // the button takes one tap per 500 ms
        find(screen, R.id.iv_state).performClick();
        waitFor(() -> server().getStatus() == 0);
    }

    private static String toast() {
        return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(cn.valmeno.xrb.base.ui.R.id.tv_toast_content)).getText().toString();
    }
}
