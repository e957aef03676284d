// Stand-in for the Xiaomi push SDK (not served by any registry): no Xiaomi push service runs on this
// machine, so there is no registration id and no notification to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void clearNotification(Context context) {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
