// Stand-in for the network SDK's logger (anet, not served by any registry): writes to android.util.Log.
package anet.channel.util;

import android.util.Log;

public class ALog {
    public static void e(String tag, String msg, String seq, Object... keyValues) {
        StringBuilder line = new StringBuilder("[seq:").append(seq).append("] ").append(msg);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            line.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.e(tag, line.toString());
    }
}
