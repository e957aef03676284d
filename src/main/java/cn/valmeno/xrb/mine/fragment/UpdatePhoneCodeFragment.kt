/*
 * Drives the verification-code step of changing the account's phone number: a code input, a resend
 * link with a 60-second countdown, and submission of the entered code. The target number is read
 * throughout from the shared UpdatePhoneFacade.newPhoneNumber, not from the fragment arguments.
 * bindViews wires the listeners and starts the first countdown, and requestVerificationCode
 * restarts it after a successful resend. Every Rx subscription is passed to addDisposable.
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
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.FourEditLayout
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.UpdatePhoneFacade
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.http.BaseRes
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.TimeUnit

class UpdatePhoneCodeFragment : KBQMUILoginFragment() {

    private lateinit var topBar: QMUITopBarLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvTips: TextView
    private lateinit var inputCode: FourEditLayout
    private lateinit var tvResend: TextView

    /**
     * Loading dialog for the latest request; each request overwrites this field with a new dialog,
     * and its callbacks dismiss whatever the field holds.
     */
    private var tipDialog: QMUITipDialog? = null

    /**
     * Built on first use, so mLander must be available by the time any request runs.
     */
    private val facade: UpdatePhoneFacade by lazy { UpdatePhoneFacade(mLander.tag) }

    companion object {
        /**
         * Copies the current UpdatePhoneFacade.newPhoneNumber into the "phoneNumber" argument;
         * parseArguments only logs that value.
         */
        fun newInstance(): UpdatePhoneCodeFragment {
            val args = Bundle()
            args.putString("phoneNumber", UpdatePhoneFacade.newPhoneNumber)
            val fragment = UpdatePhoneCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Disables and greys the resend link, then counts down: interval emits 0, 1, 2... once a
     * second, take(61) keeps ticks 0 to 60, and CountdownMapper turns tick n into 60 - n, so the
     * label shows 60 first and 0 last. Completion or error makes the link clickable again and
     * restores its resend text.
     */
    private fun startResendCountdown() {
        tvResend.isClickable = false
        tvResend.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_45))
        val count = 60
        // interval ticks on RxJava's computation scheduler by default, so values are moved to the
        // main thread before the callbacks touch tvResend.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .take(count + 1L)
            .map(CountdownMapper(count))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: Long) {
                    tvResend.text = getString(R.string.verification_code_page_resend_countdown_time, t)
                }

                override fun onError(e: Throwable) {
                    tvResend.isClickable = true
                    tvResend.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
                    tvResend.text = getString(R.string.verification_code_page_resend)
                }

                override fun onComplete() {
                    tvResend.isClickable = true
                    tvResend.setTextColor(ContextCompat.getColor(baseFragmentActivity, R.color.text_color_030E2C_85))
                    tvResend.text = getString(R.string.verification_code_page_resend)
                }
            })
    }

    /**
     * Asks the facade to send a new SMS code to newPhoneNumber behind a loading dialog. The
     * countdown restarts only when a response arrives in onNext; an error dismisses the dialog and
     * shows the message mapped by ErrorCodeService instead.
     */
    private fun requestVerificationCode() {
        InputMethodUtil.hideKeyboard(baseFragmentActivity)
        tipDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        tipDialog?.show()

        val observer = object : DisposableSubscriber<BaseRes<*>>() {
            override fun onNext(baseRes: BaseRes<*>) {
                startResendCountdown()
            }

            override fun onError(t: Throwable) {
                tipDialog?.dismiss()
                ToastHelper.showError(baseFragmentActivity, ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(t))
            }

            override fun onComplete() {
                tipDialog?.dismiss()
            }
        }
        facade.requestSmsCode(UpdatePhoneFacade.newPhoneNumber).subscribeWith(observer)
        addDisposable(observer)
    }

    /**
     * Sends newPhoneNumber and the entered code through updatePhone2. The empty and short-code
     * checks return silently because the button handler has already warned about those cases,
     * while the input-completed callback calls this method directly. Success shows a toast and
     * finishes the hosting activity.
     */
    private fun submitCode() {
        val codeStr = inputCode.code
        if (TextUtils.isEmpty(codeStr)) {
            return
        }

        if (codeStr.length < 4) {
            return
        }

        InputMethodUtil.hideKeyboard(baseFragmentActivity)
        tipDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        tipDialog?.show()

        val observer = object : DisposableSubscriber<MyAccountDTO>() {
            override fun onNext(accountDTO: MyAccountDTO) {
                ToastHelper.showSuccess(baseFragmentActivity, "更换成功")
                baseFragmentActivity.finish()
            }

            override fun onError(t: Throwable) {
                tipDialog?.dismiss()
                ToastHelper.showError(baseFragmentActivity, ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(t))
            }

            override fun onComplete() {
                tipDialog?.dismiss()
            }
        }
        val phoneNumber = UpdatePhoneFacade.newPhoneNumber
        facade.updatePhone2(phoneNumber, codeStr).subscribeWith(observer)
        addDisposable(observer)
    }

    override fun onCreateView(): View {
        val root = LayoutInflater.from(context).inflate(R.layout.mine_fragment_update_phone_code, null)
        bindTopBar(root)
        bindViews(root)
        return root
    }

    private fun bindViews(root: View) {
        tvTitle = root.findViewById(R.id.tv_title)
        tvTips = root.findViewById(R.id.tv_tips)
        inputCode = root.findViewById(R.id.input_code)
        tvResend = root.findViewById(R.id.tv_resend)

        // Returning true consumes touches on the background layout, so tapping it closes the
        // keyboard.
        root.findViewById<View>(R.id.llParent).setOnTouchListener { _: View, _: MotionEvent ->
            InputMethodUtil.hideKeyboard(baseFragmentActivity)
            true
        }

        tvTitle.setText(R.string.verification_code_page_title)
        tvTips.text = getString(R.string.verification_code_page_tips, UpdatePhoneFacade.newPhoneNumber)

        setThrottledClickListener(tvResend, object : Consumer<Any> {
            override fun accept(t: Any?) {
                requestVerificationCode()
            }
        })

        // The submit button warns about an empty or incomplete code before handing off to
        // submitCode, which repeats the same checks without warnings.
        setThrottledClickListener(root.findViewById(R.id.ll_btn), object : Consumer<Any> {
            override fun accept(t: Any?) {
                val code = inputCode.code
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.showWarning(baseFragmentActivity, R.string.verification_code_page_please_enter_verification_code)
                    return
                }

                if (code.length < 4) {
                    ToastHelper.showWarning(baseFragmentActivity, R.string.verification_code_page_please_enter_full_code)
                    return
                }

                submitCode()
            }
        })

        // When the input reports completion, the code is submitted without the button being
        // pressed; onInputChanged does nothing.
        inputCode.setCompletedCallBack(object : FourEditLayout.CompletedCallBack {
            override fun onInputCompleted() {
                submitCode()
            }

            override fun onInputChanged() {}
        })

        // The first countdown starts with the view, so resend stays disabled for the first 60
        // seconds on this page.
        startResendCountdown()
    }

    /**
     * The "phoneNumber" argument is only logged here, with null shown as an empty string; the
     * status bar is switched to light mode whether or not arguments exist.
     */
    override fun parseArguments(args: Bundle?) {
        super.parseArguments(args)
        args?.let {
            val params = it.getString("phoneNumber")
            QtLog.logError("参数信息：" + if (params == null) "" else params)
        }
        QMUIStatusBarHelper.setStatusBarLightMode(baseFragmentActivity)
    }

    private fun bindTopBar(root: View) {
        topBar = root.findViewById(R.id.topbar)
        topBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, R.color.app_content_bg_color))
        topBar.addLeftBackImageButton().setOnClickListener(View.OnClickListener {
            InputMethodUtil.hideKeyboard(baseFragmentActivity)
            popBackStack()
        })
    }
}
