/*
 * Runs a one-tap phone-number login through the SecVerify SDK and falls back to the SMS login page
 * when that isn't possible. On creation it closes unrelated activities, registers for account
 * events and either starts verification or hands off to LoginActivity. A cached WeChat code in
 * OneKeyLoginFacade is shared by every branch: it picks the authorization page adapter, steers
 * cancel and other-login handling, and is sent with the verify result to the login request.
 * Because the SDK's authorization page is never auto-closed, each outcome closes it itself and
 * then finishes this activity, often after a short delay.
 */
package cn.valmeno.xrb.login.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import cn.com.chinatelecom.account.sdk.ui.AuthActivity
import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.activity.KBRxLifeActivity
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.login.facade.OneKeyLoginFacade
import cn.valmeno.xrb.login.helper.AgreementAdapter
import cn.valmeno.xrb.login.helper.OneKeyLoginAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.cmic.sso.sdk.activity.LoginAuthActivity
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyCallback
import com.mob.secverify.common.exception.VerifyException
import com.mob.secverify.datatype.VerifyResult
import com.mob.secverify.login.impl.cmcc.CmccOAuthProxyActivity
import com.mob.secverify.ui.component.CommonProgressDialog
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ss.android.larksso.LarkSSO
import im.valmeno.xrb.http.user.UserLoginR
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 一键登录委托
 */
@Route(path = "/login_ui/onekeylogin")
class OneKeyLoginDelegateActivity : KBRxLifeActivity() {
    /**
     * Lazy, so the facade is only built once onResponse sends a login request.
     */
    private val mFacade by lazy { OneKeyLoginFacade() }

    /**
     * 需要保留的 page，其它的会被 finish
     */
    private val allowedActivities = listOf(
        OneKeyLoginDelegateActivity::class.java,
        AuthActivity::class.java,
        CmccOAuthProxyActivity::class.java,
        LoginAuthActivity::class.java
    )

    /**
     * 加载动画
     */
    private var tipDialog: QMUITipDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // todo 为什么需要传递到这里
        LarkSSO.inst().parseIntent(this, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // The allowed list holds this class and the SDK authorization activities, so the page that
        // verification opens survives the cleanup.
        ActivityStack.getInstance().finishOtherActivities(*allowedActivities.toTypedArray())
        // Paired with the unregister in onDestroy, so onLoggedIn receives events only while this
        // activity is alive.
        ServiceRouter.getService(EventBusService::class.java).register(this)
        val checkVerifyEnable = SecVerify.isVerifySupport()
        val code = intent?.getStringExtra("weXin_code")
        // Always overwrites the cache, even with null, so a code from an earlier launch does not
        // leak into this one. onNewIntent instead only overwrites with a non-null code.
        OneKeyLoginFacade.setCachedLoginArg(code)
        // 登录已经失效请重新登录
        val errorCode = intent?.getIntExtra("errorCode", 0) ?: 0
        QtLog.logTrace("OneKeyLoginActivity，isVerifySupport " + checkVerifyEnable)
        if (checkVerifyEnable) {
            // 调用一键登录
            startOneKeyVerify()
            // The expiry toast is only shown on the verify path; the SMS branch passes nothing on,
            // since switchSmsLogin uses its default type 0.
            showLoginExpiredTip(errorCode)
        } else {
            // 跳转到登录页面
            switchSmsLogin()
        }
    }

    /**
     * 跳转到登录页面
     */
    fun switchSmsLogin(type: Int = 0) {
        LoginActivity.launchWithErrorCode(this, type)
        // The 100 ms delay lets LoginActivity start before this activity finishes.
        ThreadHelper.postDelayed2(this::finish, 100)
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceRouter.getService(EventBusService::class.java).unregister(this)
        // Clears the facade's login state when this page goes away, whichever path ended it.
        OneKeyLoginFacade.resetLoginState()
    }

    /**
     * ASYNC mode delivers the event on a background thread, not the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onLoggedIn(params: AccountParams) {
        // Only events whose enabled flag is false close the pages. Any other event is ignored.
        if (params.enabled) {
            return
        }
        // 登录成功销毁当前页面
        tipDialog?.dismiss()
        // 获取通知后延时关闭当前页面和授权页面
        ThreadHelper.postDelayed2(Runnable {
            finish()
            SecVerify.finishOAuthPage()
        }, 200)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes the onResume parseIntent call see this new intent rather than the one
        // the activity was created with.
        setIntent(intent)
        if (intent != null) {
            intent.getStringExtra("weXin_code")?.let { OneKeyLoginFacade.setCachedLoginArg(it) }
            // showDialog is false here, so an existing tipDialog reference is reused rather than a
            // new one being created.
            if (SecVerify.isVerifySupport()) {
                // 调用一键登录
                startOneKeyVerify(showDialog = false)
            } else {
                // 跳转到登录页面
                switchSmsLogin()
            }
        }
        // todo 为什么需要传递到这里
        LarkSSO.inst().parseIntent(this, intent)
    }

    override fun onResume() {
        super.onResume()
        LarkSSO.inst().parseIntent(this, intent)
    }

    private fun showLoginExpiredTip(errorCode: Int) {
        // Only these four codes show the toast; any other value, including the default 0, does
        // nothing.
        when (errorCode) {
            -10105, -10103, -10104, -10102 -> ToastHelper.showSuccess(this, "登录已失效，请重新登录")
        }
    }

    /**
     * 开始进行手机号校验
     *
     * @param showDialog 显示对话框
     */
    private fun startOneKeyVerify(showDialog: Boolean = true) {
        if (showDialog) {
            // createTipDialog may return null, so show() and every later dismiss use safe calls.
            tipDialog = TipDialogHelper.createTipDialog(this, "").also { it?.show() }
        }
        // No usable WeChat code selects OneKeyLoginAdapter; a non-empty code selects
        // AgreementAdapter.
        if (OneKeyLoginFacade.getCachedLoginArg().isNullOrEmpty()) {
            SecVerify.setAdapterClass(OneKeyLoginAdapter::class.java)
        } else {
            // 已有微信授权码时使用另一个授权页适配器
            SecVerify.setAdapterClass(AgreementAdapter::class.java)
        }
        // 不自动关闭授权页面，由本页面自行关闭
        SecVerify.autoFinishOAuthPage(false)
        // 设置一键登录超时时长，时间为8000毫秒
        SecVerify.setTimeOut(8000)
        // 关闭调试模式
        SecVerify.setDebugMode(false)
        // Since auto-finish is off, every callback path below must call finishOAuthPage itself or
        // leave the page to a later step.
        SecVerify.verify(object : VerifyCallback() {
            override fun onOtherLogin() {
                // 其他登录的回调, 跳转到登录页面
                otherLogin()
            }

            override fun onUserCanceled() {
                // 用户取消了授权
                handleUserCancel()
            }

            override fun onComplete(data: VerifyResult) {
                // 成功回调处理, 完成登录
                tipDialog?.dismiss()
                // The authorization page stays open here; onResponse or onLoggedIn closes it once
                // the server login finishes.
                CommonProgressDialog.dismissProgressDialog()
                onResponse(data)
            }

            override fun onFailure(e: VerifyException) {
                // 错误回调处理, 可以根据 code 码做分类处理
                val code = e.code
                val message = e.message
                val throwable = e.cause
                var logger = "错误码: $code ,错误信息: $message"
                // The cause's message is appended only when present, e.g. "错误码: X ,错误信息: Y" gains
                // ",详细信息: Z".
                if (!TextUtils.isEmpty(throwable?.message)) {
                    logger += ",详细信息: ${throwable?.message}"
                }
                QtLog.logError(logger)
                tipDialog?.dismiss()
                SecVerify.finishOAuthPage()
                // 直接打开登录页面
                switchSmsLogin()
            }
        })
    }

    /**
     * 手动取消授权 或者点击了返回键
     */
    private fun handleUserCancel() {
        tipDialog?.dismiss()
        // With a cached code, control moves to the SMS page, which finishes this activity after a
        // delay. Without one, both pages close at once.
        if (OneKeyLoginFacade.getCachedLoginArg() != null) {
            // 有微信授权码时跳转到登录页面，并关闭验证页面
            switchSmsLogin()
            SecVerify.finishOAuthPage()
        } else {
            // 取消一键登录的唤醒, 需要关闭 auth 页面
            SecVerify.finishOAuthPage()
            finish()
        }
    }

    /**
     * 选择其他登录方式时跳转到登录页面
     */
    private fun otherLogin() {
        tipDialog?.dismiss()
        val cachedLoginArg = OneKeyLoginFacade.getCachedLoginArg()
        // A cached code goes to LoginActivity with the WeChat-code launcher; otherwise the plain
        // SMS path is used.
        if (cachedLoginArg != null) {
            LoginActivity.launchWithWeChatCode(this, cachedLoginArg, true, true)
            // 关闭授权页面
            SecVerify.finishOAuthPage()
            ThreadHelper.postDelayed2(this::finish, 100)
        } else {
            switchSmsLogin()
            SecVerify.finishOAuthPage()
        }
    }

    /**
     * 手机号校验通过，请求用户登录
     */
    private fun onResponse(data: VerifyResult) {
        // Delivered on the main thread by the observeOn below, so UI and navigation calls are made
        // there.
        val observer = object : io.reactivex.subscribers.DisposableSubscriber<UserLoginR>() {
            override fun onNext(userLoginR: UserLoginR) {
                // 登录成功
                tipDialog?.dismiss()
                // Opens the main screen first, then closes the authorization page and this
                // activity 100 ms later.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main/index").navigation(this@OneKeyLoginDelegateActivity)
                SecVerify.finishOAuthPage()
                ThreadHelper.postDelayed2(this@OneKeyLoginDelegateActivity::finish, 100)
            }

            override fun onError(t: Throwable) {
                tipDialog?.dismiss()
                // Shows the error as a warning toast, then falls back to SMS login as the
                // verify-failure path does.
                t.showWarnToast(this@OneKeyLoginDelegateActivity)
                // 跳转到登录页面
                switchSmsLogin()
                SecVerify.finishOAuthPage()
            }

            override fun onComplete() {}
        }
        // Sends the SDK result together with the cached WeChat code, which may be null.
        mFacade.oneKeyLogin(
            data, OneKeyLoginFacade.getCachedLoginArg()
        ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(observer)
        // Registers the subscriber through addDisposable alongside the activity's other
        // subscriptions.
        addDisposable(observer)
    }
}
