/*
 * Decides where to go at launch and then steps aside. onCreate asks LanderService for a lander; a
 * DataException or a null lander counts as logged out. When logged in, an AccountParams event
 * carrying the lander tag is posted on the global EventBusService before navigating to the main
 * route. When logged out, RemoteSPUtils chooses between the login guide and the login index. Each
 * ARouter navigation finishes this activity in its onArrival callback, so it closes only once the
 * target is reached.
 */
package cn.valmeno.xrb.main

import android.app.Activity
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.container.Lander
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class TempActivity : Activity(){
        /**
         * Unlike the other two routes, no custom transition animation is applied here.
         */
        private fun navigateToLoginGuide() {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/login/guide/index")
                        .navigation(this,object: NavCallback(){
                                override fun onArrival(postcard: Postcard) {
                                        finish()
                                }
                        })
        }

        private fun navigateToLoginIndex() {
                // Fade-in/fade-out transition applied to the login route.
                val options: ActivityOptionsCompat =
                        ActivityOptionsCompat.makeCustomAnimation(
                                this,
                                android.R.anim.fade_in,
                                android.R.anim.fade_out
                        )
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/login/index")
                        .withOptionsCompat(options)
                        .navigation(this,object: NavCallback(){
                                override fun onArrival(postcard: Postcard) {
                            finish()
                        }
                 })

        }

        private fun navigateToMainIndex() {
                val options: ActivityOptionsCompat =
                        ActivityOptionsCompat.makeCustomAnimation(
                                this,
                                android.R.anim.fade_in,
                                android.R.anim.fade_out
                        )
                val intent = getIntent()
                QtLog.logError("跳转意图：$intent")
                // The "kanbanId" query parameter of the launching URI is forwarded as the
                // "boardId" extra, the same name MainActivity.handleIntent reads; a null or empty
                // value adds no extra.
                val boardId = intent.data?.getQueryParameter("kanbanId")
                QtLog.logError("跳转意图 boardId：${boardId ?: ""}")
                val post =  com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main/index")
                if (!boardId.isNullOrEmpty()) {
                        post.withString("boardId", boardId)
                }
                post.withOptionsCompat(options).navigation(this,object: NavCallback(){
                        override fun onArrival(postcard: Postcard) {
                                finish()
                        }
                })

        }

        /**
         * 根据用户是否登录跳转对应页面
         */
        private fun routeByLoginState() {
                var lander: Lander? = null
                // getLander may throw DataException; it is caught and logged, leaving lander null
                // so the logged-out branch runs.
                try {
                      val service = ServiceRouter.getService(LanderService::class.java)
                      lander = service.getLander()
                } catch (e: DataException) {
                        e.printStackTrace()
                }
                // The tag is only read in the logged-in branch; the empty string is a placeholder
                // for the other branch.
                val check = if (lander != null) Pair(true, lander.getTag()) else Pair(false, "")
                if (check.first) {
                ServiceRouter.getService(EventBusService::class.java).let {
                        // The login event is posted before navigateToMainIndex, so subscribers
                        // already registered receive it before the main route opens.
                        it.post(AccountParams(check.second as String, true))

                        QtLog.logWarn("发送登录成功事件：${check.second}")
                        // 已登录
                        navigateToMainIndex()
                        }

                } else {
                        // 未登录
                        if (RemoteSPUtils.shouldShowLoginGuide(this)) {
                                // 显示引导页
                                navigateToLoginGuide()
                        } else {
                                // 输入账号信息，去登录
                                navigateToLoginIndex()
                        }
                }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                routeByLoginState()
        }
    }
