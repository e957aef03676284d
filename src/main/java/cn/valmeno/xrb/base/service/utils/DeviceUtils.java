package cn.valmeno.xrb.base.service.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Reads the kind of device and its orientation.
 */
public class DeviceUtils {

    /**
     * A tablet is a device whose smallest side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
