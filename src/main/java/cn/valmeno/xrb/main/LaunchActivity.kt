/*
 * Entry screen that, on a first login, asks for privacy consent before starting the module
 * services and moving on to /launch/index. Cancelling the PermissionDialog opens a second prompt,
 * which either accepts (posting PrivacyAgreedEvent, recording consent and starting services) or
 * closes every activity. On later launches the screen posts PrivacyAgreedEvent and moves on with
 * no dialog. Every successful path ends in navigateToLaunchIndex.
 */
package cn.valmeno.xrb.main

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cn.valmeno.xrb.base.sdk.UpdateInitializeService
import cn.valmeno.xrb.base.sdk.event.PrivacyAgreedEvent
import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.board.sdk.KanbanInitializeService
import cn.valmeno.xrb.login.sdk.LoginInitializeService
import cn.valmeno.xrb.login.ui.PermissionDialog
import cn.valmeno.xrb.notification.sdk.NoticeInitializeService
import cn.valmeno.xrb.user.sdk.UserInitializeService

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

import com.alibaba.android.arouter.launcher.ARouter

/**
 * 启动页：首次启动时确认隐私政策，之后跳转到 /launch/index
 */
class LaunchActivity : AppCompatActivity() {

    /**
     * Calls excInitialize with the Application on the login, board, notice, user and update
     * services, in that order. It is called from the consent listeners, so on a first login these
     * modules start only after the user agrees.
     */
    private fun initServices() {
        ServiceRouter.getService(LoginInitializeService::class.java).excInitialize(application)
        ServiceRouter.getService(KanbanInitializeService::class.java).excInitialize(application)
        ServiceRouter.getService(NoticeInitializeService::class.java).excInitialize(application)
        ServiceRouter.getService(UserInitializeService::class.java).excInitialize(application)
        ServiceRouter.getService(UpdateInitializeService::class.java).excInitialize(application)
    }

    private fun navigateToLaunchIndex() {
        ARouter.getInstance().build("/launch/index").navigation(this, object : NavCallback() {
            override fun onArrival(postcard: Postcard) {
                // Finishing only after arrival keeps this screen visible until the target appears,
                // then removes it from the back stack.
                finish()
            }
        })
    }

    private fun checkLogin() {
        QtLog.logWarn("tryLogin：no login info ")
        if (RemoteSPUtils.isFirstLogin(this)) {

            val dialog = PermissionDialog()
            // When checkAndShow returns true, navigation starts immediately; the listeners below
            // are still attached afterwards.
            if (dialog.checkAndShow(this)) {
                navigateToLaunchIndex()
            }
            dialog.setConfirmListener(
                com.lxj.xpopup.interfaces.OnConfirmListener {
                    initServices()
                    navigateToLaunchIndex()
                }
            )
            dialog.setCancelListener(com.lxj.xpopup.interfaces.OnCancelListener {
                val popup = TwoBtnConfirmPopupView(this).apply {
                    setTitle("隐私政策确认")
                    setContent("若您不同意隐私政策，我们将无法为您提供服务")
                    setCancelText("不同意并退出")
                    setConfirmText("同意并继续")
                    setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener {
                        // Consent given through the fallback prompt broadcasts PrivacyAgreedEvent
                        // and stores agreement with markAgreed, then starts services and
                        // navigates.
                        ServiceRouter.getService(EventBusService::class.java)
                            .post(PrivacyAgreedEvent())
                        PermissionDialog.markAgreed(application)
                        initServices()
                        navigateToLaunchIndex()
                    })
                    setCancelListener(com.lxj.xpopup.interfaces.OnCancelListener {
                        // Refusing a second time closes every activity on the stack.
                        ActivityStack.getInstance().finishAllActivities();
                    })
                }
                com.lxj.xpopup.XPopup.Builder(this).asCustom(popup)
                popup.show()

            }
            )

        } else {
            // On later launches consent is not asked again; the event is posted before navigating.
            ServiceRouter.getService(EventBusService::class.java)
                .post(PrivacyAgreedEvent())
            navigateToLaunchIndex()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If this is not the task root and was started from the launcher icon (MAIN action with
        // LAUNCHER category), an existing task is already running, so this instance closes instead
        // of running the launch flow again.
        if (!isTaskRoot) {
            //不是根任务且从桌面图标启动时直接关闭
            val intent: Intent? = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        checkLogin()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }
}
