// Stand-in for the Mob SDK core (com.mob, not served by any registry): keeps the app context and keys
// that SecVerify's stand-in works with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
    }

    /** The context given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
