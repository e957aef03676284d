// Stand-in for Huawei HMS push messaging (not served by any registry): no HMS core runs on this
// machine, so turning push on or off succeeds and does nothing else.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static final HmsMessaging INSTANCE = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public Task<Void> turnOnPush() {
        return new Task<>(null);
    }

    public Task<Void> turnOffPush() {
        return new Task<>(null);
    }
}
