// Stand-in for Umeng's OPPO push channel (org.android.agoo, not served by any registry): no OPPO
// push service runs on this machine, so registration succeeds and does nothing else.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
