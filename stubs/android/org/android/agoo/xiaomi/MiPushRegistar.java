// Stand-in for Umeng's Xiaomi push channel (org.android.agoo, not served by any registry): no Xiaomi
// push service runs on this machine, so registration succeeds and does nothing else.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
