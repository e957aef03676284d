// Stand-in for Umeng's Meizu push channel (org.android.agoo, not served by any registry): no Meizu
// push service runs on this machine, so registration succeeds and does nothing else.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
