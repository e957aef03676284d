/*
 * Exercises the database manager through the aisle and recent-kanban DAOs, plain
 * save/update/delete calls, selectors with where clauses, a version upgrade and a custom column
 * converter. Each test starts from the manager opened in the field initializer and closes it in
 * the @After method. The upgrade test closes that manager and reopens the same file at version 2
 * with a listener, so the field then holds the reopened manager. The nested Tags and Tagged types
 * give the converter test a list column and a two-column unique group.
 */
package im.valmeno.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import cn.valmeno.xrb.board.service.dao.AisleDao;
import cn.valmeno.xrb.board.service.dao.RecentKanbanDao;
import cn.valmeno.xrb.board.service.model.db.AisleDO;
import cn.valmeno.xrb.board.service.model.db.RecentKanbanDO;

import im.valmeno.dbmanager.core.DbManagerImpl;
import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;
import im.valmeno.dbmanager.db.sqlite.ColumnDbType;
import im.valmeno.dbmanager.db.sqlite.WhereBuilder;
import im.valmeno.dbmanager.ex.DbException;
import im.valmeno.dbmanager.orm.converter.ColumnConverter;
import im.valmeno.dbmanager.util.ColumnValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
    /**
     * JUnit makes a new instance for each test, so every test opens the database again at version
     * 1 with no upgrade listener.
     */
    private DbManager db = open(1, null);

    @After
    public void close() throws DbException {
        db.closeDb();
    }

    /**
     * Takes the version and upgrade listener as arguments so the upgrade test can reopen the same
     * file at a higher version.
     */
    private static DbManager open(int version, DbManager.DbUpgradeCallback upgrade) {
        DbManager.DbConfig config = new DbManager.DbConfig();
        config.setDbName("test.db");
        config.setDbVersion(version);
        config.setDbUpgradeListener(upgrade);
        // The open listener switches on write-ahead logging each time the database is opened.
        config.setDbOpenListener(manager -> manager.getDatabase().enableWriteAheadLogging());
        return DbManagerImpl.getInstance(RuntimeEnvironment.getApplication(), config);
    }

    private static AisleDO aisle(String id, String boardId, long position, boolean archived) {
        AisleDO aisle = new AisleDO();
        aisle.id = id;
        aisle.boardId = boardId;
        aisle.name = "list " + id;
        aisle.position = position;
        aisle.isArchived = archived;
        return aisle;
    }

    private static List<String> ids(List<AisleDO> aisles) {
        List<String> ids = new ArrayList<>();
        for (AisleDO aisle : aisles) {
            ids.add(aisle.id);
        }
        return ids;
    }

    @Test
    public void savedRowsAreFoundByIdAndByWhereWithOrderAndLimit() {
        AisleDao aisles = new AisleDao(db);
        // Four aisles: three on board b1 with positions out of order and c archived, and one on
        // b2, so the lookups below can show filtering and ordering.
        assertTrue(aisles.saveAisles(Arrays.asList(aisle("a", "b1", 3, false), aisle("b", "b1", 1, false),
                aisle("c", "b1", 2, true), aisle("d", "b2", 0, false))));

        AisleDO found = aisles.findAisle("c");
        assertEquals("list c", found.name);
        assertEquals("b1", found.boardId);
        assertEquals(2, found.position);
        assertTrue(found.isArchived);
        assertNull(aisles.findAisle("x"));
        // Only a and b are unarchived on b1, and they come back ordered by position: b (1) before
        // a (3).
        assertEquals(Arrays.asList("b", "a"), ids(aisles.findAislesByBoardIdAndArchived("b1", false)));
        // With archived rows included, all three b1 aisles come back by ascending position: b (1),
        // c (2), a (3); d on b2 is left out.
        assertEquals(Arrays.asList("b", "c", "a"), ids(aisles.findAislesByBoardId("b1")));
        assertEquals(2, aisles.countAisles("b1", false));

        RecentKanbanDao recent = new RecentKanbanDao(db);
        List<RecentKanbanDO> rows = new ArrayList<>();
        // Twelve rows with times 0 to 11, two more than the recent list returns.
        for (int i = 0; i < 12; i++) {
            rows.add(new RecentKanbanDO("k" + i, i));
        }
        assertTrue(recent.saveRecentKanbans(rows));
        List<RecentKanbanDO> latest = recent.getRecentKanbans();
        // Only the ten newest come back, newest first: k11 down to k2, so k0 and k1 are dropped.
        assertEquals(10, latest.size());
        assertEquals("k11", latest.get(0).getKanbanId());
        assertEquals("k2", latest.get(9).getKanbanId());
        assertEquals(5, recent.findRecentKanban("k5").getTime());
    }

    @Test
    public void whereMatchesNullAsIsNullAndInAsAnyOfTheList() throws DbException {
        AisleDO unnamed = aisle("a", "b1", 0, false);
        unnamed.name = null;
        db.save(Arrays.asList(unnamed, aisle("b", "b1", 1, false), aisle("c", "b1", 2, false)));

        // Comparing with "=" and a null value matches the row whose name is NULL and no other.
        assertEquals(Arrays.asList("a"), ids(db.selector(AisleDO.class).where("name", "=", null).findAll()));
        // IN matches any listed id and ignores x, which has no row; passing true to orderBy gives
        // descending position, so c (2) comes before a (0).
        assertEquals(Arrays.asList("c", "a"), ids(db.selector(AisleDO.class)
                .setWhere(WhereBuilder.create("id", "IN", Arrays.asList("a", "c", "x")))
                .orderBy("position", true).findAll()));
    }

    @Test
    public void updateAndDeleteTouchOnlyTheRowsThatMatch() throws DbException {
        AisleDao aisles = new AisleDao(db);
        aisles.saveAisles(Arrays.asList(aisle("a", "b1", 0, false), aisle("b", "b1", 1, false),
                aisle("a2", "b2", 0, false)));

        // Sets both columns on every b1 row and returns the number changed: 2, since a2 is on b2.
        assertEquals(2, db.update(AisleDO.class, WhereBuilder.create("board_id", "=", "b1"),
                new ColumnValue("name", "renamed"), new ColumnValue("is_archived", true)));
        assertEquals("renamed", aisles.findAisle("b").name);
        assertTrue(aisles.findAisle("b").isArchived);
        assertEquals("list a2", aisles.findAisle("a2").name);

        // Updating an entity that has no stored row changes nothing and adds no row.
        db.update(aisle("new", "b1", 5, false));
        assertNull("update inserts nothing", aisles.findAisle("new"));

        // The board id must match too: deleting a on b2 still returns true, but row a stays on b1.
        assertTrue(aisles.deleteAisle("b2", "a"));
        assertEquals("renamed", aisles.findAisle("a").name);
        assertTrue(aisles.deleteAisle("b1", "a"));
        assertNull(aisles.findAisle("a"));
        // Only b is left on b1 after a was deleted, so one row goes and a2 alone remains.
        assertEquals(1, db.delete(AisleDO.class, WhereBuilder.where("board_id", "=", "b1")));
        assertEquals(Arrays.asList("a2"), ids(db.findAll(AisleDO.class)));
    }

    @Test
    public void saveOrUpdateReplacesTheRowWithTheSameIdWhereSaveFails() throws DbException {
        RecentKanbanDao recent = new RecentKanbanDao(db);
        // Saving the same id twice through the DAO keeps one row holding the later time, 2.
        recent.saveRecentKanban(new RecentKanbanDO("k", 1));
        recent.saveRecentKanban(new RecentKanbanDO("k", 2));
        assertEquals(1, db.findAll(RecentKanbanDO.class).size());
        assertEquals(2, recent.findRecentKanban("k").getTime());
        try {
            // A plain save of an id that already exists throws, and the stored row keeps time 2.
            db.save(new RecentKanbanDO("k", 3));
            fail("a second row with the same id was saved");
        } catch (DbException expected) {
            assertEquals(2, recent.findRecentKanban("k").getTime());
        }
    }

    @Test
    public void aTableFirstMadeInAListSaveThatFailsIsMadeAgainOnItsNextUse() throws DbException {
        try {
            // Both rows share one id, so the list save throws; afterwards no row of the list is
            // stored, not even the first, and the DAO can still save into the table.
            db.save(Arrays.asList(new RecentKanbanDO("k", 1), new RecentKanbanDO("k", 2)));
            fail("a second row with the same id was saved");
        } catch (DbException expected) {
        }
        assertTrue(db.findAll(RecentKanbanDO.class).isEmpty());
        new RecentKanbanDao(db).saveRecentKanban(new RecentKanbanDO("k", 3));
        assertEquals(3, new RecentKanbanDao(db).findRecentKanban("k").getTime());
    }

    @Test
    public void upgradeListenerAddsAColumnToTheOldTable() throws DbException {
        // Builds the table in its old shape, with no time column, and stores one row in it.
        db.getDatabase().execSQL("CREATE TABLE kanban_recent (id TEXT PRIMARY KEY)");
        db.getDatabase().execSQL("INSERT INTO kanban_recent (id) VALUES (?)", new Object[]{"old"});
        // Closed so that opening again at version 2 runs the upgrade listener on the existing
        // file.
        db.closeDb();
        // An array because the lambda can only capture effectively final locals, but may write
        // into their elements.
        int[] versions = new int[2];
        db = open(2, (manager, oldVersion, newVersion) -> {
            versions[0] = oldVersion;
            versions[1] = newVersion;
            try {
                manager.addColumn(RecentKanbanDO.class, "time");
            } catch (DbException e) {
                // Rethrown as an error so a failed column add fails the test.
                throw new AssertionError(e);
            }
        });

        assertEquals(1, versions[0]);
        assertEquals(2, versions[1]);
        assertEquals(2, db.getDatabase().getVersion());
        RecentKanbanDao recent = new RecentKanbanDao(db);
        recent.saveRecentKanban(new RecentKanbanDO("new", 9));
        // The row stored before the column existed reads back a time of 0.
        assertEquals(0, recent.findRecentKanban("old").getTime());
        assertEquals(9, recent.findRecentKanban("new").getTime());
    }

    /** A list stored in one column through its own converter. */
    public static class Tags extends ArrayList<String> implements ColumnConverter<Tags> {
        /**
         * A NULL column comes back as a null list rather than an empty one, so a Tagged saved
         * without tags reads back null.
         */
        @Override
        public Tags getFieldValue(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            Tags tags = new Tags();
            // Reverses the join below: "x,y" becomes ["x", "y"].
            tags.addAll(Arrays.asList(cursor.getString(index).split(",")));
            return tags;
        }

        @Override
        public Object fieldValue2DbValue(Tags fieldValue) {
            return String.join(",", fieldValue);
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.TEXT;
        }
    }

    /**
     * card_id and label_id share the unique group "only", so the test expects no two rows with the
     * same pair of values.
     */
    @Table(name = "tagged")
    public static class Tagged {
        @Column(name = "id", isId = true)
        String id;
        @Column(name = "card_id", unique = "only")
        String cardId;
        @Column(name = "label_id", unique = "only")
        String labelId;
        @Column(name = "tags")
        Tags tags;

        static Tagged of(String id, String cardId, String labelId, String... tags) {
            Tagged tagged = new Tagged();
            tagged.id = id;
            tagged.cardId = cardId;
            tagged.labelId = labelId;
            // With no tags given, the field stays null and is stored as NULL.
            if (tags.length > 0) {
                tagged.tags = new Tags();
                tagged.tags.addAll(Arrays.asList(tags));
            }
            return tagged;
        }
    }

    @Test
    public void converterColumnsRoundTripAndUniqueGroupsHoldOneRow() throws DbException {
        db.saveOrUpdate(Arrays.asList(Tagged.of("1", "c", "l", "x", "y"), Tagged.of("2", "c", "m")));
        assertEquals(Arrays.asList("x", "y"), db.findById(Tagged.class, "1").tags);
        assertNull(db.findById(Tagged.class, "2").tags);

        // Same (c, l) pair as row 1, so saveOrUpdate replaces row 1 with row 3 and the table still
        // holds two rows.
        db.saveOrUpdate(Tagged.of("3", "c", "l", "z"));
        assertNull(db.findById(Tagged.class, "1"));
        assertEquals(2, db.findAll(Tagged.class).size());
        try {
            // Same (c, m) pair as row 2; a plain save throws and leaves the stored rows in place.
            db.save(Tagged.of("4", "c", "m"));
            fail("the unique group took a second row");
        } catch (DbException expected) {
            assertFalse(db.findAll(Tagged.class).isEmpty());
        }
    }
}
