package com.cisdi.banli.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.login.sdk.event.WeChatEvent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat calls the app back with its answer to a request that LoginServiceImpl sent: the
 * auth code of a granted sign-in goes to the app as a {@link WeChatEvent}, which the login
 * screens and the settings' WeChat binding wait for. Shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppConfig.weChatAppId, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            ServiceRouter.getService(EventBusService.class).post(new WeChatEvent(auth.code, auth.state));
        }
    }
}
