package cn.valmeno.xrb.login.ui.fragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.valmeno.lib.open.login.IUIListener
import cn.valmeno.lib.open.login.QTAPIFactory
import cn.valmeno.lib.open.login.UiError
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.configs.DeviceIdentity
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.ManifestMetaUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBQMUIFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.helper.lifecycle.StringCheckUtils
import cn.valmeno.xrb.base.ui.widget.ExplorerLinkSpan
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.base.ui.widget.input.SimpleTextWatcher
import cn.valmeno.xrb.login.facade.LoginFacade
import cn.valmeno.xrb.login.sdk.event.WeChatEvent
import cn.valmeno.xrb.login.ui.PermissionDialog
import cn.valmeno.xrb.login.ui.R
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ss.android.larksso.LarkSSO

import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.user.UserLoginR

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.reactivestreams.Publisher

/**
 * <b>LoginHomeFragment</b>登录首页
 *
 *
 */
class LoginHomeFragment : KBQMUIFragment(), View.OnTouchListener {

    private val facade by lazy {
        LoginFacade()
    }
    private val permissionDialog by lazy {  PermissionDialog() }
    private lateinit var userProtocolView: TextView

    private lateinit var loginButton: LinearLayout
    private lateinit var checkBox: AppCompatCheckBox

    private var loadingDialog: QMUITipDialog? = null

    private lateinit var phoneInput: EditText

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        QMUIStatusBarHelper.setStatusBarLightMode(baseFragmentActivity)
        // This is paired with the unregister call in onDestroy, so that onWeChatCode can receive
        // events while the fragment exists.
        ServiceRouter.getService(EventBusService::class.java).register(this)
        arguments?.getBoolean("needBackArrow")
    }

    override fun initViews(view: View?) {
        super.initViews(view)
        if (view != null) {
            this.bindViews(view)
        }
    }

    override fun getLayoutId() = R.layout.login_fragment_login_home

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceRouter.getService(EventBusService::class.java).unregister(this)
    }

    private fun bindViews(view: View) {
        phoneInput = view.findViewById(R.id.et_input_phone)
        userProtocolView = view.findViewById(R.id.tv_user_protocol)
        loginButton = view.findViewById(R.id.ll_btn)
        checkBox = view.findViewById(R.id.checkbox)
        val mRLContainer = view.findViewById<View>(R.id.rlParent)
        mRLContainer.setOnTouchListener(this)
        InputLimitHelper.setMaxLength(phoneInput,55)
        setupProtocolText()
        setThrottledClickListener(loginButton) {
            onPhoneLoginClick()
        }
        val isInstalled = facade.isWxInstalled()
        val wechat = view.findViewById<ImageView>(R.id.iv_login_wechat)
        wechat.visibility = if (isInstalled) View.VISIBLE else View.GONE
        setThrottledClickListener(wechat) {
            onWeChatLoginClick()
        }

        // The Valmeno entry needs both the app installed and a valid version.
        val qt_ins = facade.isQtInstalled(baseFragmentActivity) && facade.isAppVersionValid(baseFragmentActivity)
        val qtUI = view.findViewById<ImageView>(R.id.iv_login_valmeno)
        qtUI.visibility = if (qt_ins) View.VISIBLE else View.GONE
        setThrottledClickListener(qtUI) {
            // Every login entry requires the agreement checkbox to be ticked before it starts.
            if (!checkBox.isChecked) {
                ToastHelper.showWarning(this@LoginHomeFragment.baseFragmentActivity, "请阅读并勾选下方的协议")
                return@setThrottledClickListener
            }
            startQtLogin()
        }

        // 飞书登录入口当前隐藏
        val feishu = view.findViewById<ImageView>(R.id.iv_login_feishu)
        feishu.visibility = View.GONE
        setThrottledClickListener(feishu) {
            if (!checkBox.isChecked) {
                ToastHelper.showWarning(this@LoginHomeFragment.baseFragmentActivity, "请阅读并勾选下方的协议")
                return@setThrottledClickListener
            }
            val deviceInfo: DeviceIdentity = AppContext.getDeviceIdentity(activity)
            val deviceId = deviceInfo.deviceId
            val appId = ManifestMetaUtils.getMetaData(activity ?: baseFragmentActivity, "FEI_SHU_APP_ID")
            val builder = LarkSSO.Builder()
                .setAppId(appId)
                .setServer("Feishu")
                .setLanguage("zh")
                .setChallengeMode(false)
                .setDeviceId(deviceId)
                .setScopeList(ArrayList<String>())
                .setContext(activity)
            val deviceLog = "deviceId is$deviceId"
            LarkSSO.inst().startSSOVerify(builder, object : com.ss.android.larksso.IGetDataCallback {
                override fun onSuccess(callBackData: com.ss.android.larksso.CallBackData) {
                    QtLog.logInfo("Auth success")
                    loginWithFeishu(callBackData.code)
                }

                override fun onError(callBackData: com.ss.android.larksso.CallBackData?) {
                    // "-10000000" is logged when the failure callback carries no data.
                    QtLog.logInfo("Auth Failed, errorCode is:${callBackData?.code ?: "-10000000"}")
                }
            })
        }

        val llThridPart = view.findViewById<ConstraintLayout>(R.id.cl_third_quick_login_root)
        // The quick-login row is shown if WeChat or Valmeno is available. Feishu does not count,
        // because its entry is always hidden.
        llThridPart.visibility = if (isInstalled || qt_ins)
            View.VISIBLE else View.GONE
        phoneInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                updateLoginButton(s.toString())
            }
        })
        // Called with null so the button starts disabled before any text is typed.
        updateLoginButton(null)
        showLoginExpiredTip()
        (view.findViewById<View>(R.id.checkbox) as AppCompatCheckBox).setCompoundDrawables(createCheckBoxDrawable(baseFragmentActivity,0xFFD64E),null,null,null)
    }

    private fun startQtLogin() {
        val qtAPI = QTAPIFactory.getQtAPI(baseFragmentActivity,AppConfig.qinTuiAppId)
        qtAPI.login(baseFragmentActivity, object : IUIListener {
            override fun onComplete(result: JSONObject?) {
                if (result != null) {
                    // org.json getString throws when "authCode" is missing. A null result does
                    // nothing, so no dialog is shown.
                    val authCode = result.getString("authCode")
                    if (authCode != null) {
                        QtLog.logError("AuthCode received")
                        loginWithAuthCode(authCode)
                    }
                }
            }

            override fun onError(uiError: UiError?) {
                QtLog.logError("AuthCode:onError,${uiError?.localizedMessage}")
            }

            override fun onCancel() {
                QtLog.logError("AuthCode:onCancel")
            }

        })
    }

    private fun loginWithFeishu(code: String) {
        val listing: DataListing<UserLoginR> = facade.feishuLogin(code)
        listing.state.observe(this, Observer<State> { state ->
            if (state.isLoaded) {
                loadingDialog?.dismiss()
            } else if (state.isError) {
                loadingDialog?.dismiss()
                state.msg?.showWarnToast(baseFragmentActivity)
            }
        })
        // Each loaded login result triggers navigation to the main page.
        listing.data.observe(this, Observer<UserLoginR> {
            ARouter.getInstance().build("/app/main/index")
                .navigation(baseFragmentActivity, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        navigateToHome()
                    }
                })
        })
    }

    private fun loginWithAuthCode(authCode: String) {
        // A finishing activity gets no dialog and no request.
        if (baseFragmentActivity.isFinishing) return
        loadingDialog = TipDialogHelper.createTipDialog(
            baseFragmentActivity, getString(R.string.login_page_signing_in)
        )
        loadingDialog?.show()
        // The login request starts 150 ms after the loading dialog is shown. The observeOn before
        // flatMap makes facade.valmeNoLogin get called on the main thread.
        Flowable.timer(
            150, TimeUnit.MILLISECONDS
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(Function<Long, Publisher<out UserLoginR>> {
                facade.valmeNoLogin(authCode)
            }
            ).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<UserLoginR>() {
                override fun onNext(value: UserLoginR) {
                    loadingDialog?.dismiss()
                    // navigateToHome runs only after the route to the main page has arrived.
                    ARouter.getInstance().build("/app/main/index")
                        .navigation(baseFragmentActivity, object : NavCallback() {
                            override fun onArrival(postcard: Postcard) {
                                navigateToHome()
                            }
                        })
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    val errorMsg = ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(e)
                    ToastHelper.showError(baseFragmentActivity, errorMsg)
                    ServiceRouter.getService(MobileAnalysisService::class.java)
                        .reportException(e)
                }
            }).also { addDisposable(it) }

    }

    private fun loginWithWeChat(code: String, state: String) {
        loadingDialog =
            TipDialogHelper.createTipDialog(baseFragmentActivity, getString(R.string.login_page_signing_in))
        loadingDialog?.show()
        facade.weChatLogin(code, state).subscribeWith(object : DisposableSubscriber<UserLoginR>() {
            override fun onNext(value: UserLoginR) {
                loadingDialog?.dismiss()
                ARouter.getInstance().build("/app/main/index")
                    .navigation(baseFragmentActivity, object : NavCallback() {
                        override fun onArrival(postcard: Postcard) {
                            navigateToHome()
                        }
                    })
            }

            override fun onError(e: Throwable) {
                loadingDialog?.dismiss()
                val errorServer = ServiceRouter.getService(ErrorCodeService::class.java)
                val errorCode = errorServer.getErrorCode(e)
                // An account that does not exist yet switches to phone binding with the same
                // WeChat code. Every other error is shown as a toast and reported.
                if (errorCode == ErrorCode.ACCOUNT_NOT_EXIST_CAN_NOT_WX_LOGIN.code) {
                    startFragment(LoginBindPhoneFragment.newInstance(code))
                } else {
                    ToastHelper.showError(baseFragmentActivity, errorServer.getErrorMessage(e))
                    ServiceRouter.getService(MobileAnalysisService::class.java)
                        .reportException(e)
                }

            }

            override fun onComplete() {

            }

        }).also { addDisposable(it) }

    }

    /**
     * The keyboard is hidden only when the phone field has focus. Returning false leaves the touch
     * unconsumed.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val inputMethodManager: InputMethodManager =
            baseFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (phoneInput.hasFocus()) {
            inputMethodManager.hideSoftInputFromWindow(
                phoneInput.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
        return false
    }

    private fun setupProtocolText() {

        // This movement method is needed for clickable spans in the text to react to taps.
        userProtocolView.movementMethod = LinkMovementMethod.getInstance()
        val hint = getString(R.string.login_page_registration_means_you_agree)
        val actionText = SpannableStringBuilder(hint)
        // Each span is placed from the builder's length just after the matching append, so it
        // covers exactly that piece. For example, a 10-character hint followed by a 6-character
        // agreement gives the agreement spans 10..16. Reordering appends and spans shifts the
        // links onto the wrong text.
        actionText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_45)),
            0,
            actionText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val userProtocolHint = getString(R.string.login_page_user_agreement)
        actionText.append(userProtocolHint)
        val userAgreementSpan = ExplorerLinkSpan(baseFragmentActivity)
        userAgreementSpan.setUrl(buildApiUrl("/q/register_info.html"))
        actionText.setSpan(
            userAgreementSpan,
            actionText.length - userProtocolHint.length,
            actionText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        actionText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85)),
            actionText.length - userProtocolHint.length,
            actionText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val withHint = getString(R.string.login_page_with)
        actionText.append(withHint)
        actionText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_45)),
            actionText.length - withHint.length,
            actionText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacyProtocol = getString(R.string.login_page_privacy_policy)
        actionText.append(privacyProtocol)
        val privacyAgreementSpan = ExplorerLinkSpan(baseFragmentActivity)
        privacyAgreementSpan.setUrl(
            buildApiUrl("/q/private_policy.html")
        )
        actionText.setSpan(
            privacyAgreementSpan,
            actionText.length - privacyProtocol.length,
            actionText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        actionText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85)),
            actionText.length - privacyProtocol.length,
            actionText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        userProtocolView.text = actionText
    }

    private fun onPhoneLoginClick() {

        InputMethodUtil.hideKeyboard(phoneInput, baseFragmentActivity)
        val account = phoneInput.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showWarning(baseFragmentActivity, getString(R.string.login_page_please_input_phone_number))
            return
        }

        if (!StringCheckUtils.isValidPhoneNum(account)) {
            ToastHelper.showWarning(baseFragmentActivity, getString(R.string.login_page_please_input_true_phone))
            return
        }
        // The checks run in order: empty, phone format, then agreement. The first one that fails
        // shows its warning and stops, so no SMS is requested.
        if (!checkBox.isChecked) {
            ToastHelper.showWarning(this@LoginHomeFragment.baseFragmentActivity, "请阅读并勾选下方的协议")
            return
        }
        requestIdentifyCode(account)
    }

    private fun onWeChatLoginClick() {

        if (!checkBox.isChecked) {
            ToastHelper.showWarning(this@LoginHomeFragment.baseFragmentActivity, "请阅读并勾选下方的协议")
            return
        }
        // No login happens here; the code later comes back as a WeChatEvent handled by
        // onWeChatCode.
        facade.resetLoginState()
    }

    /**
     * The WeChat code arrives only through this event. It is received only between the register
     * call in parseArguments and the unregister call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeChatCode(event: WeChatEvent) {
        if (baseFragmentActivity.isFinishing) return
        // The login is delayed by 150 ms, and the observeOn runs loginWithWeChat on the main
        // thread, where it shows a dialog.
        Observable.timer(150, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                QtLog.logError("WeChat code received,state is ${event.state}")
                loginWithWeChat(event.code, event.state)
            }.also { addDisposable(it) }
    }

    private fun buildApiUrl(path: String): String {
        val pubUrl = AppConfig.apiServer
        var endIndex = pubUrl.indexOf("api")
        endIndex--
        val hostUrl = pubUrl.substring(0, endIndex)
        return hostUrl + path
    }

    private fun requestIdentifyCode(phone: String) {
        // The dialog is dismissed on both success and error. On success the phone number goes on
        // to the code entry page.
        loadingDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        loadingDialog?.show()
        facade.requestSmsCode(phone).subscribeWith(object : DisposableSubscriber<BaseRes<Any>>() {
            override fun onNext(value: BaseRes<Any>) {
                loadingDialog?.dismiss()
                startFragment(LoginIdentifyCodeFragment.newInstance(phone))
            }

            override fun onError(e: Throwable) {
                QtLog.logError("APiURl = ${AppConfig.apiServer}")
                loadingDialog?.dismiss()
                val errorMsg =
                    ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(e)
                ToastHelper.showError(baseFragmentActivity, errorMsg)
            }

            override fun onComplete() {

            }

        }).also { addDisposable(it) }
    }

    /**
     * Only emptiness is checked here; null or "" makes the button unclickable. The phone format is
     * checked later, in onPhoneLoginClick.
     */
    private fun updateLoginButton(text: String?) {
        if (text == null || text.isEmpty()) {
            loginButton.isClickable = false
            loginButton.setBackgroundResource(R.drawable.ripple_shape_btn_theme_color_disabled)
        } else {
            loginButton.isClickable = true
            loginButton.setBackgroundResource(R.drawable.ripple_shape_btn_theme_color_enabled)

        }
    }

    private fun showLoginExpiredTip() {
        // A missing argument reads as 0, and 0 shows nothing. Only these four codes show the
        // session-expired toast.
        val errorCode = arguments?.getInt("errorCode", 0) ?: 0
        if (errorCode == -10105 || errorCode == -10103
            || errorCode == -10104 || errorCode == -10102
        ) {
            ToastHelper.showSuccess(baseFragmentActivity, "登录已失效，请重新登录")
        }
    }

    companion object {
        fun newInstance(): LoginHomeFragment {
            return LoginHomeFragment().apply {
                // Arguments are never null for instances made here, so showLoginExpiredTip falls
                // back to 0.
                arguments = Bundle()
            }
        }

        //协议勾选框的选中与未选中图标
        fun createCheckBoxDrawable(context: Context, code: Int): StateListDrawable = StateListDrawable().apply {
            // StateListDrawable uses the first state that matches. The empty state matches
            // everything, so it must stay after state_checked.
            addState(
                intArrayOf(android.R.attr.state_checked),
                ContextCompat.getDrawable(context, R.drawable.icon_login_privacy_checked)
            )
            addState(
                intArrayOf(),
                ContextCompat.getDrawable(context, R.drawable.icon_login_privacy_uncheck)
            )
            // Drawables passed to setCompoundDrawables are drawn with their own bounds. Without
            // these 12dp bounds, the icon has no size.
            val dp_12 = DensityUtils.dp2px(context, 12f)
            setBounds(0, 0, dp_12, dp_12)
        }
    }
}
