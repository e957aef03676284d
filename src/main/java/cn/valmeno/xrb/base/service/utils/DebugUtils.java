package cn.valmeno.xrb.base.service.utils;

import android.content.Context;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.SPService;

/**
 * The debug mode that the About page switches: network inspection through Stetho.
 */
public class DebugUtils {

    /**
     * For this run of the app.
     */
    public static void setEnabled(boolean enabled) {
        AppConfig.debug = enabled;
    }

    /**
     * Kept for the next runs, in the common preferences that StethoInterceptorProxy reads.
     */
    public static void setEnabled(Context context, boolean enabled) {
        ServiceRouter.getService(SPService.class).getSharedPreferences().edit()
                .putBoolean("needOpenStetho", enabled).apply();
    }
}
