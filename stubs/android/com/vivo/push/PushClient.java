// Stand-in for the vivo push SDK (not served by any registry): no vivo push service runs on this
// machine, so push is not supported here.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }
}
