/*
 * Process-wide singleton that connects the Umeng push agent to the app and reports the device
 * token to the backend. preInit creates notification channels, and on Huawei it enables HMS
 * messaging in place of Umeng. initUmengPush, which is skipped on Huawei, initializes the SDK,
 * sets how notifications are displayed, builds them through NotificationBuilder, opens the app on
 * a click and registers for a device token. The device token is stored in remote shared
 * preferences and uploaded only once the user token set at login is also present, so whichever of
 * the two arrives last triggers the upload.
 */
package cn.valmeno.xrb.push.service

import android.annotation.SuppressLint
import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Log
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.push.service.api.NoticeTokenApi
import cn.valmeno.xrb.push.service.helper.BrandChecker
import cn.valmeno.xrb.push.service.helper.NotificationChannelHelper
import cn.valmeno.xrb.push.service.helper.PushRegisterHelper
import cn.valmeno.xrb.push.service.huawei.QtHmsMessageService
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushRegisterCallback
import com.umeng.message.entity.UMessage
import im.valmeno.xrb.http.user.UserNoticeTokenQ
import retrofit2.HttpException
import java.io.IOException

class UmengManager private constructor(val context: Context) {

    /**
     * Holds the account id set by the login handler; uploadToken does nothing while it is null or
     * empty, and it is passed to ServiceRouter when the API is created.
     */
    var token: String? = null

    /**
     * Opened on first use; the register callback writes "push_token" here and uploadSavedToken
     * reads it back.
     */
    private val remoteSharedPrefs: SharedPreferences by lazy {
        RemoteSPUtils.getSharedPreferences(context, "device_push_token", 0)
    }

    private val noticeTokenApi: NoticeTokenApi by lazy {
        ServiceRouter.getService(token, HttpService::class.java)
            .create(NoticeTokenApi::class.java)
    }

    private val pushRegisterHelper: PushRegisterHelper by lazy {
        PushRegisterHelper()
    }


    fun initUmengPush() {
        // Returns before any Umeng setup, because on Huawei preInit has already enabled
        // QtHmsMessageService.
        if (BrandChecker.isHuawei()) {
            QtLog.logError("PushHelper initUmengPush，Rom is huawei")
            return
        }
        QtLog.logError("PushHelper initUmengPush，Progress：${ProcessUtils.getCurProcessName(context)}")
        PushSdk.initSdk(context)
        PushAgent.getInstance(context).setPullUpEnable(false)
        PushAgent.getInstance(context).apply {
            setPushCheck(true)
            // 是否在前台也显示通知
            setNotificationOnForeground(false)
            // 指定资源包名
            setResourcePackageName("cn.valmeno.xrb.push.service")
            setNotificationChannelName("消息通知")
            setNotificationPlaySound(1)
            setNotificationPlayLights(1)
            setNotificationPlayVibrate(1)
            setDisplayNotificationNumber(9)
            this.messageHandler = object : UmengMessageHandler() {

                override fun dealWithCustomMessage(context: Context, msg: UMessage) {
                    QtLog.logError("自定义消息的回调方法,msg:${msg.custom}")
                }

                override fun dealWithNotificationMessage(context: Context, msg: UMessage) {
                    QtLog.logError("通知的回调方法 ${hashCode()},msg:${msg.title}")
                    super.dealWithNotificationMessage(context, msg)
                }

                override fun getNotification(context: Context, msg: UMessage): Notification {
                    // The icon badge is added only when ActivityStack has no current activity.
                    if (AppContext.app.isAppInBackground()) {
                        pushRegisterHelper.addIconBadge(context)
                    }
                    QtLog.logError("自定义通知栏样式的回调方法,msg:$msg")
                    QtLog.logError("推送消息1 ${msg.custom}")
                    if (BrandChecker.isXiaomi()) {
                        QtLog.logError("小米手机，需要重新构建通知")
                    }
                    // Every message, Xiaomi included, is built by NotificationBuilder; the Xiaomi
                    // branch above only logs.
                    val builder = NotificationBuilder.buildNotification(context, msg)
                    return builder
                }
            }

            notificationClickHandler = object : UmengNotificationClickHandler() {
                override fun dealWithCustomAction(context: Context, msg: UMessage) {
                    super.dealWithCustomAction(context, msg)
                    val customMsg = msg.custom
                    QtLog.logError("推送消息 $customMsg")
                    val appConfig: AppConfig = AppConfig.getInstance(context)

                    val scheme: String = appConfig.baseUrl

                    val uri: Uri = Uri.parse("${scheme}main")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.putExtra("msg", customMsg)
                    // The callback context is not guaranteed to be an Activity, and starting an
                    // activity from a non-activity context requires NEW_TASK.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    // Once the app has been opened, the remaining notifications are cleared.
                    unregisterPush()
                }
            }

            register(object : UPushRegisterCallback {
                override fun onSuccess(deviceToken: String) {
                    // The token is persisted before the upload, so if no user is logged in yet,
                    // uploadSavedToken can send it after login.
                    remoteSharedPrefs.edit().putString("push_token", deviceToken)
                        .apply()
                    QtLog.logWarn("umeng push register success,deviceToken:$deviceToken")
                    uploadToken(deviceToken)
                }

                override fun onFailure(s: String, s1: String) {
                    QtLog.logWarn("umeng push register failed: $s $s1")
                }

            })
        }

        pushRegisterHelper.registerByManufacturer(context)
    }

    fun preInit() {
        // Notification channels exist only from Android O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannel(context)
        }
        if(BrandChecker.isHuawei()) {
            Log.e("xxx", "PushHelper preInit，Rom is huawei")
            QtHmsMessageService.instance.setPushEnabled(true)
            return
        }
        PushSdk.preInitSdk(context)
    }

    fun uploadSavedToken() {
        // The value is null if registration has never succeeded, and in that case uploadToken
        // returns without sending.
        val token = remoteSharedPrefs.getString("push_token", null)
        uploadToken(token)
    }

    private fun uploadToken(deviceToken: String?) {
        val localUserToken = token
        // Both tokens are required; for example, a device token with no login sends nothing until
        // the login handler calls uploadSavedToken.
        if (deviceToken.isNullOrEmpty() || localUserToken.isNullOrEmpty()) {
            return
        }
        // On Huawei the login handler reports tokens through HuaweiPushManager.uploadCachedToken
        // instead.
        if(BrandChecker.isHuawei()) {
            return
        }
        // The synchronous execute runs on a ThreadHelper thread; only HTTP and I/O failures are
        // caught, and the response body is only logged.
        ThreadHelper.execute {
            try {
                val call = ServiceRouter.getService(token, HttpService::class.java)
                    .create(NoticeTokenApi::class.java)
                    .fetchNoticeToken(
                        UserNoticeTokenQ("android", deviceToken)
                    )
                val res = call.execute().body()
                QtLog.logWarn("token update $res")
            } catch (e: HttpException) {
                QtLog.logWarn("token update fail," + e.localizedMessage)
            } catch (e: IOException) {
                QtLog.logWarn("token update fail," + e.localizedMessage)
            }
        }
    }

    fun unregisterPush() {
        pushRegisterHelper.clearNotifications(context)
    }

    companion object factory {
        /**
         * A static field keeps the first caller's Context for the lifetime of the process.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: UmengManager? = null

        /**
         * Double-checked locking: the volatile fast path skips the lock once the instance exists,
         * and the recheck inside the lock ensures only one instance is created. The context passed
         * by any later caller is ignored.
         */
        fun getInstance(context: Context): UmengManager {
            instance?.let {
                return it
            }
            synchronized(this) {
                var newInstance = instance
                if (newInstance == null) {
                    newInstance = UmengManager(context)
                    instance = newInstance
                }
                return newInstance
            }
        }
    }
}

/**
 * The app is in the background while none of its activities is current: ActivityLifecycleTracker
 * sets the current activity on resume and clears it on stop.
 */
private fun Application.isAppInBackground(): Boolean = ActivityStack.getInstance().currentActivity == null
