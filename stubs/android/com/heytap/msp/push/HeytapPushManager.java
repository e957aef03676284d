// Stand-in for the OPPO (Heytap) push SDK (not served by any registry): no Heytap push service runs on
// this machine, so init succeeds and push is not supported here.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        return false;
    }
}
