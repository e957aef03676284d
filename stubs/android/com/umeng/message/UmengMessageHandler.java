// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry in the version the
// app calls): what an arriving push does. A notification message is shown through NotificationManager;
// a tap on it is broadcast back to PushAgent, which hands it to the click handler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class UmengMessageHandler {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        int id = NEXT_ID.incrementAndGet();
        if (notification.contentIntent == null) {
            Intent click = new Intent(PushAgent.clickAction(context)).setPackage(context.getPackageName())
                    .putExtra("id", id).putExtra("body", msg.getRaw().toString());
            notification.contentIntent = PendingIntent.getBroadcast(context, id, click,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        LinkedList<MessageNotificationQueue.Entry> queue = MessageNotificationQueue.getInstance().getQueue();
        synchronized (queue) {
            queue.add(new MessageNotificationQueue.Entry(id, msg));
            int max = PushAgent.getInstance(context).displayNotificationNumber;
            while (max > 0 && queue.size() > max) {
                manager.cancel(queue.removeFirst().id);
            }
        }
    }

    public Notification getNotification(Context context, UMessage msg) {
        String channelId = "umeng_push";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, PushAgent.getInstance(context).notificationChannelName,
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setTicker(msg.ticker)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .build();
    }
}
