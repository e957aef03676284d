/*
 * Login step where the user types an SMS verification code. newInstance packs the account, the
 * WeChat flag and an optional WeChat code into arguments, and parseArguments copies them into a
 * lazily built BindFacade that later serves both login and resend. initViews wires the code input,
 * the throttled button and resend link, then starts a countdown that keeps resend disabled until
 * it runs out. A successful login routes to the main index page and finishes the host activity;
 * any failure is turned into a message by ErrorCodeService. Every subscription is handed to
 * addDisposable.
 */
package cn.valmeno.xrb.login.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.ui.fragment.KBQMUIFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.FourEditLayout
import cn.valmeno.xrb.login.facade.BindFacade
import cn.valmeno.xrb.login.facade.LoginFacade
import cn.valmeno.xrb.login.ui.R

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserLoginR

import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.Observer

import java.util.concurrent.TimeUnit

/**
 * 登录：输入验证码
 */
class LoginIdentifyCodeFragment : KBQMUIFragment() {
    private lateinit var topBar: QMUITopBarLayout
    private lateinit var inputCode: FourEditLayout
    private lateinit var resendView: TextView

    /**
     * parseArguments fills in account, union id and bind flag on this instance. doLogin and
     * resendCode then read them from the same instance.
     */
    private val facade: BindFacade by lazy { BindFacade(LoginFacade()) }
    /**
     * Shared by login and resend. Each request replaces this reference with a new dialog, so the
     * callbacks dismiss whichever dialog was created last.
     */
    private var loadingDialog: QMUITipDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.login_fragment_identify_code
    }

    /**
     * Relies on initViews having assigned inputCode, since the lateinit field is read here.
     */
    override fun onResume() {
        super.onResume()
        //弹出软键盘
        InputMethodUtil.showKeyboard(inputCode.getActiveEditText(), baseFragmentActivity)
    }

    override fun initViews(rootView: View?) {
        // With no root view nothing is looked up or wired.
        if (rootView == null) {
            return
        }
        initTopBar(rootView)
        inputCode = rootView.findViewById(R.id.input_code)
        resendView = rootView.findViewById(R.id.tv_resend)

        // Returning true consumes the touch, so taps on the blank parent only hide the keyboard.
        rootView.findViewById<View>(R.id.llParent).setOnTouchListener { v, event ->
            //点击空白处隐藏键盘
            InputMethodUtil.hideKeyboard(baseFragmentActivity)
            true
        }
        setThrottledClickListener(resendView, io.reactivex.functions.Consumer<Any> { resendCode() })
        // The button path warns the user about an empty or short code. doLogin repeats the same
        // checks silently because the completion callback also calls it.
        setThrottledClickListener(rootView.findViewById(R.id.ll_btn), io.reactivex.functions.Consumer<Any> {
            //btnLogin
            val code = inputCode.getCode()
            if (TextUtils.isEmpty(code)) {
                ToastHelper.showWarning(baseFragmentActivity, R.string.login_identify_code_page_please_enter_verification_code)
                return@Consumer
            }
            if (code.length < 4) {
                ToastHelper.showWarning(baseFragmentActivity, R.string.login_identify_code_page_please_enter_full_code)
                return@Consumer
            }
            doLogin()
        })
        // Once all boxes are filled, login runs without a button press.
        inputCode.setCompletedCallBack(object : FourEditLayout.CompletedCallBack {
            override fun onInputCompleted() {
                InputMethodUtil.hideKeyboard(baseFragmentActivity)
                doLogin()
            }

            override fun onInputChanged() {}
        })
        // Runs on first view setup, so resend starts disabled for the full retry interval.
        startCountdown()
    }

    override fun parseArguments(args: Bundle?) {
        super.parseArguments(args)
        QMUIStatusBarHelper.setStatusBarLightMode(baseFragmentActivity)
        // Without arguments the facade keeps whatever account and flags it had.
        if (args != null) {
            facade.account = args.getString(KEY_ACCOUNT)
            // Bundle.getString yields null when newInstance was given no WeChat code.
            facade.setUnionId(args.getString(KEY_WE_XIN_CODE))
            facade.setUseWeChatBind(args.getBoolean(KEY_IS_WEXIN_LOGIN))
        }
    }

    private fun initTopBar(rootView: View) {
        topBar = rootView.findViewById(R.id.topbar)
        topBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, R.color.app_content_bg_color))
        val backBtn: QMUIAlphaImageButton = rootView.findViewById(R.id.iv_back_home)
        backBtn.setColorFilter(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
        //返回上一页
        setThrottledClickListener(backBtn, io.reactivex.functions.Consumer<Any> { baseFragmentActivity.finish() })
    }

    /**
     * The code must be non-empty and at least 4 characters, otherwise no request or dialog is
     * created.
     */
    private fun doLogin() {
        val code = inputCode.getCode()
        if (TextUtils.isEmpty(code)) {
            return
        }
        if (code.length < 4) {
            return
        }
        loadingDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, getString(R.string.login_page_signing_in))
        loadingDialog?.show()
        // DisposableSubscriber delivers the user result to onNext. On arrival at the main page the
        // host activity finishes, so back does not return here.
        val disposable = facade.login(code)
                .subscribeWith(object : io.reactivex.subscribers.DisposableSubscriber<UserLoginR>() {
                    override fun onNext(userLoginR: UserLoginR) {
                        loadingDialog?.dismiss()

                        // 跳到主页
                        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                .build("/app/main/index").navigation(baseFragmentActivity, object : NavCallback() {
                                    override fun onArrival(postcard: Postcard) {
                                        baseFragmentActivity.finish()
                                    }
                                })
                    }

                    // The dialog is dismissed first, then the throwable is mapped to a user-facing
                    // message.
                    override fun onError(throwable: Throwable) {
                        loadingDialog?.dismiss()
                        ToastHelper.showError(baseFragmentActivity, ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(throwable))
                    }

                    override fun onComplete() {}
                })
        addDisposable(disposable)
    }

    private fun resendCode() {
        InputMethodUtil.hideKeyboard(baseFragmentActivity)
        // Loading dialog with an empty message, shown while the SMS request runs.
        loadingDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        loadingDialog?.show()
        // Sends to the stored account again. Only a successful response restarts the countdown; on
        // error the resend link stays enabled.
        val disposable = facade.sendSmsCode(facade.account)
                .subscribeWith(object : io.reactivex.subscribers.DisposableSubscriber<BaseRes<Any>>() {
                    override fun onNext(baseRes: BaseRes<Any>) {
                        loadingDialog?.dismiss()
                        startCountdown()
                    }

                    override fun onError(throwable: Throwable) {
                        loadingDialog?.dismiss()
                        ToastHelper.showError(baseFragmentActivity, ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(throwable))
                    }

                    override fun onComplete() {}
                })
        addDisposable(disposable)
    }

    //倒计时期间禁止重发，结束后恢复
    private fun startCountdown() {
        // Made unclickable and greyed until onComplete or onError restores it.
        resendView.isClickable = false
        resendView.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_45))
        val time = facade.retryInterval
        // interval emits 0, 1, 2… starting immediately on the RxJava computation scheduler.
        // take(time + 1) and CountdownMapper turn these ticks into time down to 0. With
        // retryInterval 60, ticks 0..60 display 60..0, and the stream then completes.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take((time + 1).toLong())
                .map(CountdownMapper(time))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    // Restores clickability, normal color and the plain resend label.
                    override fun onComplete() {
                        resendView.isClickable = true
                        resendView.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
                        resendView.text = getString(R.string.login_identify_code_page_resend)
                    }

                    // The interval subscription is registered like the network ones.
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    // Same restore as onComplete, so resend is not left locked if the stream
                    // fails.
                    override fun onError(e: Throwable) {
                        resendView.isClickable = true
                        resendView.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
                        resendView.text = getString(R.string.login_identify_code_page_resend)
                    }

                    // t is seconds remaining, formatted into the countdown string.
                    override fun onNext(t: Long) {
                        resendView.text = getString(R.string.login_identify_code_page_resend_countdown_time, t)
                    }
                })
    }

    /**
     * Maps a tick index to remaining seconds. With totalTime 60, tick 0 gives 60 and tick 60 gives
     * 0.
     */
    private class CountdownMapper internal constructor(private val totalTime: Int) : io.reactivex.functions.Function<Long, Long> {

        override fun apply(aLong: Long): Long {
            return totalTime - aLong
        }
    }

    companion object {

        private const val KEY_ACCOUNT = "account"
        private const val KEY_IS_WEXIN_LOGIN = "isWeXinLogin"
        private const val KEY_WE_XIN_CODE = "weXin_code"

        /**
         * weXinCode is stored only when non-null, so parseArguments then reads null for it. The
         * WeChat flag is always written, defaulting to false.
         */
        fun newInstance(account: String, isWeXinLogin: Boolean = false, weXinCode: String? = null): LoginIdentifyCodeFragment {
            val args = Bundle()
            args.putString(KEY_ACCOUNT, account)
            args.putBoolean(KEY_IS_WEXIN_LOGIN, isWeXinLogin)
            if (weXinCode != null) {
                args.putString(KEY_WE_XIN_CODE, weXinCode)
            }
            val fragment = LoginIdentifyCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
