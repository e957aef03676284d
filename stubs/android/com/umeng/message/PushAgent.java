// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry in the version the
// app calls). No push server reaches this machine: registration hands back a device token made and
// kept on this machine, and a message reaches the app's handlers only when something on this machine
// hands one to deliverMessage (a test does). Settings the stand-in has no use for are accepted.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.UUID;

public class PushAgent {
    // Umeng common 9.x looks this field up to tell a push SDK it supports (6.2.0 on) from an older one
    private static boolean isZyb;
    private static PushAgent instance;
    private static String appKey;
    private static String messageSecret;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private BroadcastReceiver clickReceiver;
    private volatile String deviceToken;
    int displayNotificationNumber;
    String notificationChannelName = "Push";

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public static void setup(Context context, String appKey, String messageSecret) {
        PushAgent.appKey = appKey;
        PushAgent.messageSecret = messageSecret;
    }

    static String clickAction(Context context) {
        return context.getPackageName() + ".umeng.NOTIFICATION_CLICK";
    }

    public void setPullUpEnable(boolean enable) {
    }

    public void setPushCheck(boolean check) {
    }

    public void setNotificationOnForeground(boolean show) {
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setNotificationChannelName(String name) {
        notificationChannelName = name;
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayLights(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    /** Fails without the app key and message secret given to setup; else hands back this install's device token. */
    public void register(UPushRegisterCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(messageSecret)) {
            callback.onFailure("-1", "appkey or message secret missing");
            return;
        }
        synchronized (this) {
            if (clickReceiver == null) {
                clickReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onNotificationClick(context, intent);
                    }
                };
                IntentFilter filter = new IntentFilter(clickAction(context));
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(clickReceiver, filter);
                }
            }
            SharedPreferences prefs = context.getSharedPreferences("umeng_push_device", Context.MODE_PRIVATE);
            deviceToken = prefs.getString("device_token", null);
            if (deviceToken == null) {
                deviceToken = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44);
                prefs.edit().putString("device_token", deviceToken).apply();
            }
        }
        callback.onSuccess(deviceToken);
    }

    /** Stand-in entry: hands a message sent to this device to the handlers; dropped before registration. */
    public void deliverMessage(UMessage msg) {
        if (deviceToken == null) {
            Log.w("PushAgent", "not registered, message dropped: " + msg);
            return;
        }
        if ("custom".equals(msg.display_type)) {
            messageHandler.dealWithCustomMessage(context, msg);
        } else {
            messageHandler.dealWithNotificationMessage(context, msg);
        }
    }

    private void onNotificationClick(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        LinkedList<MessageNotificationQueue.Entry> queue = MessageNotificationQueue.getInstance().getQueue();
        synchronized (queue) {
            queue.removeIf(entry -> entry.id == id);
        }
        try {
            notificationClickHandler.handleMessage(context, new UMessage(new JSONObject(intent.getStringExtra("body"))));
        } catch (JSONException e) {
            Log.w("PushAgent", "bad message", e);
        }
    }
}
