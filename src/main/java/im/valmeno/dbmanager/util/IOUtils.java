package im.valmeno.dbmanager.util;

import java.io.Closeable;

public final class IOUtils {
    private IOUtils() {
    }

    /** Closes a stream or cursor, if any, ignoring the error of closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
