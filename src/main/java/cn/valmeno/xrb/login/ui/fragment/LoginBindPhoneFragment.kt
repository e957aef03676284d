package cn.valmeno.xrb.login.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.ui.fragment.KBQMUIFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.helper.lifecycle.StringCheckUtils
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.base.ui.widget.input.SimpleTextWatcher
import cn.valmeno.xrb.login.facade.LoginFacade
import cn.valmeno.xrb.login.ui.R
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.http.BaseRes

class LoginBindPhoneFragment : KBQMUIFragment(), View.OnTouchListener {
    private lateinit var phoneInput: EditText
    private var loadingDialog: QMUITipDialog? = null
    private var needBackToOneKeyLogin = false
    private var weXinCode: String? = null
    private lateinit var loginButton: LinearLayout
    private lateinit var topBar: QMUITopBarLayout
    private val facade by lazy { LoginFacade() }
    companion object {
        fun newInstance(weXinCode: String): LoginBindPhoneFragment {
            val args = Bundle().also {
                it.putString("weXin_code", weXinCode)
            }
            val fragment = LoginBindPhoneFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_fragment_bind_phone
    }

    override fun initViews(view: View?) {
        super.initViews(view)
        view?.run { initViews6(this) }
    }


    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        QMUIStatusBarHelper.setStatusBarLightMode(t())
        weXinCode = arguments?.getString("weXin_code")
        // A missing key reads as false, and newInstance never sets this key, so the back button
        // pops normally unless the caller adds the flag to the arguments.
        needBackToOneKeyLogin = arguments?.getBoolean("needBackOneKeyLoginPage") ?: false;
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val manager = t().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (phoneInput.hasFocus()) {
            manager.hideSoftInputFromWindow(phoneInput.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // Returning false leaves the touch unconsumed, so the parent layout still handles it after
        // the keyboard is hidden.
        return false
    }

    private fun initViews6(mRoot: View) {
        initTopBar(mRoot)
        phoneInput = mRoot.findViewById<View>(R.id.et_input) as EditText
        InputLimitHelper.setMaxLength(phoneInput, 55)
        mRoot.findViewById<View>(R.id.llParent).setOnTouchListener(this)
        loginButton = mRoot.findViewById(R.id.ll_create)
        setThrottledClickListener(loginButton, io.reactivex.functions.Consumer<Any> {
            submitPhone()
        })
        phoneInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                updateLoginButton(s.toString())
            }
        })
        // Starts the button disabled, because the text watcher fires only on later edits.
        updateLoginButton(null)
        InputMethodUtil.showKeyboard(phoneInput, t())
    }

    private fun submitPhone() {
        // Trimming drops leading and trailing spaces and control characters, so whitespace-only
        // input, which still enables the button, is caught as empty below.
        val content = phoneInput.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(content)) {
            ToastHelper.showWarning(
                t(),
                R.string.login_bind_phone_page_please_input_phone_number
            )
            return
        }
        if (!StringCheckUtils.isValidPhoneNum(content)) {
            ToastHelper.showWarning(
                t(),
                R.string.login_bind_phone_page_please_input_true_phone
            )
            return
        }
        //关闭键盘
        InputMethodUtil.hideKeyboard(phoneInput, t())
        loadingDialog = TipDialogHelper.createTipDialog(t(), "")
        loadingDialog?.show()
        val observable = facade.requestSmsCode(content)
        // Both the error and success paths dismiss the loading dialog before showing a toast or
        // moving on, so it never stays open after the request ends.
        val next = object : io.reactivex.subscribers.DisposableSubscriber<BaseRes<Any>>() {
            override fun onComplete() {}
            override fun onError(t: Throwable) {
                loadingDialog?.dismiss()
                ToastHelper.showError(this@LoginBindPhoneFragment.t(),
                    ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(t))
            }
            override fun onNext(response: BaseRes<Any>) {
                loadingDialog?.dismiss()
                // weXinCode may be null if the arguments lacked it, and it is passed on unchanged.
                this@LoginBindPhoneFragment.a(LoginIdentifyCodeFragment.newInstance(
                    content, true, weXinCode))
            }
        }
        observable.subscribeWith(next)
        addDisposable(next)
    }

    /**
     * The button is clickable only while the raw text is non-empty. A null value means no text has
     * been entered yet.
     */
    private fun updateLoginButton(phone: String?) {
        if (phone == null || phone.isEmpty()) {
            loginButton.isClickable = false
            loginButton.setBackgroundResource(R.drawable.ripple_shape_btn_theme_color_disabled)
        } else {
            loginButton.isClickable = true
            loginButton.setBackgroundResource(R.drawable.ripple_shape_btn_theme_color_enabled)
        }
    }

    private fun initTopBar(mRoot: View) {
        topBar = mRoot.findViewById<View>(R.id.topbar) as QMUITopBarLayout
        topBar.setBackgroundColor(ContextCompat.getColor(t(),R.color.app_content_bg_color))
        setThrottledClickListener(topBar.addLeftBackImageButton(), io.reactivex.functions.Consumer<Any> {
            InputMethodUtil.hideKeyboard(phoneInput, t())
            // The keyboard is hidden first so it does not stay open over the next page.
            if (needBackToOneKeyLogin)
                b(LoginHomeFragment.newInstance())
            else
                popBackStack()
        })
    }
}
