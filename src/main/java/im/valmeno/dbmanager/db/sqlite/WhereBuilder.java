package im.valmeno.dbmanager.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE clause of conditions "column op value" joined by AND. Values are bound as parameters
 * ("?"): an "IN" value is a collection or an array, one parameter per element; a null value
 * with "=" or "!=" becomes IS NULL or IS NOT NULL.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder create(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public static WhereBuilder where(String column, String op, Object value) {
        return create(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append("\" ");
        if (value == null && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
            sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else if ("IN".equalsIgnoreCase(op)) {
            Collection<?> values = value instanceof Object[]
                    ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            sql.append(op).append(" (");
            for (Object element : values) {
                sql.append(sql.charAt(sql.length() - 1) == '(' ? "?" : ",?");
                args.add(element);
            }
            sql.append(')');
        } else {
            sql.append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The clause, without the WHERE keyword. */
    public String getSql() {
        return sql.toString();
    }

    /** The values of the clause's parameters, in order. */
    public List<Object> getArgs() {
        return args;
    }
}
