/*
 * Allows a click only if INTERVAL ms have passed since the last allowed one; rejected taps leave
 * the stored time alone, so they do not extend the wait.
 */
package cn.valmeno.xrb.base.ui.widget.click;

import android.os.SystemClock;

/**
 * 防止连点：距上一次放行不到 INTERVAL 毫秒的点击不放行。全应用共用一个时间点，列表里快速点两项也只打开一个页面。
 */
public class ClickGuard {

    static final long INTERVAL = 500L;

    private static long lastAllowedTime = -INTERVAL;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastAllowedTime < INTERVAL) {
            return false;
        }
        lastAllowedTime = now;
        return true;
    }
}
