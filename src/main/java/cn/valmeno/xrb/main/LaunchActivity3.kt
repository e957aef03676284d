/*
 * Launch screen that decides where the app opens: a cached login goes straight to the main screen,
 * and otherwise privacy-consent and phone-permission prompts lead to the guide page or one of two
 * login pages. onCreate first drops a repeated launcher start when the task already holds other
 * activities, then hands control to tryLogin, which picks the branch. Every navigation goes
 * through ARouter and finishes this activity only in onArrival, so the screen stays open if a
 * route never arrives. Within this class, initServices runs only from the privacy-consent confirm
 * listeners.
 */
package cn.valmeno.xrb.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import cn.valmeno.xrb.base.sdk.UpdateInitializeService
import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.LanderService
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
import com.cisdi.banli.R
import com.lxj.xpopup.XPopup
import com.yanzhenjie.permission.AndPermission

class LaunchActivity3 : AppCompatActivity() {

    /**
     * Initialises the five module services with the application context, in the order shown; the
     * callers then route to the guide page.
     */
    private fun initServices() {
        //注册登陆服务
        ServiceRouter.getService(LoginInitializeService::class.java).excInitialize(application)
        //注册看板服务
        ServiceRouter.getService(KanbanInitializeService::class.java).excInitialize(application)
        //注册通知服务
        ServiceRouter.getService(NoticeInitializeService::class.java).excInitialize(application)
        //注册用户服务
        ServiceRouter.getService(UserInitializeService::class.java).excInitialize(application)
        //注册版本升级服务
        ServiceRouter.getService(UpdateInitializeService::class.java).excInitialize(application)
    }

    /**
     * Runtime request for READ_PHONE_STATE; both outcomes end in jumpToLogin, with grant choosing
     * the one-key login route and denial the general login route.
     */
    private fun requestPhonePermission() {
        //请求手机/电话权限
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_PHONE_STATE)
                .onGranted { handlePermissionGranted() }
                .onDenied { handlePermissionDenied() }
                .start()
    }

    private fun navigateToGuide() {
        // Route to the guide page, finishing this activity once the route arrives.
        ARouter.getInstance().build("/login/guide/index")
                .navigation(this@LaunchActivity3, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        finish()
                    }
                })
    }

    private fun navigateToMain() {
        val compat =
            ActivityOptionsCompat.makeCustomAnimation(
                this@LaunchActivity3,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        // An optional deep-link query parameter is forwarded under the key "boardId", so a launch
        // URI ending in ?kanbanId=42 opens the main screen with boardId "42"; a missing or empty
        // value adds no extra.
        val kanbanId = this.intent.data?.getQueryParameter("kanbanId")
        val builder = ARouter.getInstance().build("/app/main/index")
        if (!kanbanId.isNullOrEmpty()) {
            builder.withString("boardId", kanbanId)
        }
        builder
                .withOptionsCompat(
                        compat
                )
                .navigation(this@LaunchActivity3, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        finish()
                    }
                })
    }

    private fun handlePermissionDenied() {
        QtLog.logError("OneKeyLoginActivity，onPermissionDenied")

        jumpToLogin(false)
    }

    private fun handlePermissionGranted() {
        QtLog.logError("OneKeyLoginActivity，requiresPermission")

        jumpToLogin(true)
    }

    /**
     * Chooses the first screen: a cached login info object leads to the main screen, and its
     * absence leads to the consent or permission prompts.
     */
    private fun tryLogin() {
        //使用登录缓存信息判定是否登录
        val info = try {
            ServiceRouter.getService(LanderService::class.java).lander
        } catch (throwable: Throwable) {
            null
        }

        info?.let {
            // 发送登陆成功事件
            val params = AccountParams(it.tag, true)
            // The login-success event is posted before navigation starts.
            ServiceRouter.getService(EventBusService::class.java).post(params)
            QtLog.logWarn("发送登录成功事件：${it.tag}")
            navigateToMain()
        } ?: run {
            QtLog.logWarn("tryLogin：no login info ")
            // When this check is true the privacy dialog path runs; otherwise the app goes
            // straight to the phone-permission check.
            if (RemoteSPUtils.isNotShowPermissionDialog(this)) {
                val permissionDialog = PermissionDialog()
                // A true result from checkAndShow jumps to the guide immediately, yet the
                // listeners below are still attached to the dialog.
                if (permissionDialog.checkAndShow(this@LaunchActivity3)) {
                    navigateToGuide()
                }
                // Agreeing in the first dialog initialises the services and then opens the guide.
                permissionDialog.setConfirmListener { initServices(); navigateToGuide() }
                permissionDialog.setCancelListener {
                    // Declining opens a second confirmation; agreeing there records consent
                    // through markAgreed before the same init-and-guide steps, while declining
                    // runs an empty listener and leaves the user on this screen.
                    TwoBtnConfirmPopupView(this@LaunchActivity3)
                            .apply {
                                setTitle("隐私政策确认")
                                setContent("若您不同意隐私政策，我们将无法为您提供服务")
                                setCancelText("不同意并退出")
                                setConfirmText("同意并继续")
                                setConfirmListener { PermissionDialog.markAgreed(application);initServices();navigateToGuide() }
                                setCancelListener { }
                            }
                            .let {
                                XPopup.Builder(this@LaunchActivity3).asCustom(it)
                            }.show()
                }
            } else {
                // With the permission already held no prompt is shown and one-key login opens
                // directly.
                if (AndPermission.hasPermissions(this@LaunchActivity3, Manifest.permission.READ_PHONE_STATE)) {
                    //已授权，判断跳转
                    jumpToLogin(true)
                } else {
                    //未授权，提示弹窗
                    TwoBtnConfirmPopupView(this@LaunchActivity3)
                            .apply {
                                setTitle(getString(R.string.permission_title))
                                setContent("需获取手机/电话权限，用于进行免验证码快速登录")
                                setCancelText("不授权")
                                setConfirmText("授权")
                                setConfirmListener { requestPhonePermission() }
                                // Refusing the explanation dialog skips the system request and
                                // opens the general login page.
                                setCancelListener { jumpToLogin(false) }
                            }
                            .let { XPopup.Builder(this).asCustom(it) }.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // isTaskRoot is false when other activities sit below this one in the task, for example
        // when the app is already running and its icon is tapped again.
        val launch = !isTaskRoot
        //判断是否是App Launch Activity
        if (launch) {
            intent?.let { tempIntent ->
                val intentAction = tempIntent.action
                // Only a MAIN action with the LAUNCHER category counts as a repeat launch;
                // finishing and returning here skips tryLogin and shows the screen underneath,
                // while any other intent still goes through the normal flow.
                if (tempIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intentAction) {
                    //结束当前的Activity，显示之前的界面
                    finish()
                    return
                }
            }
        }

        tryLogin()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Maps the permission flag to a route, true to "/login_ui/onekeylogin" and false to
     * "/login/index", opens it with a fade transition, and finishes this activity on arrival.
     */
    private fun jumpToLogin(hasHandPhonePermission: Boolean) {
        val compat = ActivityOptionsCompat.makeCustomAnimation(
            this@LaunchActivity3,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        // 跳转免密页或者通用登录页面
        val routerPath =
            if (hasHandPhonePermission)
                "/login_ui/onekeylogin"
            else
                "/login/index"

        QtLog.logError("OneKeyLoginActivity，jump2Login routerPath:$routerPath")
        ARouter
                .getInstance()
                .build(
                        routerPath
                ).withOptionsCompat(compat)
                .navigation(this@LaunchActivity3, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        finish()
                    }
                })
    }
}
