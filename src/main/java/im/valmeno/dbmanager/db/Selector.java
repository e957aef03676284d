package im.valmeno.dbmanager.db;

import im.valmeno.dbmanager.core.DbManagerImpl;
import im.valmeno.dbmanager.db.sqlite.WhereBuilder;
import im.valmeno.dbmanager.ex.DbException;

import java.util.List;

/**
 * A query of one entity type: a where clause, an order and a limit, run by findFirst or
 * findAll.
 */
public final class Selector<T> {
    private final DbManagerImpl db;
    private final Class<T> entityType;
    private WhereBuilder whereBuilder;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit;

    public Selector(DbManagerImpl db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    public Selector<T> setWhere(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    /** Starts the where clause anew. */
    public Selector<T> where(String column, String op, Object value) {
        return setWhere(WhereBuilder.create(column, op, value));
    }

    public Selector<T> and(String column, String op, Object value) {
        if (whereBuilder == null) {
            return where(column, op, value);
        }
        whereBuilder.and(column, op, value);
        return this;
    }

    /** Adds a sort key: descending when desc, else ascending. */
    public Selector<T> orderBy(String column, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append('"').append(column)
                .append(desc ? "\" DESC" : "\" ASC");
        return this;
    }

    /** At most this many rows; 0 or less for all. */
    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public T findFirst() throws DbException {
        List<T> rows = db.query(entityType, whereBuilder, orderBy.toString(), 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<T> findAll() throws DbException {
        return db.query(entityType, whereBuilder, orderBy.toString(), limit);
    }
}
