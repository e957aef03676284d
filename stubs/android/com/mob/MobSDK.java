// Stand-in for the Mob SDK core (com.mob, not served by any registry): keeps the app context and keys
// that SecVerify's stand-in works with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static boolean policyGranted;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
    }

    /** The user's answer to the privacy policy; the SDK's services work only once it is granted. */
    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }

    /** The context given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
