/*
 * Talks to WeChat through its open SDK and reads the last signed-in account from local login
 * records. The application context stored by init(Context) serves both for creating the WeChat API
 * and for loading share icons. The API object is created and registered lazily on first use and
 * dropped by unregisterApp. Every share builds a web page message, adds title, text and an
 * optional thumbnail, and sends it to the chosen scene.
 */
package cn.valmeno.xrb.login.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.login.sdk.LoginService;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.service.model.local.LoginRecordDao;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import im.valmeno.dbmanager.ex.DbException;

/**
 * WeChat through its open SDK, registered with AppConfig.weChatAppId; the last account from the
 * login records.
 */
@Route(path = "/login_service/login")
public class LoginServiceImpl implements LoginService {
    /**
     * Set by init(Context), which must run before any WeChat call, because wxApi() and send() both
     * use it.
     */
    private Context context;
    private IWXAPI wxApi;

    @Override
    public void init(Token token) {
    }

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized with unregisterApp so that concurrent callers share one instance; registerApp
     * runs once for each new instance.
     */
    private synchronized IWXAPI wxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, AppConfig.weChatAppId, true);
            wxApi.registerApp(AppConfig.weChatAppId);
        }
        return wxApi;
    }

    @Override
    public boolean isWXAppInstalled() {
        return wxApi().isWXAppInstalled();
    }

    @Override
    public void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is built from the current time and comes back with WeChat's answer in
        // WeChatEvent.
        req.state = "login_" + System.currentTimeMillis();
        wxApi().sendReq(req);
    }

    /**
     * After this the next WeChat call builds and registers a fresh API object.
     */
    @Override
    public synchronized void unregisterApp() {
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
    }

    @Override
    public void shareWebpageToTimeline(String title, String description, String url, int iconRes) {
        shareWebpage(title, description, url, iconRes, SendMessageToWX.Req.WXSceneTimeline);
    }

    @Override
    public void shareWebpageToSession(String title, String description, String url, int iconRes) {
        shareWebpage(title, description, url, iconRes, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * The app has no WeChat mini program id configured, so the board goes to a chat as the web
     * page card WeChat shows where a mini program can't open.
     */
    @Override
    public void shareMiniProgram(String title, String description, String url, String boardId, int iconRes) {
        shareWebpage(title, description, url, iconRes, SendMessageToWX.Req.WXSceneSession);
    }

    private void shareWebpage(String title, String description, String url, int iconRes, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        send(new WXMediaMessage(webpage), title, description, iconRes, scene);
    }

    private void send(WXMediaMessage message, String title, String description, int iconRes, int scene) {
        message.title = title;
        message.description = description;
        // If the resource cannot be decoded, decodeResource gives null and the message goes out
        // without a thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
        if (icon != null) {
            message.setThumbImage(icon);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string only needs to differ from one request to the next, so the current
        // time is used.
        req.transaction = "share_" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        wxApi().sendReq(req);
    }

    @Override
    public String getLastLoginAccountId() {
        try {
            // A DbException is logged and treated the same as having no record, so callers only
            // have to handle null.
            LoginRecord record = new LoginRecordDao(ServiceRouter.getService(DBService.class).getDbManager()).findLastLoginRecord();
            return record == null ? null : record.getAccountId();
        } catch (DbException e) {
            QtLog.logError("last login record not read: " + e);
            return null;
        }
    }
}
