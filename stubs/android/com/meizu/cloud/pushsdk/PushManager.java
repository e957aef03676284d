// Stand-in for the Meizu push SDK (not served by any registry): no Meizu push service runs on this
// machine, so it has no notifications to clear.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void clearNotification(Context context) {
    }
}
