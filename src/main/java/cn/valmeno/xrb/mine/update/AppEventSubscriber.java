/*
 * Reacts to three bus events: an app resume starts a throttled version check, an unloaded page
 * query logs the user out to the login route, and a VersionUpdateEvent shows an update dialog. The
 * update path crosses threads: the sticky event arrives on the main thread, a Timer waits two
 * seconds on its own thread, and control then returns to the main thread to find the current
 * activity and show the dialog. The timer field is shared by scheduling and the timer task, so
 * only the most recently scheduled check stays alive.
 */
package cn.valmeno.xrb.mine.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.valmeno.xrb.base.sdk.entity.ActivityHolder;
import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.event.VersionUpdateEvent;
import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.lifecycle.ActivityStack;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.KVService;
import cn.valmeno.xrb.base.service.thread.ThreadHelper;
import cn.valmeno.xrb.base.service.utils.ProcessUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppEventSubscriber {

    Timer timer;

    /**
     * 应用恢复时检测版本更新
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAppResume(ActivityHolder activityHolder) {
        // Runs on a background thread; VersionChecker itself skips checks made within ten minutes
        // of the last one, so frequent resumes do not repeat the request.
        QtLog.logWarn("appLication resume start check version");
        VersionChecker.getInstance(activityHolder.getActivity().getApplicationContext()).checkVersionIfDue();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(PageQuery pageQuery) {

        // Only a query that is not yet loaded, arriving in the main process, leads to a logout.
        if (pageQuery.getLoaded()) {
            return;
        }
        if (!ProcessUtils.INSTANCE.isMainProcess(AppContext.app)) {
            return;
        }
        // Every activity is finished before navigating, and the route gets NEW_TASK plus CLEAR_TOP
        // so the login screen opens on a fresh task; the query's page count travels as errorCode.
        ActivityStack.getInstance().finishAllActivities();
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", pageQuery.getPages());
        ARouter.getInstance().build("/login/index")
                .withInt("errorCode", pageQuery.getPages())
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation();
    }

    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void versionUpdate(VersionUpdateEvent event) {

        // The sticky event is removed first so it is not delivered again to subscribers registered
        // later, which would open a second dialog.
        ServiceRouter.getService(EventBusService.class).getEventBus().removeStickyEvent(event);
        /**
         * 开启计时器，2秒后检测当前是否有Activity，如果有则展示更新弹窗
         * 执行结束后，取消定时器
         */
        scheduleVersionCheck();

    }

    protected void scheduleVersionCheck() {
        // A pending timer is cancelled before a new one is made, so several events within two
        // seconds produce a single dialog.
        Timer timerTmp = timer;
        if (timerTmp != null) {
            timerTmp.cancel();
        }
        // 延迟两秒执行一次
        long DELAY = 2000;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                ThreadHelper.runOnMainThread(() -> {
                    final Activity activity = ActivityStack.getInstance().getCurrentActivity();
                    // If no live activity exists when the two seconds pass, nothing is shown,
                    // while the stored version info stays for a later event.
                    if (activity != null && !activity.isDestroyed()) {
                        showUpdateDialog(activity);
                    }
                    Timer timerTmp = timer;
                    if (timerTmp != null) {
                        timerTmp.cancel();
                        timer = null;
                    }
                });
            }
        }, DELAY);
    }

    private void showUpdateDialog(Context context) {

        if (context == null) {
            return;
        }

        KVService service = ServiceRouter.getService(KVService.class);
        TwoBtnConfirmPopupView twoBtnConfirmPopupView = new TwoBtnConfirmPopupView(context);
        // Title, text and version name come from what VersionChecker stored, with built-in
        // defaults when a key is missing.
        String content = service.get("version_content", "快去更新吧!");
        twoBtnConfirmPopupView.setTitle(service.get("version_title", "有新版本更新啦"));
        twoBtnConfirmPopupView.setContent(content);
        twoBtnConfirmPopupView.setCancelText("暂不更新");
        twoBtnConfirmPopupView.setConfirmText("立即更新");
        twoBtnConfirmPopupView.setConfirmListener(() -> {

            // For a stored version_name of 2.3.0 the file is named 看板2.3.0.apk; without one, the
            // installed versionName is used. The Key_Name and Key_Down_Url extras are what
            // DownloadService reads in onStartCommand.
            String name = String.format("看板%s.apk", service.get("version_name", AppConfig.getInstance(context).versionName));
            Intent downloadIntent = new Intent(context, DownloadService.class);
            downloadIntent.setAction("com.banli.action.update");
            downloadIntent.putExtra("Key_Name", name);
            downloadIntent.putExtra("Key_Down_Url", service.get("version_url", null));
            context.startService(downloadIntent);
        });
        // Declining stores mustUpdate as false, and VersionChecker posts the update event only
        // while that key reads true, so later checks stop opening this dialog by themselves.
        twoBtnConfirmPopupView.setCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                //取消更新时，保存更新标识为非强制更新，可消除应用强制更新效果
                ServiceRouter.getService(KVService.class).put("mustUpdate", Boolean.toString(false));
            }
        });
        new XPopup.Builder(context).asCustom(twoBtnConfirmPopupView);
        twoBtnConfirmPopupView.show();
    }
}
