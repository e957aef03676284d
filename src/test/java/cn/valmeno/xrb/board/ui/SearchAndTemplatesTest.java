/*
 * Exercises the template gallery, the template preview and the search screen under Robolectric,
 * against the backend that AppBackend starts once for the class. Each test first signs in a fresh
 * account created through the mobile login API, and afterwards signs that account out and resets
 * the click guard. Requests finish on worker threads, so the tests pump the main looper through
 * waitFor until text or a started intent appears. They then build the started activity by hand and
 * check the resulting boards, lists and cards through the account's services. find and list walk
 * the view tree to reach a visible widget or the list with a given adapter.
 */
package cn.valmeno.xrb.board.ui;

import static testsupport.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import cn.valmeno.xrb.base.ui.widget.LottieTabLayout;
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.sdk.model.AisleDTO;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.CardDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.board.ui.activity.BoardDetailActivityK;
import cn.valmeno.xrb.board.ui.activity.CardDetailActivity;
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity;
import cn.valmeno.xrb.board.ui.activity.SearchActivity;
import cn.valmeno.xrb.board.ui.adapter.SearchCardAdapter;
import cn.valmeno.xrb.board.ui.adapter.SearchKanbanAdapter;
import cn.valmeno.xrb.login.facade.LoginFacade;
import cn.valmeno.xrb.login.service.api.LoginApi;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.main.MainActivity2;


import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.kanban.KanbanTemplateCopyQ;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.backend.AppBackend;

/** Search and templates against the backend replacement; a description's links are in CardDetailActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndTemplatesTest {

    /**
     * The application whose shadow records started activity intents; the tests read and consume
     * those intents from it.
     */
    private Application app;
    /**
     * Id of the account created in signIn; per-account services are looked up with it, and signOut
     * posts it.
     */
    private String accountId;

    @BeforeClass
    public static void startBackend() {
        // Runs once before any @Before, so every login request in signIn has a backend to reach.
        AppBackend.start();
    }

    /** A new account signed in as the login screen leaves it. */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RemoteSPUtils.setPermissionAgreed(app);
        try { // whoever is signed in (an earlier test's account) logs out first
            // Posts a PageQuery tagged with the current lander; if getLander throws DataException,
            // the step is skipped and sign-in continues.
            ServiceRouter.getService(EventBusService.class).post(new PageQuery(ServiceRouter.getService(LanderService.class).getLander().getTag()));
        } catch (DataException none) {
        }
        // Clears stored login records so that only the record saved below remains.
        ServiceRouter.getService(DBService.class).getDbManager().deleteAll(LoginRecord.class);
        // A random UUID as the mobile number gives every test its own account, so boards made by
        // earlier tests never count toward this one's limits; blockingFirst waits for the reply.
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        new LoginFacade().saveLoginInfo(login);
        accountId = login.getUser().getId();
    }

    /** Leaves nothing to the next test: this account signed out as the settings screen does, the click guard open. */
    @After
    public void signOut() throws Exception {
        ServiceRouter.getService(EventBusService.class).post(new PageQuery(accountId));
        // Resets the static lastAllowedTime by reflection; setLong with a null target works only
        // because the field is static, and renaming it makes every test fail here.
        Field lastAllowed = ClickGuard.class.getDeclaredField("lastAllowedTime");
        lastAllowed.setAccessible(true);
        lastAllowed.setLong(null, -500L);
    }

    /** Runs the main looper until the condition holds (requests run on worker threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds with a 25 ms sleep, about ten seconds of waiting; the condition is
        // checked before each round, so one that already holds costs no idling.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked again after the loop so a timeout fails the test with "timed out" instead of
        // letting it go on.
        assertTrue("timed out", done.getAsBoolean());
    }


    /**
     * Depth-first and in child order; a match counts only if isShown, so a hidden view of the type
     * is skipped but its children are still searched.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list whose adapter is of the given type. */
    private static RecyclerView list(View view, Class<?> adapter) {
        // Matches on the adapter's type alone, not on visibility, so a hidden list can be
        // returned.
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTemplatePreviewShowsItsListsAndUseCreatesTheBoardWithItsCards() throws Exception {
        // setup() takes the activity through create, start and resume so its pager and tabs exist.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        ((ViewGroup) ((LottieTabLayout) main.findViewById(R.id.tabLayoutBar)).getChildAt(0)).getChildAt(2).performClick();
        // The third page of the pager, the one whose tab was clicked above.
        View templates = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView();
        // Waits for both the category row and a template name, meaning the gallery's data has
        // loaded.
        waitFor(() -> texts(templates).contains("全部|工作|生活|") && texts(templates).contains("读书计划"));
        RecyclerView list = find(templates, RecyclerView.class);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // 项目管理

        // Robolectric only records the intent, so the preview activity is built from it by hand;
        // getNext also consumes it, leaving the later peek to see only what the use button starts.
        Intent preview = shadowOf(app).getNextStartedActivity();
        FragmentRootActivity root = Robolectric.buildActivity(FragmentRootActivity.class, preview).setup().get();
        View screen = root.getWindow().getDecorView();
        // The preview shows the template's first list with its card count and first card.
        waitFor(() -> texts(screen).contains("待办(2)|紧急 |整理需求|"));
        screen.findViewById(R.id.top_right_btn_ok).performClick(); // 立即使用
        // peek leaves the intent in place for the getNext call that follows.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BoardDetailActivityK.class.getName(), opened.getComponent().getClassName());
        // The new board's id comes from the intent's "boardId" extra and is resolved through this
        // account's BoardService.
        BoardDTO board = ServiceRouter.getService(accountId, BoardService.class).getBoard(opened.getStringExtra("boardId"));
        assertEquals("项目管理", board.getName());
        BoardDbOperationService local = ServiceRouter.getService(accountId, BoardDbOperationService.class);
        List<AisleDTO> lists = local.listAisles(board.getId());
        // The local store holds all three lists of the template in order, and the first list holds
        // the two cards counted in the preview.
        assertEquals("[待办, 进行中, 已完成]", lists.stream().map(AisleDTO::getName).collect(Collectors.toList()).toString());
        assertEquals("[整理需求, 排定里程碑]", local.listCards(lists.get(0).getId()).stream().map(CardDTO::getName)
                .collect(Collectors.toList()).toString());
    }

    @Test
    public void onTheFreePlanWithItsFiveBoardsUseBringsTheUpsellAndNoBoard() throws Exception {
        KanbanApi api = ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class);
        // Five boards are created through the API directly, without going through any screen.
        for (int i = 0; i < 5; i++) api.createKanban(new KanbanCreateQ(true, null, "看板" + i, 0xFF2C6BF6L, null)).blockingFirst();
        Bundle args = new Bundle();
        args.putString("templateId", "tpl-reading");
        // Starts the preview from a bare Activity with only a templateId, skipping the gallery.
        FragmentRootActivity.Companion.startTemplatePreview(Robolectric.setupActivity(Activity.class), args);
        FragmentRootActivity root = Robolectric.buildActivity(FragmentRootActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View screen = root.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("想读(1)|百年孤独|"));
        screen.findViewById(R.id.top_right_btn_ok).performClick();
        // The use click is answered by a dialog whose confirm button comes from the base UI
        // module's layout.
        waitFor(() -> screen.findViewById(cn.valmeno.xrb.base.ui.R.id.tv_confirm_btn) != null);
        // No activity is started, so no board detail opens.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The server still counts five created boards, so the template was not copied.
        assertEquals(5L, api.getUsedUserInfo().execute().body().getData().getCreatedKanbanCount());
    }

    @Test
    public void aKeywordFindsBoardsAndCardsWhichOpenAndAnEmptyKeywordSearchesNothing() throws Exception {
        // Copies a template on the server so that a board and its cards exist before any search.
        ServiceRouter.getService(accountId, HttpService.class).create(KanbanApi.class)
                .copyKanbanTemplate(new KanbanTemplateCopyQ("tpl-project", null)).blockingFirst();
        BoardService boards = ServiceRouter.getService(accountId, BoardService.class);
        // Both fetches run before the search screen opens, so the copied board and cards are
        // already loaded when a keyword is typed.
        boards.getBoards(); // the device's sync
        boards.getAllCards();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The home page is the pager's first item, and the search icon sits in its view.
        View home = ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getView();
        home.findViewById(R.id.iv_search).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View screen = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.et_name);

        // The typed keyword alone starts the search; nothing is submitted.
        input.setText("评审");
        waitFor(() -> texts(screen).contains("看板(0)|卡片(1)|"));
        // The card row is waited for on its own, since the counts can appear before the list is
        // filled.
        waitFor(() -> texts(screen).contains("设计评审"));
        list(screen, SearchCardAdapter.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(CardDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        input.setText("项目");
        waitFor(() -> texts(screen).contains("看板(1)|卡片(0)|"));
        // Advances the main looper's clock by a second so tasks posted with a delay run before the
        // board result is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list(screen, SearchKanbanAdapter.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BoardDetailActivityK.class.getName(), opened.getComponent().getClassName());

        // With an empty keyword the empty-state view shows and the result area is hidden.
        input.setText("");
        waitFor(() -> search.findViewById(R.id.empty_root).isShown());
        assertEquals(View.GONE, search.findViewById(R.id.ll_content).getVisibility());
    }
}
