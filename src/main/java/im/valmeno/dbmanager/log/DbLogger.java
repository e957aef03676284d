/*
 * Writes debug messages to Android's log under the fixed tag DbManager.
 */
package im.valmeno.dbmanager.log;

import android.util.Log;

public final class DbLogger {
    private static final String TAG = "DbManager";

    private DbLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
