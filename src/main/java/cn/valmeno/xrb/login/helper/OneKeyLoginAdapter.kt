/*
 * Builds a custom one-key login page on top of the SecVerify authorization page: it hides the
 * SDK's own body and title, inflates its own layout into the SDK container, and forwards clicks on
 * its buttons to the SDK's hidden controls. All three login paths pass the same agreement-checkbox
 * gate. They are the SDK's own login button, WeChat login that resumes when a WeChatEvent arrives
 * on the event bus, and login through an authorization app whose callback yields an auth code. The
 * WeChat and auth-code requests run as RxJava Flowables: each shows a tip dialog, is tracked in a
 * CompositeDisposable, and on success opens the main page and closes the SDK page. onCreate
 * registers with the event bus, and onDestroy unregisters, clears pending requests and dismisses
 * the dialog.
 */
package cn.valmeno.xrb.login.helper

import android.app.Activity
import android.content.pm.ActivityInfo
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.valmeno.lib.open.login.IQTAPI
import cn.valmeno.lib.open.login.IUIListener
import cn.valmeno.lib.open.login.QTAPIFactory
import cn.valmeno.lib.open.login.UiError
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.login.facade.OneKeyLoginFacade
import cn.valmeno.xrb.login.operator.OperatorUtils
import cn.valmeno.xrb.login.sdk.event.ValmeNoAuthEvent
import cn.valmeno.xrb.login.sdk.event.WeChatEvent
import cn.valmeno.xrb.login.ui.R
import cn.valmeno.xrb.login.ui.activity.LoginActivity
import cn.valmeno.xrb.login.ui.fragment.LoginHomeFragment
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService

import com.mob.secverify.SecVerify
import com.mob.secverify.ui.component.LoginAdapter
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.http.user.UserLoginR

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Open so that subclasses can override the title, visibility and agreement-text hooks. The
 * lateinit views are assigned only in onCreate, through initViews and bindContentView, so any
 * member reading them earlier throws UninitializedPropertyAccessException.
 */
open class OneKeyLoginAdapter : LoginAdapter(), View.OnClickListener {
    private lateinit var mActivity: Activity
    private lateinit var mContainerView: ViewGroup
    /**
     * The SDK's own phone-number label; its text is mirrored into mOwnPhoneText because the SDK
     * view itself is hidden.
     */
    private lateinit var mSecurityPhoneText: TextView
    private lateinit var mContentView: View
    private lateinit var mOwnPhoneText: TextView
    private lateinit var mCheckBox: AppCompatCheckBox
    private lateinit var mAgreementText: TextView
    /**
     * Holds only the most recent dialog: each login request overwrites it, so onDestroy can
     * dismiss only the last one created.
     */
    private var mTipDialog: QMUITipDialog? = null
    /**
     * Stays null until the first addSubscription call creates it.
     */
    private var mDisposables: io.reactivex.disposables.CompositeDisposable? = null
    /** reuse OneKeyLoginFacade **/
    private val mFacade by lazy {
        // Created on first access, which happens in bindContentView when the WeChat icon's
        // visibility is checked.
        OneKeyLoginFacade()
    }

    override fun onCreate() {
        super.onCreate()
        // Needed for onWeChatCode to receive WeChatEvent; it is paired with the unregister call in
        // onDestroy.
        ServiceRouter.getService(EventBusService::class.java).register(this)

        // Must run before the inflate below, which uses mActivity, and before the container view
        // is used.
        initViews()
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.translucent(getActivity())
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarLightMode(getActivity())

        /** 处理屏幕适配 start */
        updateOrientation()
        /** 处理屏幕适配 end */

        mContentView = View.inflate(mActivity, R.layout.login_activity_one_key_login_page, null)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mContainerView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.app_content_bg_color))
        // Because the SDK body and title are hidden, the inflated layout is the only visible
        // content of the SDK page.
        mContainerView.addView(mContentView, params)

        // Runs after mContentView is assigned, since every lookup in it reads that view.
        bindContentView()
    }

    private fun initViews() {
        // The SDK views are hidden but kept, because the custom buttons later call performClick on
        // the SDK's close, switch-account and login controls.
        getBodyView().visibility = View.GONE
        getTitlelayout().visibility = View.GONE
        mActivity = getActivity()
        mContainerView = getContainerView()
        mSecurityPhoneText = getSecurityPhoneText()
    }

    /**
     * desc 适配登录页面，例如旋转到横屏时，登录页面改为竖屏等
     */
    private fun updateOrientation() {
        // Tablets may rotate freely, while phones are locked to portrait.
        val orientation = if (DeviceUtils.isTablet(getActivity())) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        getActivity().requestedOrientation = orientation
    }


    private fun bindContentView() {

        mContentView.findViewById<TextView>(R.id.tv_title).text = getDialogTitle()

        mContentView.findViewById<TextView>(R.id.tv_login_tip_hint).visibility = getTipHintVisibility()

        mOwnPhoneText = mContentView.findViewById(R.id.tv_login_mobile_number)
        // Copied once here; onResume copies it again so the label keeps following the SDK's text.
        mOwnPhoneText.text = mSecurityPhoneText.text

        mCheckBox = mContentView.findViewById<AppCompatCheckBox>(R.id.checkbox_protocol).apply {
            setCompoundDrawables(LoginHomeFragment.createCheckBoxDrawable(mActivity, 0xFFD64E), null, null, null)
        }

        mAgreementText = mContentView.findViewById<TextView>(R.id.tv_user_protocol).apply {
            /* 设置隐私协议 */
            text = buildAgreementText()
            highlightColor = ContextCompat.getColor(mActivity, android.R.color.transparent) //设置点击后的颜色为透明
            movementMethod = LinkMovementMethod.getInstance() //开始响应点击事件
        }

        val closeImage = mContentView.findViewById<ImageView>(R.id.iv_close).apply {
            visibility = getCloseVisibility()
        }
        // Delegates closing to the SDK's hidden close image, so the SDK handles its own page
        // teardown.
        closeImage.setOnClickListener {
            getLeftCloseImage().performClick()
        }

        // Delegates to the SDK's hidden switch-account control.
        mContentView.findViewById<TextView>(R.id.tv_switch_account).setOnClickListener {
            getSwitchAccText().performClick()
        }

        /** 一键登录 */
        mContentView.findViewById<Button>(R.id.btn_one_key_login).apply {
            setOnClickListener {
                checkAgreementThen {
                    // The SDK's own agreement checkbox is hidden, so it is ticked here to match
                    // the custom checkbox before the SDK login button is clicked.
                    getAgreementCheckbox().isChecked = true
                    getLoginBtn().performClick()
                }
            }
        }

        val weicatImage = mContentView.findViewById<ImageView>(R.id.iv_login_wechat).apply {
            // The WeChat icon is hidden when the facade reports WeChat is not installed.
            visibility = if (mFacade.isWxInstalled()) View.VISIBLE else View.GONE
        }
        weicatImage.setOnClickListener {
            checkAgreementThen {
                // This click only asks WeChat for a code. The login continues in onWeChatCode once
                // a WeChatEvent arrives.
                resetLoginFacade()
            }
        }

        val tuiImage = mContentView.findViewById<ImageView>(R.id.iv_login_valmeno).apply {
            // The icon is shown only when the authorization app is installed and its version
            // passes the facade's check.
            visibility = if (mFacade.isQtInstalled(getActivity()) && mFacade.isAppVersionValid(getActivity())) View.VISIBLE else View.GONE
        }
        tuiImage.setOnClickListener {
            checkAgreementThen {
                loginWithAuthApp()
            }
        }

        // The whole third-party area follows the same two conditions as the icons by default, so
        // it hides when neither icon would show.
        mContentView.findViewById<ConstraintLayout>(R.id.cl_third_quick_login_root).apply {
            visibility = getThirdLoginVisibility()
        }

    }

    /**
     * Gate shared by every login path: when the custom checkbox is unchecked, a warning toast is
     * shown and the action is skipped.
     */
    private fun checkAgreementThen(action: () -> Unit) {
        if (!mCheckBox.isChecked) {
            ToastHelper.showWarning(mActivity, "请阅读并勾选下方的协议")
            return
        }
        action.invoke()
    }

    /** 登录成功，跳转至主页面 */
    private fun navigateToMain() {
        // Routes to the main page, then resets the facade's static login state and closes the SDK
        // authorization page.
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
            .build("/app/main/index")
            .navigation(getActivity())
        OneKeyLoginFacade.resetLoginState()
        SecVerify.finishOAuthPage()
    }

    /**
     * Adds no behaviour; every click is handled by LoginAdapter.
     */
    override fun onClick(v: View){
        super.onClick(v)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the custom label each time the page resumes, in case the SDK has changed its
        // number text.
        mOwnPhoneText.text = mSecurityPhoneText.text
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels in-flight login requests so their callbacks do not show toasts or navigate from
        // a destroyed page.
        disposeSubscriptions()
        mTipDialog?.dismiss()
        ServiceRouter.getService(EventBusService::class.java).unregister(this)
    }

    /**
     * Delivered on the main thread, which loginWithWeChatCode needs because it creates and shows a
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeChatCode(event: WeChatEvent){
        QtLog.logError("WeChat hashCode:${hashCode()},state is ${event.state}")
        loginWithWeChatCode(event.code, event.state)
    }


    /** 根据sdk设置显示或隐藏三方登录区域 */
    open fun getThirdLoginVisibility(): Int {
        // Example: if WeChat is not installed and the authorization app is installed but fails the
        // version check, the area is GONE.
        return if (mFacade.isWxInstalled()  || (mFacade.isQtInstalled(getActivity()) && mFacade.isAppVersionValid(getActivity()))) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /** 获取标题 */
    open fun getDialogTitle(): CharSequence {
        return "注册/登录云帆协作"
    }

    /** 获取关闭图标隐藏或显示 */
    open fun getCloseVisibility():Int = View.GONE

    /** 获取登录提示语显示或隐藏,默认隐藏*/
    open fun getTipHintVisibility():Int = View.GONE

    private fun resetLoginFacade() {
        // Only starts the WeChat authorization request; the code returns later through
        // WeChatEvent.
        mFacade.sendAuthRequest()
    }

    /** 微信调起登录 */
    private fun loginWithWeChatCode(code: String, state: String) {
        // A new dialog is created for each call and replaces any earlier reference.
        mTipDialog = TipDialogHelper.createTipDialog(getActivity(), "")
        mTipDialog?.show()

        // The code is cached in the facade before the request is sent.
        OneKeyLoginFacade.setCachedLoginArg(code)
        val observable = mFacade.weChatLogin(code, state)
        val observer = object : io.reactivex.subscribers.DisposableSubscriber<UserLoginR>() {
            override fun onNext(userLoginR: UserLoginR) {
                mTipDialog?.dismiss()
                navigateToMain()
            }

            override fun onError(t: Throwable) {
                mTipDialog?.dismiss()
                val errorCode = ServiceRouter.getService(ErrorCodeService::class.java).getErrorCode(t)
                QtLog.logError("oneKeyLogin error :code:$errorCode,msg:${t.message}")
                // An account that does not exist cannot log in with WeChat, so the code is passed
                // to LoginActivity to continue there; every other error is shown as a toast and
                // reported.
                if (errorCode == ErrorCode.ACCOUNT_NOT_EXIST_CAN_NOT_WX_LOGIN.code) {
                    LoginActivity.launchWithWeChatCode(mActivity, code, true)
                } else {
                    ToastHelper.showError(getActivity(), ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(t))
                    ServiceRouter.getService(MobileAnalysisService::class.java).reportException(t)
                }
            }

            override fun onComplete() {

            }
        }
        // subscribeWith returns the same observer, which is then tracked so onDestroy can cancel
        // it.
        observable.subscribeWith(observer)
        addSubscription(observer)
    }

    /** 调起授权登录 */
    private fun loginWithAuthApp(){
        // A new API instance is obtained for each login, using the configured app id.
        val qtApi: IQTAPI = QTAPIFactory.getQtAPI(getActivity(), AppConfig.authAppId)
        qtApi.login(getActivity(), object :IUIListener{
            override fun onCancel() {
                QtLog.logError("AuthCode:onCancel")

            }

            // A null result or one without an authCode key does nothing, so no dialog appears.
            // Otherwise the code is posted as ValmeNoAuthEvent before the login request starts.
            override fun onComplete(jsonObject: JSONObject?) {
                jsonObject?.let {
                    val authCode = if (it.has("authCode")) it.getString("authCode") else null
                    authCode?.let {authCode ->
                        QtLog.logError("AuthCode:onComplete")
                        ServiceRouter.getService(EventBusService::class.java).post(ValmeNoAuthEvent(authCode))
                        loginWithOneKeyToken(authCode)
                    }
                }
            }

            // Errors and cancellations are only logged; the user sees no message.
            override fun onError(error: UiError?) {
                QtLog.logError("AuthCode:onError,${error?.localizedMessage}")
            }

        })
    }

    /** 使用授权码登录 */
    private fun loginWithOneKeyToken(token: String) {
        mTipDialog = TipDialogHelper.createTipDialog(getActivity(), "")
        mTipDialog?.show()
        // Waits 150 ms on the computation scheduler, then switches to the main thread, so
        // valmeNoLogin is called there; results are also observed on the main thread.
        val observable = Flowable.timer(150,TimeUnit.MILLISECONDS).
        subscribeOn(io.reactivex.schedulers.Schedulers.computation()).
        observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
        flatMap (io.reactivex.functions.Function<Long, org.reactivestreams.Publisher<out UserLoginR>> { mFacade.valmeNoLogin(token) })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val observer = object: io.reactivex.subscribers.DisposableSubscriber<UserLoginR>(){
            override fun onNext(userLoginR: UserLoginR) {
                mTipDialog?.dismiss()
                navigateToMain()
            }

            override fun onError(t: Throwable) {
                mTipDialog?.dismiss()
                val errorStr = ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(t)
                ToastHelper.showError(getActivity(), errorStr)
                ServiceRouter.getService(MobileAnalysisService::class.java).reportException(t)
            }

            override fun onComplete() {

            }

        }
        observable.subscribeWith(observer)
        addSubscription(observer)
    }


    /** 获取登录页面协议部分内容*/
    open fun buildAgreementText(): SpannableString {
        var cusPrivacy = ""
        var cusPrivacyUrl = ""
        // Operator types 1, 2 and 3 each choose a terms label and link; any other value leaves
        // both empty, and the text then ends after the word 和.
        if (OperatorUtils.getOperatorType() == 1) {
            cusPrivacy = "《中国移动认证服务条款》"
            cusPrivacyUrl = "https://wap.cmpassport.com/resources/html/contract.html"
        } else if (OperatorUtils.getOperatorType() == 2) {
            cusPrivacy = "《中国联通认证服务条款》"
            cusPrivacyUrl = "https://ms.zzx9.cn/html/oauth/protocol2.html"
        } else if (OperatorUtils.getOperatorType() == 3) {
            cusPrivacy = "《中国电信认证服务条款》"
            cusPrivacyUrl = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl="
        }

        val ageementText = "同意云帆协作的《服务协议》、《隐私政策》和 $cusPrivacy"
        val ageementColor = ContextCompat.getColor(getActivity(), R.color.text_color_030E2C_45)
        val agreementHighLightColor = ContextCompat.getColor(getActivity(), R.color.text_color_030E2C_85)

        val builder = SpannableString(ageementText)
        // Gives the whole text the base color first; the link ranges are recolored afterwards by
        // appendLinkSpan.
        builder.setSpan(ForegroundColorSpan(ageementColor), 0, ageementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        appendLinkSpan(builder, ageementText, "《服务协议》", agreementHighLightColor, mFacade.buildApiUrl("/q/register_info.html"))
        appendLinkSpan(builder, ageementText, "《隐私政策》", agreementHighLightColor, mFacade.buildApiUrl("/q/private_policy.html"))
        appendLinkSpan(builder, ageementText, cusPrivacy, agreementHighLightColor, cusPrivacyUrl)
        return builder
    }

    fun appendLinkSpan(builder: SpannableString, ageementText: String, cusPrivacy: String, @ColorInt color: Int, url: String) {
        // Uses the first occurrence of the label; in text built by buildAgreementText each
        // bracketed label appears once.
        val start = ageementText.indexOf(cusPrivacy)
        // A tap opens the given url in the in-app web page through ARouter.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .build("/mine/web/explorer/index")
                    .withString("url", url)
                    .navigation(getActivity())
            }

            override fun updateDrawState(ds: TextPaint) {
                // Removes the default link underline so the label reads as colored text only.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, start, start + cusPrivacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.setSpan(ForegroundColorSpan(color), start, start + cusPrivacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun addSubscription(subscription: Disposable) {
        // Lazily creates the composite on first use.
        if (mDisposables == null) {
            mDisposables = io.reactivex.disposables.CompositeDisposable()
        }
        mDisposables?.add(subscription)
    }

    fun disposeSubscriptions() {
        // clear disposes every held subscription but keeps the composite usable, so later
        // addSubscription calls still work.
        if (mDisposables != null) mDisposables?.clear()
    }

}
