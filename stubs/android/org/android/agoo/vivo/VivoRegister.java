// Stand-in for Umeng's vivo push channel (org.android.agoo, not served by any registry): no vivo
// push service runs on this machine, so registration succeeds and does nothing else.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
