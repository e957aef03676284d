package im.valmeno.dbmanager.ex;

/**
 * A failed database operation: the SQLite error, or an entity class that can't be mapped.
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
