/*
 * Sets or clears the app icon's unread badge. The public entry points clamp the count to 0–99 and
 * try ShortcutBadger first. Only when that reports failure and the device is below Android O does
 * a manufacturer check pick one private helper. That helper either writes the count through
 * reflection on notification internals, calls a launcher content provider, or sends a launcher
 * broadcast. Several helpers rely on getLauncherActivityName to find the component the badge
 * belongs to, and no state is kept between calls.
 */
package cn.valmeno.xrb.push.service.helper

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.utils.QtLog
import java.util.Locale
import me.leolin.shortcutbadger.ShortcutBadger

object BadgeHelper {

    /**
     * XIAOMI
     *
     * @param context
     * @param count
     * @param notification
     */
    private fun setXiaomiBadge(context: Context, count: Int, notification: Notification?) {
        try {
            // With no notification given, the count is written by reflection into a newly created
            // instance of the MIUI notification class; otherwise the notification's private
            // extraNotification object gets setMessageCount(int).
            if (notification == null) {
                val miuiNotificationClass = Class.forName("android.app.MiuiNotification")
                val miuiNotification = miuiNotificationClass.newInstance()
                val field = miuiNotification.javaClass.getDeclaredField("messageCount")
                field.isAccessible = true
                field.set(miuiNotification, count) // 设置信息数
            } else {
                val field = notification.javaClass.getDeclaredField("extraNotification")
                val extraNotification = field.get(notification)
                val method = extraNotification.javaClass
                    .getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType)
                method.invoke(extraNotification, count) // 设置信息数
            }
        } catch (e: Exception) {
            // Any reflection failure, such as the class or member not existing on this ROM, ends
            // here, and the count is sent as a broadcast instead.
            e.printStackTrace()
            val localIntent = Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
            localIntent.putExtra(
                "android.intent.extra.update_application_component_name",
                context.packageName + "/" + getLauncherActivityName(context!!)
            )
            localIntent.putExtra(
                "android.intent.extra.update_application_message_text",
                (if (count == 0) "" else count).toString()
            )
            context.sendBroadcast(localIntent)
        }

    }

    /**
     * HUAWEI
     */
    private fun setHuaweiBadge(context: Context, count: Int) {
        QtLog.logWarn("huawei badge:$count")
        try {
            val bundle = Bundle()
            bundle.putString("package", AppConfig.getInstance(context).packageName) // 包名
            // The activity class here is a fixed string rather than the result of
            // getLauncherActivityName.
            bundle.putString("class", "cn.valmeno.xrb.main.LaunchActivity") // 启动Activity全路径
            bundle.putInt("badgenumber", count) // 未读消息数
            context.getContentResolver().call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_launcher_badge",
                "",
                bundle
            )
        } catch (t: Throwable) {
            // Every Throwable is caught and only logged, so a launcher without this provider does
            // not crash the caller.
            QtLog.logInfo(t.message)
        }
    }

    /**
     * SAMSUNG 角标规则
     *
     * @param context
     * @param count
     */
    private fun setSamsungBadge(context: Context, count: Int) {

        // Without a resolvable launcher activity, no broadcast is sent.
        val launcherClassName = getLauncherActivityName(context) ?: return
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")

        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launcherClassName)

        context.sendBroadcast(intent)
    }


    private fun setSonyBadge(context: Context, count: Int) {
        val launcherClassName = getLauncherActivityName(context) ?: return

        // A count of 0 turns the show flag off, so the badge is hidden rather than showing "0".
        val isShow = if (count == 0) false else true

        val localIntent = Intent()
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE")
        localIntent.putExtra(
            "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow
        )//是否显示
        localIntent.putExtra(
            "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
            launcherClassName
        )//启动页
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", count.toString())//数字
        localIntent.putExtra(
            "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
            context.packageName
        )//包名

        context.sendBroadcast(localIntent)
    }

    fun setBadge(context: Context, count: Int) {
        setBadgeWithNotification(context, count, null)
    }

    /**
     * 显示角标
     */
    fun setBadgeWithNotification(
        context: Context,
        count: Int,
        notification: Notification?
    ) {
        // The count is clamped: -3 gives 0, 150 gives 99, and 42 stays 42.
        val badgeCount: Int = if (count <= 0) {
            0
        } else {
            Math.max(0, Math.min(count, 99))
        }
        QtLog.logWarn("setBadgeCount:$badgeCount")

        // The first matching branch wins, so a ShortcutBadger success skips every manufacturer
        // path, and on Android O or later nothing else is tried.
        if (ShortcutBadger.applyCount(context, badgeCount)) {//内置桌面
            QtLog.logWarn("ShortcutBadger")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            QtLog.logWarn("Android O.")
        } else if (Build.MANUFACTURER.equals("huawei", ignoreCase = true)) {//华为
            setHuaweiBadge(context, badgeCount)
        } else if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {//小米
            setXiaomiBadge(context, badgeCount, notification)
        } else if (Build.MANUFACTURER.lowercase(Locale.getDefault()).contains("samsung")) {//三星
            setSamsungBadge(context, badgeCount)
        } else if (Build.MANUFACTURER.equals("sony", ignoreCase = true)) {
            setSonyBadge(context, badgeCount)//sony索尼
        } else if (Build.MANUFACTURER.equals("htc", ignoreCase = true)) {
            setHtcBadge(context, badgeCount)//htc
        } else {
            val message = "Fail,Build.MANUFACTURER:" + Build.MANUFACTURER
        }
    }

    /**
     * 取消角标
     */
    fun clearBadge(context:Context) {
        // A count of 0 reaches each helper, which turns it into a hidden or empty badge.
        setBadge(context, 0)
    }

    /**
     * HTC
     */
    private fun setHtcBadge(context: Context, count: Int) {

        QtLog.logWarn("htc badge:" + count)

        // Two broadcasts are sent, the first naming the component in short "package/class" form
        // and the second naming only the package.
        val intent = Intent("com.htc.launcher.action.SET_NOTIFICATION")
        intent.putExtra(
            "com.htc.launcher.extra.COMPONENT", ComponentName(
                context.packageName,
                getLauncherActivityName(context)!!
            ).flattenToShortString()
        )
        intent.putExtra("com.htc.launcher.extra.COUNT", count)
        context.sendBroadcast(intent)

        val shortcutIntent = Intent("com.htc.launcher.action.UPDATE_SHORTCUT")
        shortcutIntent.putExtra("packagename", context.packageName)
        shortcutIntent.putExtra("count", count)
        context.sendBroadcast(shortcutIntent)
    }


    /**
     * 获取启动 Activity 的类名
     */
    private fun getLauncherActivityName(context: Context): String? {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.setPackage(context.packageName)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // The query looks for MAIN/LAUNCHER activities in this package, first requiring the
        // DEFAULT category and then retrying with flags 0, which drops that requirement; null is
        // returned when neither call resolves.
        var resolveInfo =
            packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo == null) {
            resolveInfo = packageManager.resolveActivity(intent, 0)
        }
        var className: String? = null
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            className = resolveInfo.activityInfo.name
        }
        return className
    }
}
