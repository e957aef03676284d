/*
 * Broadcast receiver that, for any intent delivered to it, creates a WeChat Open SDK API object
 * for the receiving context and registers the app id from AppConfig with it; the intent itself is
 * never read.
 */
package cn.valmeno.xrb.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valmeno.xrb.base.service.configs.AppConfig;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
        api.registerApp(AppConfig.weChatAppId);
    }
}
