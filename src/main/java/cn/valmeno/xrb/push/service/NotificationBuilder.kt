/*
 * Builds the notification shown for a Umeng push message from its ticker, title and text, with
 * high priority, auto-cancel on tap and a shown timestamp. On Android O and later it first
 * registers a high-importance channel under a fixed id and passes that id to the builder. Earlier
 * versions use the builder without a channel. A large icon is added only on devices that
 * BrandChecker reports as not Huawei, Vivo or OnePlus.
 */
package cn.valmeno.xrb.push.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import cn.valmeno.xrb.push.service.helper.BrandChecker
import com.umeng.message.entity.UMessage

object NotificationBuilder {
    fun buildNotification(context: Context, msg: UMessage): Notification {
        val channelId = "board_action_msg"
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every call, and Android treats creating a channel whose id already
            // exists as an update rather than a second channel.
            val channel = NotificationChannel(
                channelId,
                "消息通知",
                NotificationManager.IMPORTANCE_HIGH
            )
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                channel
            )
            NotificationCompat.Builder(context, channelId)
        } else {
            NotificationCompat.Builder(context)
        }
        builder.setSmallIcon(R.drawable.icon_notification_top)
        // Huawei, Vivo and OnePlus devices get only the small icon, while every other brand also
        // gets the decoded large icon.
        if (!(BrandChecker.isHuawei() || BrandChecker.isVivo() || BrandChecker.isOnePlus())) {
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.icon_notification
                )
            )
        }
        builder
            .setTicker(msg.ticker)
            .setContentTitle(msg.title)
            .setContentText(msg.text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setShowWhen(true)
        return builder.build()
    }
}
