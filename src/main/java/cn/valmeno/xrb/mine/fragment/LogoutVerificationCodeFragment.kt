/*
 * Runs the account-deletion step in which the user enters the SMS code sent to the phone number
 * passed in through newInstance. That number is stored in a single LogoutFacade, which also
 * supplies the countdown length that keeps the resend link disabled. When the four-cell input
 * reports completion, the code's length is checked and a confirmation popup that cannot be
 * dismissed is shown. Only its confirm button submits the deletion through the facade. Every
 * subscription is passed to addDisposable, and a loading dialog covers each network call until it
 * errors or completes.
 */
package cn.valmeno.xrb.mine.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.input.FourEditLayout
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.LogoutFacade
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.http.BaseRes
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.TimeUnit

/**
 * 注销账号验证码输入页
 * 支持 4 位验证码输入、倒计时重发，注销成功后跳转登录页
 */
class LogoutVerificationCodeFragment : KBQMUILoginFragment() {
    /**
     * Built lazily from mLander.tag on first use. parseArguments stores the phone number in it,
     * and bindViews and the countdown read values from it, so all of them share this one instance.
     */
    private val facade: LogoutFacade by lazy {
        LogoutFacade(
            mLander.tag
        )
    }

    private lateinit var mTopBar: QMUITopBarLayout
    private lateinit var mTvTips: TextView
    private lateinit var mInputCode: FourEditLayout
    private lateinit var mTvResend: TextView
    /**
     * Only one reference is kept. Each submit or resend replaces it with a new dialog, and the
     * subscriber callbacks dismiss whichever dialog is current when they run.
     */
    private var loadingDialog: QMUITipDialog? = null

    override fun parseArguments(bundle: Bundle) {
        super.parseArguments(bundle)
        // A missing argument becomes an empty string, so neither the facade nor the tip text ever
        // receives null.
        facade.phoneNumber = bundle.getString(ARGS_PHONE) ?: ""
        QMUIStatusBarHelper.setStatusBarLightMode(baseFragmentActivity)
    }

    override fun onResume() {
        super.onResume()
        // Every time the page resumes, the keyboard opens on whichever cell of the four-cell input
        // is currently active.
        InputMethodUtil.showKeyboard(mInputCode.getActiveEditText(), baseFragmentActivity)
    }

    override fun onCreateView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mine_fragment_logout_verification_code, null)
        bindTopBar(view)
        bindViews(view)
        return view
    }

    private fun bindTopBar(view: View) {
        mTopBar = view.findViewById(R.id.topbar)
        mTopBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, R.color.app_content_bg_color))
        // The click is throttled so rapid taps pop only once. The keyboard is hidden before
        // popping so it does not stay open over the previous page.
        setThrottledClickListener(mTopBar.addLeftBackImageButton(), Consumer<Any> {
            InputMethodUtil.hideKeyboard(baseFragmentActivity)
            popBackStack()
        })
    }

    private fun bindViews(view: View) {
        mTvTips = view.findViewById(R.id.tv_tips)
        mInputCode = view.findViewById(R.id.input_code)
        mTvResend = view.findViewById(R.id.tv_resend)
        // A touch anywhere on the background hides the keyboard. Returning true consumes the
        // event, so this view does no further handling of that gesture.
        view.findViewById<View>(R.id.llParent).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                InputMethodUtil.hideKeyboard(baseFragmentActivity)
                return true
            }
        })
        // The phone number fills the format placeholder of the tip string.
        mTvTips.text = getString(R.string.confirm_logout_verification_code_page_tips, facade.phoneNumber)
        setThrottledClickListener(mTvResend, Consumer<Any> {
            resendCode()
        })
        // Only completion triggers verification. Edits made before completion are ignored.
        mInputCode.setCompletedCallBack(object : FourEditLayout.CompletedCallBack {
            override fun onInputCompleted() {
                verifyInput()
            }

            override fun onInputChanged() {
            }
        })
        // The countdown starts as soon as the views are bound, so the resend link is disabled when
        // the page first appears.
        startResendCountdown()
    }

    private fun verifyInput() {
        val code = mInputCode.getCode()
        // A completion callback with fewer than four characters is ignored, so only a full code
        // reaches the confirmation popup.
        if (TextUtils.isEmpty(code) || code.length < 4) return
        InputMethodUtil.hideKeyboard(baseFragmentActivity)
        showConfirmPopup()
    }

    private fun showConfirmPopup() {
        // Back presses and outside taps are disabled, so the user must press one of the two
        // buttons. Cancel only closes the popup, while confirm starts the deletion.
        val popup = XPopup.Builder(baseFragmentActivity)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(TwoBtnConfirmPopupView(baseFragmentActivity).apply {
                setTitle("注销帐号确认")
                setContent("注销帐号会清空所有的信息和数据且无法恢复，请确认是否注销")
                setCancelText("暂不注销")
                setConfirmText("确认注销")
                setCancelListener { }
                setConfirmListener { submitLogout() }
            })
        popup.show()
    }

    private fun submitLogout() {
        loadingDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        loadingDialog?.show()
        // The code is read again at confirm time instead of being passed in from verifyInput, so
        // it reflects what the input holds when the button is pressed.
        val code = mInputCode.getCode()
        facade.deleteAccount(code)
            .subscribeWith(object : DisposableSubscriber<BaseRes<Any>>() {
                // On success the login route is opened. The hosting activity is finished only
                // after navigation arrives, which removes this page from the back path.
                override fun onNext(t: BaseRes<Any>) {
                    ToastHelper.showSuccess(baseFragmentActivity, "注销成功")
                    ARouter
                        .getInstance().build("/login/index")
                        .navigation(baseFragmentActivity, object : NavCallback() {
                            override fun onArrival(postcard: Postcard) {
                                baseFragmentActivity.finish()
                            }
                        })
                }

                // ErrorCodeService, obtained through ServiceRouter, turns the throwable into the
                // warning text shown to the user.
                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    ToastHelper.showWarning(
                        baseFragmentActivity,
                        ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(e)
                    )
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            })
            .also { addDisposable(it) }
    }

    private fun resendCode() {
        InputMethodUtil.hideKeyboard(baseFragmentActivity)
        loadingDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        loadingDialog?.show()
        facade.requestDeleteSmsCode()
            .subscribeWith(object : DisposableSubscriber<BaseRes<Any>>() {
                override fun onNext(t: BaseRes<Any>) {
                    // A successful resend restarts the countdown, which disables the resend link
                    // again.
                    startResendCountdown()
                }

                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    ToastHelper.showWarning(
                        baseFragmentActivity,
                        ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(e)
                    )
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            })
            .also { addDisposable(it) }
    }

    /**
     * The countdown counts from facade.countdownSeconds down to zero, one step per second. For
     * example, with 60 the interval emits 0 to 60 starting immediately, and these map to the
     * labels 60 down to 0, 61 in total. onComplete then re-enables the link.
     */
    private fun startResendCountdown() {
        mTvResend.isClickable = false
        mTvResend.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_45))
        val totalSeconds = facade.countdownSeconds
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(totalSeconds + 1.toLong())
            .map(object : Function<Long, Long> {
                override fun apply(aLong: Long): Long {
                    return totalSeconds - aLong
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // The countdown is registered alongside the page's other subscriptions.
                    addDisposable(d)
                }

                override fun onNext(value: Long) {
                    mTvResend.text = getString(R.string.verification_code_page_resend_countdown_time, value)
                }

                // Both error and completion restore the clickable state, the second text colour
                // and the plain resend label.
                override fun onError(e: Throwable) {
                    mTvResend.isClickable = true
                    mTvResend.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
                    mTvResend.text = getString(R.string.verification_code_page_resend)
                }

                override fun onComplete() {
                    mTvResend.isClickable = true
                    mTvResend.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
                    mTvResend.text = getString(R.string.verification_code_page_resend)
                }
            })
    }

    companion object {
        /**
         * This is the key under which newInstance stores the phone number and from which
         * parseArguments reads it back.
         */
        private const val ARGS_PHONE = "phoneNumber"
        fun newInstance(phoneNumber: String): LogoutVerificationCodeFragment {
            val args = Bundle()
            args.putString(ARGS_PHONE, phoneNumber)
            val fragment = LogoutVerificationCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
