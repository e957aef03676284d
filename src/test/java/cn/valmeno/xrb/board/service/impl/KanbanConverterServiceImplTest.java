package cn.valmeno.xrb.board.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.board.sdk.KanbanConverterService;
import cn.valmeno.xrb.board.sdk.event.AisleEvent;
import cn.valmeno.xrb.board.sdk.model.CardDTO;
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO;
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO;
import cn.valmeno.xrb.board.service.BoardDbOperationService;

import im.valmeno.xrb.msg.mo.AbstractBody;
import im.valmeno.xrb.msg.mo.kanban.KBAisleArchivedUpdateMO;
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardAislePositionUpdateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardArchivedUpdateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCheckCreateMO;
import im.valmeno.xrb.msg.mo.kanban.KBCheckStatusUpdateMO;
import im.valmeno.xrb.msg.mo.kanban.KBTodoCreateMO;
import im.valmeno.xrb.msg.mo.user.GroupCreateMO;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.functions.Function2;
import standin.backend.AppBackend;

/**
 * Board messages applied to the local database through the converter table the socket module
 * dispatches with: each code reaches the handler of its message, which writes the change and posts
 * the event the screens listen for.
 */
@RunWith(RobolectricTestRunner.class)
public class KanbanConverterServiceImplTest {

    /**
     * A new UUID in setUp, so each test works on its own account's services and rows.
     */
    private String account;
    /**
     * Maps a message code to its handler, which takes the account id and the message body and
     * returns a Boolean.
     */
    private Map<Integer, Function2<String, AbstractBody, Boolean>> converters;
    private BoardDbOperationService db;

    @BeforeClass
    public static void startBackend() {
        // The backend starts once for the class, before setUp looks up any service.
        AppBackend.start();
    }

    @Before
    public void setUp() {
        account = UUID.randomUUID().toString();
        converters = ServiceRouter.getService(account, KanbanConverterService.class).registerConverter();
        db = ServiceRouter.getService(account, BoardDbOperationService.class);
    }

    private void apply(int code, AbstractBody body) {
        // Map.get returns null for a code with no handler, so an unknown code fails here with a
        // NullPointerException.
        converters.get(code).invoke(account, body);
    }

    /**
     * Records every AisleEvent posted on the account's bus, in order.
     */
    public static class AisleEvents {
        final List<AisleEvent> events = new ArrayList<>();

        @Subscribe
        public void onAisle(AisleEvent event) {
            events.add(event);
        }
    }

    @Test
    public void listAndCardMessagesChangeTheLocalBoard() {
        AisleEvents listener = new AisleEvents();
        // Registered before any message is applied, so the first list create's event is captured.
        ServiceRouter.getService(account, EventBusService.class).register(listener);

        apply(2100, new KBAisleCreateMO("k1", "todo", "待办", 1024));
        apply(2100, new KBAisleCreateMO("k1", "done", "完成", 2048));
        apply(2200, new KBCardCreateMO("k1", "c1", "todo", "写周报", "待办", 512));

        assertEquals("待办", db.getAisle("todo").getName());
        // The first event carries the message code 2100 as its index.
        assertEquals(2100, listener.events.get(0).getIndex());
        CardDTO card = db.getCard("c1");
        assertEquals("todo", card.getAisleId());
        assertEquals(List.of("c1"), idsOf(db.listCards("todo")));

        // Moves c1 into the done list at position 4096; the card and list names travel with the
        // move.
        apply(2208, new KBCardAislePositionUpdateMO("k1", "done", "c1", 4096, "写周报", "待办", "完成", "handmove"));
        assertEquals("done", db.getCard("c1").getAisleId());
        assertEquals(4096, db.getCard("c1").getPosition());
        assertTrue(db.listCards("todo").isEmpty());

        apply(2206, new KBCardArchivedUpdateMO("k1", "c1", true, "写周报"));
        assertTrue(db.getCard("c1").isArchived());
        // With false, listCardsByFlag returns nothing for done once c1 is archived.
        assertTrue(db.listCardsByFlag("done", false).isEmpty());
    }

    @Test
    public void archivingAListClearsTheRepeatOfItsCardsAndUnarchivingKeepsItCleared() {
        apply(2100, new KBAisleCreateMO("k1", "todo", "待办", 1024));
        apply(2200, new KBCardCreateMO("k1", "c1", "todo", "周会", "待办", 512));
        // A new card starts with the repeat method "never".
        assertEquals("never", db.getCard("c1").getRepeatMethod());

        apply(2102, new KBAisleArchivedUpdateMO("k1", "todo", "待办", true));
        assertTrue(db.getAisle("todo").isArchived());
        // With true, listAislesByFlag returns the archived lists of board k1.
        assertEquals(List.of("todo"), idsOfAisles(db.listAislesByFlag("k1", true)));

        apply(2102, new KBAisleArchivedUpdateMO("k1", "todo", "待办", false));
        assertFalse(db.getAisle("todo").isArchived());
        assertEquals("never", db.getCard("c1").getRepeatMethod());
    }

    @Test
    public void checkItemsAreCreatedUnderTheirTodoAndTheirStatusCodeMarksThemDone() {
        apply(2100, new KBAisleCreateMO("k1", "todo", "待办", 1024));
        apply(2200, new KBCardCreateMO("k1", "c1", "todo", "发布", "待办", 512));
        apply(2300, new KBTodoCreateMO("k1", "c1", "t1", "清单", 1));
        apply(2304, new KBCheckCreateMO("k1", "c1", "t1", "i1", "打包", 1, List.of(), List.of()));

        assertEquals(List.of("t1"), db.getCard("c1").getTodoIds());
        List<CardToDoDTO> items = db.listCardToDos("c1", "t1");
        assertEquals(1, items.size());
        // A new check item starts out incomplete.
        assertFalse(items.get(0).isComplete);

        // 2306 is the status message (2307 moves an item)
        apply(2306, new KBCheckStatusUpdateMO("k1", "c1", "t1", "打包", "i1", 1));
        // After the 2306 message the item reads as complete.
        assertTrue(db.listCardToDos("c1", "t1").get(0).isComplete);
    }

    @Test
    public void aCreatedGroupIsStoredOnceAndARepeatedCreateIsIgnored() {
        apply(1100, new GroupCreateMO("g1", "项目", 1));
        // A second create with the same id but a different name and number is ignored, so the
        // first name stays.
        apply(1100, new GroupCreateMO("g1", "改名", 2));

        KanbanGroupDTO group = db.getKanbanGroup("g1");
        assertNotNull(group);
        assertEquals("项目", group.getName());
        // A newly created group holds no boards.
        assertEquals(Collections.emptyList(), group.getKanbanIds());
    }

    /**
     * Keeps the ids in the order the list returns them, so the comparison checks order too.
     */
    private static List<String> idsOf(List<CardDTO> cards) {
        List<String> ids = new ArrayList<>();
        for (CardDTO c : cards) ids.add(c.getId());
        return ids;
    }

    /**
     * Keeps the ids in the order the list returns them, the same as idsOf but for lists.
     */
    private static List<String> idsOfAisles(List<cn.valmeno.xrb.board.sdk.model.AisleDTO> aisles) {
        List<String> ids = new ArrayList<>();
        for (cn.valmeno.xrb.board.sdk.model.AisleDTO a : aisles) ids.add(a.getId());
        return ids;
    }
}
