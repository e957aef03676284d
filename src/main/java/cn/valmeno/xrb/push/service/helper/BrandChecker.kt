/*
 * Reports the device brand by comparing Build.BRAND case-insensitively, where isHuawei also
 * accepts "honor".
 */
package cn.valmeno.xrb.push.service.helper

import android.os.Build
import android.text.TextUtils
import java.util.Locale

/**
 * 制造商检查
 */
object BrandChecker {
    fun isHuawei(): Boolean {
        return Build.BRAND.equals("huawei", true) ||
                Build.BRAND.equals("honor", true)
    }

    fun isOnePlus(): Boolean {
        // Both sides are lowercased with the default locale before TextUtils.equals, which makes
        // the match case-insensitive.
        return TextUtils.equals("OnePlus".lowercase(Locale.getDefault()), Build.BRAND.lowercase(Locale.getDefault()))
    }

    fun isVivo(): Boolean {
        return TextUtils.equals("vivo".lowercase(Locale.getDefault()), Build.BRAND.lowercase(Locale.getDefault()))
    }

    fun isXiaomi(): Boolean {
        return TextUtils.equals("Xiaomi".lowercase(Locale.getDefault()), Build.BRAND.lowercase(Locale.getDefault()))
    }
}
