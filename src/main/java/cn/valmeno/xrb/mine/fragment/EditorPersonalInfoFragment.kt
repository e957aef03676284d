/*
 * Lets the user edit one profile field: the name when editorType is 1, otherwise the 班里号 number.
 * parseArguments reads oldText and editorType from the Bundle built by newInstance. initViews,
 * setupTopBar and initData then use those values to pick the title, hint and description, prefill
 * the field and open the keyboard, so parseArguments must have set them first. The complete button
 * calls updateInfo, which trims and validates the text and calls the matching SettingFacade
 * update. It then watches the returned state and data LiveData and closes the page once data
 * arrives.
 */
package cn.valmeno.xrb.mine.fragment

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.helper.lifecycle.StringCheckUtils
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.SettingFacade
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import im.valmeno.xrb.http.user.model.UserSelfInfo

/**
 * 修改姓名或班里号界面
 */
class EditorPersonalInfoFragment : KBQMUILoginFragment(), View.OnTouchListener {
    private lateinit var mTopBar: QMUITopBarLayout
    private lateinit var mEtInput: EditText
    /**
     * Set only in parseArguments; as a lateinit property, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var oldText: String
    private var editorType = 1 // 修改类型: 1 姓名, 其他为班里号
    private val facade: SettingFacade by lazy {
        // The ViewModel is scoped to the activity, so it outlives this fragment, and the
        // activity's other users of SettingFacade get the same instance.
        ViewModelProvider(baseFragmentActivity, SettingFacade.ViewModeFactory(mLander.tag)).get(SettingFacade::class.java)
    }

    companion object {
        /**
         * Limits names in validateName only; initData lets up to 55 characters be typed, so a
         * 52-character name can be entered but is refused on submit.
         */
        private var maxNameLength = 50
        /**
         * The Bundle keys "oldText" and "editorType" must match the ones parseArguments reads.
         */
        fun newInstance(
            oldText: String,
            editorType: Int
        ): EditorPersonalInfoFragment {
            val bundle = Bundle().apply {
                putString("oldText", oldText)
                putInt("editorType", editorType)
            }
            return EditorPersonalInfoFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_editor_user_name
    }

    override fun initData() {
        // This is a typing cap for both modes, separate from the per-mode checks in validateName.
        InputLimitHelper.setMaxLength(mEtInput, 55)
        mEtInput.inputType = InputType.TYPE_CLASS_TEXT
        mEtInput.hint = if (editorType == 1) getString(R.string.user_editor_user_name_page_hint) else getString(R.string.user_editor_user_name_page_hint_banli)
        // Prefills only non-empty old text, and setSelection puts the cursor after its last
        // character.
        if (!TextUtils.isEmpty(oldText)) {
            mEtInput.setText(oldText)
            mEtInput.setSelection(oldText.length)
        }
        InputMethodUtil.showKeyboard(mEtInput, baseFragmentActivity)
    }

    /**
     * Touches on llParent close the keyboard while the field has focus; returning false leaves the
     * event unconsumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val imm = baseFragmentActivity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (mEtInput.hasFocus()) {
            imm.hideSoftInputFromWindow(mEtInput.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        return false
    }

    override fun initViews(view: View) {
        super.initViews(view)
        setupTopBar(view)
        mEtInput = findView(view, R.id.et_name)
        findView<View>(view, R.id.tv_editor_desc).visibility =
            if (editorType == 1) View.GONE else View.VISIBLE
        findView<View>(view, R.id.llParent).setOnTouchListener(this)
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        val oldData = arguments?.getString("oldText")
        // The fallback of 1 applies only when arguments is null; a Bundle without the key gives
        // getInt's default 0, which selects the number mode.
        val editorType = arguments?.getInt("editorType") ?: 1
        // With no old text the field starts empty so a first value can be entered.
        if (oldData.isNullOrEmpty()) {
            this.oldText = ""
            this.editorType = editorType
            return
        }
        this.oldText = oldData
        this.editorType = editorType
    }

    /**
     * Returns true only if the text may be submitted. It checks for empty input, then for input
     * unchanged from oldText, then the mode-specific rules, and shows a warning toast at the first
     * failure.
     */
    private fun validateName(input: String): Boolean {
        if (TextUtils.isEmpty(input)) {
            val hintText = if (editorType == 1) getString(R.string.user_editor_user_name_page_hint) else getString(R.string.user_editor_user_name_page_hint_banli)
            ToastHelper.showWarning(baseFragmentActivity, hintText)
            return false
        }
        // Unchanged input closes the page and returns false, so updateInfo sends no request.
        if (TextUtils.equals(oldText, input)) {
            InputMethodUtil.hideKeyboard(mEtInput, baseFragmentActivity)
            popBackStack()
            return false
        }
        if (editorType == 1) {
            if (input.length > maxNameLength) {
                ToastHelper.showWarning(baseFragmentActivity, R.string.user_editor_user_name_page_name_size)
                return false
            }
        } else {
            // Both the format check and the 6 to 12 length check must pass; for example, 5
            // characters fail the length check even if the format is accepted.
            if (!StringCheckUtils.isValidBanliNum(input)) {
                ToastHelper.showWarning(baseFragmentActivity, R.string.user_editor_user_name_page_banli_role)
                return false
            }
            // 长度控制
            if (input.length < 6 || input.length > 12) {
                ToastHelper.showWarning(baseFragmentActivity, R.string.user_editor_user_name_page_banli_size)
                return false
            }
        }
        return true
    }

    private fun updateInfo() {
        InputMethodUtil.hideKeyboard(mEtInput, baseFragmentActivity)
        // 去掉首尾空白后提交
        val mName = mEtInput.text.toString().trim { it <= ' ' }
        if (!validateName(mName)) {
            return
        }
        val nameData: DataListing<UserSelfInfo> = if (editorType == 1) facade.updateName(mName) else facade.updateBanliNumber(mName)
        // Both observers are bound to this fragment's lifecycle. Loaded shows a success toast; an
        // error shows its message only when msg is non-null.
        nameData.state.observe(this, Observer<State> { state ->
            if (state.isLoaded) {
                ToastHelper.showSuccess(baseFragmentActivity, "修改成功!")
            } else if (state.isError) {
                state.msg?.let {
                    it.showWarnToast(baseFragmentActivity)
                }
            }
        })
        // Any emitted value closes the page, whatever its content.
        nameData.data.observe(this, Observer<UserSelfInfo> {
            popBackStack()
        })
    }

    private fun setupTopBar(view: View) {
        mTopBar = findView(view, R.id.topbar)
        val title = if (editorType == 1) getString(R.string.user_editor_user_name_page_title) else getString(R.string.user_editor_user_name_page_title_banli)
        mTopBar.setTitle(title)
        mTopBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, android.R.color.white))
        // Throttled listeners ignore rapid repeat taps, which keeps updateInfo from starting
        // several requests.
        setThrottledClickListener(mTopBar.addLeftBackImageButton(), {
            InputMethodUtil.hideKeyboard(mEtInput, baseFragmentActivity)
            popBackStack()
        })
        setThrottledClickListener(
            mTopBar.addRightTextButton(R.string.kb_common_complete, R.id.top_right_btn_ok),
            {
                InputMethodUtil.hideKeyboard(mEtInput, baseFragmentActivity)
                updateInfo()
            })
    }
}
