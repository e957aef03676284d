/*
 * Exercises BoardGroupFacade against the in-process AppBackend under Robolectric: each test signs
 * in a new user, creates groups and boards through the HTTP APIs, and then checks what the facade
 * reports. Results that arrive asynchronously are polled: the main looper is idled and the thread
 * sleeps until the expected value shows up or about ten seconds pass. Group positions are built as
 * multiples of 1 << 20, so the midpoints the facade computes stay whole numbers.
 */
package cn.valmeno.xrb.board.ui.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.board.sdk.BoardService;
import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO;
import cn.valmeno.xrb.board.service.api.GroupApi;
import cn.valmeno.xrb.board.service.api.KanbanApi;
import cn.valmeno.xrb.login.service.api.LoginApi;

import im.valmeno.xrb.http.kanban.GroupCreateQ;
import im.valmeno.xrb.http.kanban.KanbanCreateQ;
import im.valmeno.xrb.http.user.UserLoginMobQ;
import im.valmeno.xrb.http.user.UserLoginR;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import standin.backend.AppBackend;

/**
 * The pages of the boards tab: "全部" first, the groups by position (highest first), "未分组" last; a dragged
 * group's new position; the order of a group's boards.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardGroupFacadeTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test, so every HTTP call below reaches the local backend.
        AppBackend.start();
    }

    /**
     * Each call sends a random UUID in the login request's first field, so each test gets its own
     * user id. The second test depends on this, since it expects an account with no groups.
     */
    private static String signIn() {
        UserLoginR login = ServiceRouter.getService(HttpService.class).create(LoginApi.class)
                .loginMob(new UserLoginMobQ(UUID.randomUUID().toString(), "op", "CM", "device-1", null, null))
                .blockingFirst().getData();
        String id = login.getUser().getId();
        // Stores the token pair under the new id before any id-scoped service is used.
        ServiceRouter.getService(id, TokenService.class).setToken(login.getAccessToken(), login.getRefreshToken());
        return id;
    }

    private static List<String> pageNames(String id) throws InterruptedException {
        // Asks the board service for the boards before the facade is built, as the position and
        // move tests do with getKanbanGroups.
        ServiceRouter.getService(id, BoardService.class).getBoards();
        LiveData<List<KanbanGroupDTO>> pages = new BoardGroupFacade(id).getAllKanbanGroups();
        AtomicReference<List<KanbanGroupDTO>> out = new AtomicReference<>();
        // LiveData only delivers to active observers, so observeForever is needed; out stays null
        // until the first list arrives.
        pages.observeForever(out::set);
        // 400 rounds of 25 ms gives about ten seconds. Idling the main looper delivers values
        // posted to it.
        for (int i = 0; i < 400 && out.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", out.get() != null);
        return out.get().stream().map(KanbanGroupDTO::getName).collect(Collectors.toList());
    }

    @Test
    public void groupsComeBetweenAllAndTheUngroupedBoards() throws Exception {
        String id = signIn();
        GroupApi groups = ServiceRouter.getService(id, HttpService.class).create(GroupApi.class);
        KanbanApi boards = ServiceRouter.getService(id, HttpService.class).create(KanbanApi.class);
        groups.createGroup(new GroupCreateQ("生活", 1L << 20)).execute();
        String work = groups.createGroup(new GroupCreateQ("工作", 2L << 20)).execute().body().getData().getId();
        boards.createKanban(new KanbanCreateQ(true, work, "周报", 0xFF2C6BF6L, null)).blockingFirst();
        boards.createKanban(new KanbanCreateQ(false, null, "书单", 0xFF2C6BF6L, null)).blockingFirst();

        // 工作 has position 2 << 20, above 生活's 1 << 20, so it comes first. 书单 has no group, which
        // yields the final page.
        assertEquals(List.of("全部", "工作", "生活", "未分组"), pageNames(id));
    }

    @Test
    public void withoutGroupsAllBoardsAreOnOneUngroupedPage() throws Exception {
        String id = signIn();
        ServiceRouter.getService(id, HttpService.class).create(KanbanApi.class)
                .createKanban(new KanbanCreateQ(true, null, "书单", 0xFF2C6BF6L, null)).blockingFirst();

        // With no groups, neither the 全部 page nor any group page appears.
        assertEquals(List.of("未分组"), pageNames(id));
    }

    /**
     * Uses the same polling bounds as pageNames, but takes any condition.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String groups(BoardGroupFacade facade) {
        // Drops the no_group_id page and writes each position in half steps. For example, 3 << 20
        // >> 19 = 6, so G3 prints as G36.
        return facade.getLocalKanbanGroups().stream().filter(g -> !g.getId().equals("no_group_id"))
                .map(g -> g.getName() + (g.getPosition() >> 19)).collect(Collectors.joining(","));
    }

    @Test
    public void aGroupDroppedBetweenTwoTakesTheMiddleOfTheirPositionsAndDroppedLastOneStepBelowTheLowest() throws Exception {
        String id = signIn();
        GroupApi api = ServiceRouter.getService(id, HttpService.class).create(GroupApi.class);
        // Creates G3, G2 and G1 with positions 3, 2 and 1 << 20.
        for (int i = 3; i >= 1; i--) api.createGroup(new GroupCreateQ("G" + i, (long) i << 20)).execute();
        ServiceRouter.getService(id, BoardService.class).getKanbanGroups();
        BoardGroupFacade facade = new BoardGroupFacade(id);
        assertEquals("G36,G24,G12", groups(facade)); // positions in half steps (1 << 19)

        // The first three entries are the real groups. The copy is reordered as if dragged, and
        // the index passed with it is where the moved group landed.
        List<KanbanGroupDTO> dragged = new ArrayList<>(facade.getLocalKanbanGroups().subList(0, 3));
        dragged.add(1, dragged.remove(2)); // G1 dropped between G3 and G2
        facade.moveKanbanGroup(dragged, 1);
        // G1 lands between 6 and 4 half steps and takes their midpoint, 5.
        waitFor(() -> groups(facade).equals("G36,G15,G24"));

        dragged = new ArrayList<>(facade.getLocalKanbanGroups().subList(0, 3));
        dragged.add(dragged.remove(0)); // G3 dropped last
        facade.moveKanbanGroup(dragged, 2);
        // G3 is dropped below the lowest group, G2 at 4 half steps, and goes one full step (2 half
        // steps) lower, to 2.
        waitFor(() -> groups(facade).equals("G15,G24,G32"));
    }

    @Test
    public void aBoardMovedIntoAGroupComesFirstInItAndTheCreateEntryLast() throws Exception {
        String id = signIn();
        String group = ServiceRouter.getService(id, HttpService.class).create(GroupApi.class)
                .createGroup(new GroupCreateQ("工作", 1L << 20)).execute().body().getData().getId();
        KanbanApi boards = ServiceRouter.getService(id, HttpService.class).create(KanbanApi.class);
        String first = boards.createKanban(new KanbanCreateQ(true, null, "周报", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        String second = boards.createKanban(new KanbanCreateQ(true, null, "月报", 0xFF2C6BF6L, null)).blockingFirst().getData().getId();
        ServiceRouter.getService(id, BoardService.class).getBoards();
        ServiceRouter.getService(id, BoardService.class).getKanbanGroups();
        BoardGroupFacade facade = new BoardGroupFacade(id);

        // Moves each board from no group into the group, one after the other.
        facade.updateKanban(null, group, first);
        facade.updateKanban(null, group, second);
        // Three entries means two boards plus the trailing entry with a null name.
        waitFor(() -> facade.getBoardsByGroupId(group).size() == 3);
        // The later move comes first: 月报 was moved after 周报.
        assertEquals(Arrays.asList("月报", "周报", null), facade.getBoardsByGroupId(group).stream().map(BoardDTO::getName).collect(Collectors.toList()));
        // The backend's stored kanbanIds for the group must show the same order, second before
        // first.
        waitFor(() -> AppBackend.start().store().groups(id).getAsJsonArray("resultList").get(0).getAsJsonObject()
                .getAsJsonArray("kanbanIds").toString().equals("[\"" + second + "\",\"" + first + "\"]"));
    }
}
