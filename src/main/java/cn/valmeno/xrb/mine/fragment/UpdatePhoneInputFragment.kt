/*
 * Collects a new phone number, checks it locally, then asks the facade to send an SMS code and
 * opens UpdatePhoneCodeFragment when the request succeeds. onCreateView builds the screen and
 * routes taps on the next-step button through setThrottledClickListener to submitPhone.
 * submitPhone shows a loading dialog before the request and closes it on error or completion. The
 * request's subscription is handed to addDisposable.
 */
package cn.valmeno.xrb.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.helper.lifecycle.StringCheckUtils
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.UpdatePhoneFacade
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.http.BaseRes
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber

class UpdatePhoneInputFragment : KBQMUILoginFragment() {

    /**
     * Lazy, so mLander.tag is read on the first submit rather than when the fragment is
     * constructed.
     */
    private val facade by lazy {
        UpdatePhoneFacade(mLander.tag)
    }

    private lateinit var topBar: QMUITopBarLayout
    private lateinit var phoneInput: EditText
    /**
     * Null until the first submit. Each submit replaces it with a new dialog.
     */
    private var loadingDialog: QMUITipDialog? = null

    companion object {

        fun newInstance(): UpdatePhoneInputFragment {
            val args = Bundle()
            val fragment = UpdatePhoneInputFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(): View {
        // Inflated without a parent; the fragment base class attaches the returned view.
        val view = LayoutInflater.from(context).inflate(R.layout.mine_fragment_update_phone_input, null)
        topBar = view.findViewById(R.id.topbar)
        topBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, R.color.app_content_bg_color))
        // Hides the keyboard before leaving the screen.
        topBar.addLeftBackImageButton().setOnClickListener {
            InputMethodUtil.hideKeyboard(phoneInput, baseFragmentActivity)
            popBackStack()
        }
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "更换手机号"
        phoneInput = view.findViewById(R.id.et_input)
        phoneInput.hint = "请输入新的手机号"

        setThrottledClickListener(view.findViewById(R.id.ll_next_step), Consumer<Any> {
            submitPhone()
        })
        // Caps the typed length at 55 characters, before any format check runs.
        InputLimitHelper.setMaxLength(phoneInput, 55)
        InputMethodUtil.showKeyboard(phoneInput, baseFragmentActivity)
        return view
    }

    private fun submitPhone() {
        // Trimmed, so input made only of spaces is treated as empty.
        val phone = phoneInput.text.toString().trim()
        // An empty check comes first so that a blank field gets its own prompt instead of the
        // invalid-number message.
        if (phone.isEmpty()) {
            ToastHelper.showWarning(baseFragmentActivity, R.string.mine_bind_phone_page_please_input_phone_number)
            return
        }
        if (!StringCheckUtils.isValidPhoneNum(phone)) {
            ToastHelper.showWarning(baseFragmentActivity, R.string.mine_bind_phone_page_please_input_true_phone)
            return
        }
        // Hides the keyboard only after both checks pass; a failed check leaves it open for
        // correction.
        InputMethodUtil.hideKeyboard(phoneInput, baseFragmentActivity)
        loadingDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        loadingDialog?.show()
        val subscription = facade.requestSmsCode(phone)
            .subscribeWith(object : DisposableSubscriber<BaseRes<*>>() {
                override fun onNext(baseRes: BaseRes<*>) {
                    // Navigates without closing the dialog, which is left to onComplete. A stream
                    // that emits twice would open two code screens.
                    this@UpdatePhoneInputFragment.startFragment(UpdatePhoneCodeFragment.newInstance())
                }

                // The error is turned into display text by ErrorCodeService, and the dialog is
                // closed so the user can retry.
                override fun onError(t: Throwable) {
                    loadingDialog?.dismiss()
                    ToastHelper.showError(baseFragmentActivity, ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(t))
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            })
        addDisposable(subscription)
    }

    /**
     * Only delegates to the base class. The fragment reads no arguments of its own.
     */
    override fun parseArguments(args: Bundle?) {
        super.parseArguments(args)
    }
}
