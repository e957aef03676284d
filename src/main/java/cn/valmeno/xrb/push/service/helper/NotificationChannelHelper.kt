/*
 * Creates the app's high-importance notification channel with vibration, lights, badge and public
 * lock-screen visibility, after deleting an older channel id; it may only be called on API 26 or
 * later.
 */
package cn.valmeno.xrb.push.service.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

object NotificationChannelHelper {

    /**
     * 创建通知 channel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun createChannel(context: Context) {
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val importance = NotificationManager.IMPORTANCE_HIGH//通知优先级
        val notificationChannel =
            NotificationChannel("board_action_msg", "消息通知", importance).apply {
                enableVibration(true)//设置该channel的震动开关 不让震动 就将 其设置为 false
                enableLights(true)//设置该channel的灯的开关
                description = "看板操作通知"//channel说明
                setShowBadge(true)//是否需要显示桌面角标
                //设置该channel的锁屏通知方式
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
        // 注销之前申请的通道
        mNotificationManager.deleteNotificationChannel("upush_default")
        // Creating a channel whose id already exists is allowed, but the system keeps any
        // importance or sound settings the user has already changed on it.
        mNotificationManager.createNotificationChannel(notificationChannel)
    }
}
