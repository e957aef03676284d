/*
 * Registers the device with one vendor push service, chosen by brand or by support checks, clears
 * shown notifications, and tracks the icon badge count. The count lives in the companion object,
 * so every instance shares it. addIconBadge increments it and clearNotifications resets it, and
 * both push the value through BadgeHelper. Push credentials are read from manifest meta-data, and
 * registration is skipped without notice when they are missing. remoteSp is opened lazily and is
 * read only by the Meizu path.
 */
package cn.valmeno.xrb.push.service.helper

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.ManifestMetaUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import com.heytap.msp.push.HeytapPushManager
import com.meizu.cloud.pushsdk.PushManager
import com.meizu.cloud.pushsdk.util.MzSystemUtils
import com.umeng.message.MessageNotificationQueue
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

/**
 * Push 注册辅助类
 */
class PushRegisterHelper {

    /**
     * 远程用户的 sp 数据
     */
    private val remoteSp: SharedPreferences by lazy {
        // The store is opened on first access, so it is only opened if registerMeizu runs.
        RemoteSPUtils.getSharedPreferences(AppContext.app, "device_push_token", 0)
    }

    /**
     * 增加 Icon 的角标数量
     */
    fun addIconBadge(context: Context) {
        // The badge is cleared to 0 and then set to the incremented count, so a count of 2 becomes
        // 3; above 99 the badge shows 99 while the counter keeps growing.
        QtLog.logError("add icon badge $badgeCount")
        BadgeHelper.clearBadge(context)
        badgeCount++
        BadgeHelper.setBadgeWithNotification(context, badgeCount, null)
    }

    fun clearNotifications(context: Context) {
        // The count is reset first, so the next addIconBadge starts again at 1.
        badgeCount = 0
        BadgeHelper.clearBadge(context)
        val manager = MessageNotificationQueue.getInstance()
        // Each notification id held in the Umeng message queue is cancelled one by one before the
        // vendor-specific clears run.
        for (i in manager.queue) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(i.id)
        }
        //清除小米通知
        MiPushClient.clearNotification(context)
        //清除魅族通知
        try {
            // Only the Meizu clear is guarded, and its failure is merely logged; the MiPush clear
            // above is not guarded.
            PushManager.clearNotification(context)
        } catch (e: Exception) {
            QtLog.logWarn("清除魅族通知错误")
        }
        //清除友盟通知
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }


    fun registerByManufacturer(context: Context) {
        QtLog.logWarn("Build.MANUFACTURER:" + Build.MANUFACTURER)
        //注册厂商推送
        when {
            BrandChecker.isHuawei() -> registerHuawei(context)
            BrandChecker.isXiaomi() -> registerFallback(context)
            isHeytapSupported(context) -> registerOppo(context)
            isVivoSupported(context) -> registerVivo(context)
            isMeizu(context) -> registerMeizu(context)
            else -> registerFallback(context)
        }
    }

    /**
     * fallback
     */
    private fun registerFallback(context: Context) {
        registerMiPush(context)
    }

    private fun isVivoSupported(context: Context): Boolean {
        val pushClient = PushClient.getInstance(context)
        return pushClient.isSupport
    }

    private fun registerVivo(context: Context) {
        VivoRegister.register(context)
    }

    private fun isHeytapSupported(context: Context): Boolean {
        // The Heytap SDK is initialized with a debug flag taken from FLAG_DEBUGGABLE, and this
        // must happen before isSupportPush is queried.
        HeytapPushManager.init(context, context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        return HeytapPushManager.isSupportPush()
    }

    private fun registerOppo(context: Context) {
        var oppoPushAppKey: String? = null
        var oppoPushAppSecurity: String? = null
        try {
            oppoPushAppKey = ManifestMetaUtils.getMetaData(context, "OPPO_PUSH_APPKEY")
            oppoPushAppSecurity = ManifestMetaUtils.getMetaData(context, "OPPO_PUSH_SECRET")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Both the key and the secret must be non-empty, or no registration happens.
        if (!oppoPushAppKey.isNullOrEmpty() && !oppoPushAppSecurity.isNullOrEmpty()) {
            QtLog.logError("oppoPushAppKey:$oppoPushAppKey")
            OppoRegister.register(context, oppoPushAppKey, oppoPushAppSecurity)
        }
    }

    /**
     * The body is empty, so Huawei devices get no registration from this class.
     */
    private fun registerHuawei(context: Context) {
        // 华为设备不在此处注册
    }

    /**
     * 注册 MiPush
     *
     * @param context
     */
    private fun registerMiPush(context: Context) {
        QtLog.logWarn("MiPushClient.registerPush")
        var miAppId: String? = null
        var miAppKey: String? = null
        try {
            miAppId = ManifestMetaUtils.getMetaData(context, "MIPUSH_APPID")
            miAppKey = ManifestMetaUtils.getMetaData(context, "MIPUSH_APPKEY")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (!miAppId.isNullOrEmpty() && !miAppKey.isNullOrEmpty()) {
            // Leading '0' characters are stripped: "00123" gives index 2 and becomes "123".
            var index = -1
            var count = miAppId.length
            for (i in 0 until count) {
                if (miAppId[i] != '0') {
                    index = i
                    break
                }
            }
            miAppId = miAppId.substring(index)
            index = -1
            count = miAppKey.length
            for (i in 0 until count) {
                if (miAppKey[i] != '0') {
                    index = i
                    break
                }
            }
            miAppKey = miAppKey.substring(index)
            QtLog.logWarn("register xiaomi push AppId:$miAppId, appKey: $miAppKey")
            MiPushRegistar.register(context, miAppId, miAppKey)
            QtLog.logWarn("clientId:" + MiPushClient.getRegId(context))
        }
    }


    /**
     * 检查魅族
     */
    private fun isMeizu(context: Context): Boolean {
        return MzSystemUtils.isBrandMeizu(context)
    }

    private fun registerMeizu(context: Context) {
        //从 sp 中获取 pushId 等信息
        val meizuPushId = remoteSp.getString("meizu_pushId", null)
        if (!meizuPushId.isNullOrEmpty()) {
            QtLog.logError("Meizu push ID:$meizuPushId")
        }
        var meizuPushAppId: String? = null
        var meizuPushAppKey: String? = null
        try {
            meizuPushAppId = ManifestMetaUtils.getMetaData(context, "MEIZU_APP_ID")
            meizuPushAppKey = ManifestMetaUtils.getMetaData(context, "MEIZU_APP_KEY")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            QtLog.logError("获取 appid 失败 ${e.localizedMessage}")
        }

        if (!meizuPushAppId.isNullOrEmpty() && !meizuPushAppKey.isNullOrEmpty()) {
            // Only the app id has its leading zeros stripped, and the key is passed on unchanged.
            var index = -1
            val count = meizuPushAppId.length
            for (i in 0 until count) {
                if (meizuPushAppId[i] != '0') {
                    index = i
                    break
                }
            }
            meizuPushAppId = meizuPushAppId.substring(index)
            QtLog.logError("meizuPushAppId:$meizuPushAppId,meizuPushAppKey:$meizuPushAppKey")
            MeizuRegister.register(context, meizuPushAppId, meizuPushAppKey)
        }
    }

    companion object Marker {
        /**
         * Being in the companion object, this counter is shared by all instances for the life of
         * the process.
         */
        private var badgeCount = 0
    }
}
