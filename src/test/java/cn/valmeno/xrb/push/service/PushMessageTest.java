package cn.valmeno.xrb.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import cn.valmeno.xrb.base.sdk.event.PrivacyAgreedEvent;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Push at the app's start: PushConfiguration's lifecycle sets Umeng push up once the privacy
 * agreement is accepted, after which a push message reaches the app's handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aPushNotificationIsShownByTheAppAndATapOpensTheMainPageWithItsPayload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceRouter.getService(EventBusService.class).post(new PrivacyAgreedEvent());
        Context push = UmengManager.factory.getInstance(app).getContext();
        // registered once the app's register callback has saved the device token
        for (int i = 0; i < 200 && push.getSharedPreferences("device_push_token", 0).getString("push_token", null) == null; i++) {
            Thread.sleep(50);
        }
        PushAgent agent = PushAgent.getInstance(push);

        UMessage message = new UMessage(new JSONObject()
                .put("msg_id", "m1")
                .put("display_type", "notification")
                .put("body", new JSONObject()
                        .put("title", "卡片到期")
                        .put("text", "设计评审")
                        .put("after_open", "go_custom")
                        .put("custom", "{\"noticeId\":\"n1\"}")));
        agent.deliverMessage(message);

        NotificationManager manager = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("board_action_msg", notification.getChannelId());
        assertEquals("卡片到期", notification.extras.getString(NotificationCompat.EXTRA_TITLE));

        agent.getNotificationClickHandler().handleMessage(app, message);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("main"));
        assertEquals("{\"noticeId\":\"n1\"}", opened.getStringExtra("msg"));
    }
}
