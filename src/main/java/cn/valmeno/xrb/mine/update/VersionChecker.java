/*
 * Asks the server for the newest client version for the current channel and, when it beats the
 * installed versionCode, stores its title, content, name, code and URL in KVService and may post a
 * sticky VersionUpdateEvent. A lazily created shared instance keeps the application context and
 * the time of the last check, which checkVersionIfDue uses to allow at most one check per ten
 * minutes. The update dialog reads the stored values later, and the mustUpdate key decides whether
 * the event is posted.
 */
package cn.valmeno.xrb.mine.update;

import android.content.Context;

import cn.valmeno.xrb.base.sdk.event.VersionUpdateEvent;
import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.KVService;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.service.utils.RxUtils;
import cn.valmeno.xrb.mine.api.MineApi;

import im.valmeno.xrb.http.client.ClientVersionR;

public class VersionChecker {
    private final KVService kvService;
    Context context;
    private long lastCheckTime = 0;

    static VersionChecker instance;

    private VersionChecker(Context context) {
        // The application context is kept so the long-lived shared instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        kvService = ServiceRouter.getService(KVService.class);
    }

    public static VersionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new VersionChecker(context);
        }
        return instance;
    }

    /**
     * 间隔10分钟检测版本更新
     */
    public void checkVersionIfDue() {
        // 10 * 60 * 1000 is 600000 ms; since lastCheckTime starts at 0, the first call always
        // checks. The time is recorded before the request, so a failed request still blocks
        // retries for ten minutes.
        if (System.currentTimeMillis() - lastCheckTime > 10 * 60 * 1000) {
            lastCheckTime = System.currentTimeMillis();
            checkVersion(context);
        }
    }

    public void checkVersion(Context context) {
        MineApi mineApi = ServiceRouter.getService(HttpService.class).create(MineApi.class);
        String channel = AppContext.getAppConfig(context).getChannel();

        // The request sends the installed versionCode and the channel, and its result reaches
        // onNext as a ClientVersionR.
        io.reactivex.Flowable request = mineApi.checkVersion(AppConfig.getInstance(context).versionCode,
                channel).compose(RxUtils.applySchedulers())
                .compose(RxUtils.unwrapFlowable());
        request.subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<ClientVersionR>() {
            @Override
            public void onNext(ClientVersionR version) {
                QtLog.logWarn("获取最新版本：" + version.toString());

                if (version.getVersionCode() > AppConfig.getInstance(context).versionCode) {
                    //读取本地更新标识，true-强制更新，false-非强制更新
                    //如果更新标识配置key在本地不存在，则为强制更新
                    String mustUpdate = kvService.get("mustUpdate", "true");
                    //将获取到的最新版本信息存起来，延迟到后面使用
                    kvService.put("has_new_version", "true");
                    kvService.put("version_title", version.getTitle());
                    kvService.put("version_content", version.getContent());
                    kvService.put("version_name", version.getVersionName());
                    kvService.put("version_code", String.valueOf(version.getVersionCode()));
                    kvService.put("version_url", version.getUrl());
                    //强制更新处理，如果是强制更新，弹窗提示用户更新
                    if (Boolean.valueOf(mustUpdate)) {
                        //发送粘性事件，由订阅方弹出更新提示
                        ServiceRouter.getService(EventBusService.class).postSticky(new VersionUpdateEvent());
                    }
                } else {
                    // With no newer version, only the has_new_version flag is cleared; the
                    // version_* values stored earlier stay in place.
                    kvService.put("has_new_version", "false");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged: nothing is stored and no event is posted.
                QtLog.logError("获取最新版本错误：" + e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
