/*
 * Decides where a launch goes. With a logged-in account it posts AccountParams(tag, true) on the
 * event bus and opens /app/main/index; otherwise it opens the guide on a first login, or the login
 * page. Each route goes through ARouter and finishes this activity when the target arrives, so
 * this activity does not stay in the back stack. Routing is skipped when the activity is started
 * from the launcher icon while not the task root.
 */
package cn.valmeno.xrb.main

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat

import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback

import com.alibaba.android.arouter.launcher.ARouter

/**
 * 按登录状态跳转到主页、引导页或登录页
 */
@Route(path = "/launch/index")
class LaunchActivity2 : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same launcher-icon guard as LaunchActivity: a repeat launch into an existing task just
        // closes.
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
        routeByLoginState()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun routeByLoginState() {
        // runCatching turns a missing LanderService, a null lander, or any thrown error into null,
        // which sends the flow to the guide or login branch.
        val lander =
            kotlin.runCatching { ServiceRouter.getService(LanderService::class.java)!!.lander }
                .getOrNull()
        if (lander != null) {
            ServiceRouter.getService(EventBusService::class.java).post(
                AccountParams(
                    lander.tag,
                    true
                )
            )
            QtLog.logWarn("发送登录成功事件：${lander.tag}")
            navigateToMain()
        } else {
            QtLog.logWarn("tryLogin：no login info ")
            if (RemoteSPUtils.isFirstLogin(this)) {
                navigateToGuide()
            } else {
                //登录
                navigateToLogin(true)
            }
        }

    }

    private fun navigateToMain() {
        // The main screen opens with a fade-in and fade-out transition.
        val options = ActivityOptionsCompat.makeCustomAnimation(
            this,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        ) //定义动画
        val data = intent.data
        // A launch URI such as ...?kanbanId=42 passes "42" on as the boardId extra; a missing or
        // empty parameter adds no extra.
        var boardId = data?.getQueryParameter("kanbanId")
        val postcard = ARouter.getInstance().build("/app/main/index")
        if (!boardId.isNullOrEmpty()) {
            postcard.withString("boardId", boardId)
        }
        postcard.withOptionsCompat(options)
            .navigation(this, object : NavCallback() {
                override fun onArrival(postcard: Postcard) {
                    // Finishing after arrival leaves the main screen in place of this router
                    // activity.
                    finish()
                }
            })
    }

    private fun navigateToGuide() {
        ARouter.getInstance().build("/login/guide/index")
            .navigation(this, object : NavCallback() {
                override fun onArrival(postcard: Postcard) {
                    finish()
                }
            })
    }

    /**
     * 跳转到登陆
     */
    private fun navigateToLogin(showLoginType: Boolean) {
        val options = ActivityOptionsCompat.makeCustomAnimation(
            this,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        ) //定义动画
        val path = "/login/index"


        QtLog.logError("OneKeyLoginActivity，jump2Login routerPath:$path")
        ARouter.getInstance().build(path)
            .withOptionsCompat(options)
            .navigation(this, object : NavCallback() {
                override fun onArrival(postcard: Postcard) {
                    finish()
                }
            })
    }
}
