/*
 * Copies a list to another board under a name the user enters. parseArguments stores boardId and
 * aisleId on a CopyAisleFacade shared at activity scope. onLazyLoad then observes the facade's
 * aisle, default-board and selected-board LiveData to fill the name field, the destination row and
 * the top bar colour. The OK button is enabled only while the name is non-empty and boardAvailable
 * is true. submit passes the trimmed name and the selected board id to copyAisle and reacts to its
 * state and data. EventBus events for the source board recolour the top bar or finish the
 * activity.
 */
package cn.valmeno.xrb.board.ui.fragment.copy

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.base.ui.widget.input.SimpleTextWatcher
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.CopyAisleFacade
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered as the touch listener of the root layout, so that touching outside the input hides
 * the keyboard.
 */
class CopyAisleHomeFragment : KBQMUILoginFragment(), View.OnTouchListener {
    private lateinit var mTips: TextView
    private lateinit var mEtInput: EditText
    private lateinit var mSivBoardName: KBSettingItemView
    private var tipDialog: Dialog? = null
    /**
     * Starts true and is set false only when getDefaultBoard emits null; nothing sets it back to
     * true.
     */
    private var boardAvailable: Boolean = true

    /**
     * Uses the activity as the ViewModelStoreOwner, so other fragments of that activity asking for
     * the same class get this same instance. Because it is lazy, its first access (in
     * parseArguments) creates it.
     */
    private val facade by lazy {
        ViewModelProvider(baseFragmentActivity, CopyAisleFacade.ViewModeFactory(mLander.tag))[CopyAisleFacade::class.java]
    }

    override fun getLayoutId() = R.layout.fragment_copy_aisle_home
    override fun onLazyLoad() {
        super.onLazyLoad()
        // setText also fires the text watcher, so prefilling the name refreshes the OK button; the
        // cursor is placed after the last character.
        facade.getAisleById().observe(this) {
            it?.apply {
                val text = this.name
                if (text != null) {
                    mEtInput.setText(text)
                    mEtInput.setSelection(text.length)
                }
            }
        }
        // apply returns its receiver, so the elvis branch runs only when the emitted board is
        // null. That branch locks the picker row and disables OK.
        facade.getDefaultBoard().observe(this) {
            it?.apply {
                mSivBoardName.setContent(name)
            } ?: apply {
                boardAvailable = false
                refreshSubmitButton(mEtInput.text.toString())
                mSivBoardName.isClickable = false
                mSivBoardName.setContent("无可用看板")
                mSivBoardName.setRightViewVisibility(View.GONE)
            }
            val dto = facade.board
            // Falls back to the constant colour when facade.board is null.
            setTopBarBackground(dto?.themeColor ?: 0xFFD64E)
        }
        // This is observed with the fragment as owner. The board picked in the
        // shared facade updates the label with the fragment's lifecycle.
        facade.boardLiveData.observe(this) {
            it?.apply {
                name?.let {
                    mSivBoardName.setContent(it)
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        mTips.text = "复制到其他看板，卡片上的成员信息将不会保留"
        mSivBoardName.setName("选择目的看板")
        // The keyboard is hidden before the picker is pushed, so it does not stay open over the
        // next screen.
        setThrottledClickListener(mSivBoardName, Consumer<Any> {
            InputMethodUtil.hideKeyboard(mEtInput, baseFragmentActivity)
            startFragment(SelectBoardFragment2.newInstance())
        })
    }

    private fun initShowLoading(string: String) {
        // Prevents stacking a second loading dialog while one is already visible.
        if (tipDialog?.isShowing == true) return
        val builder = QMUITipDialog.Builder(baseFragmentActivity)
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        builder.setTipWord(string)
        tipDialog = builder.create()
        tipDialog?.show()
    }

    /**
     * The reference is cleared even when the dialog is not showing, so the next initShowLoading
     * builds a fresh dialog.
     */
    fun dismissTipDialog() {
        tipDialog?.apply {
            if (isShowing) {
                dismiss()
            }
            tipDialog = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(event: BoardSyncState) {
        // Events for other boards are ignored. On member removal, the activity finishes when the
        // removed account equals mLander.tag or when event.isLoaded is true.
        if (event.boardId != facade.boardId) return
        if (event.index == CMD_KANBAN_MEMBER_DELETE) {
            if (event.accountId == mLander.tag || event.isLoaded) {
                baseFragmentActivity.finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        if (event.boardDTO.id != facade.boardId) return
        // A theme update repaints the top bar with the new colour, and a board deletion closes the
        // activity.
        when (event.index) {
            CMD_KANBAN_THEME_UPDATE -> {
                setTopBarBackground(event.boardDTO.themeColor)
            }
            CMD_KANBAN_DELETE -> {
                baseFragmentActivity.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the board picker, so the keyboard
        // reopens each time.
        InputMethodUtil.showKeyboard(mEtInput, baseFragmentActivity)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var imm = baseFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (mEtInput.hasFocus()) {
            imm.hideSoftInputFromWindow(mEtInput.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // Returning false leaves the touch unconsumed for the view's other handling.
        return false
    }

    override fun parseArguments(args: Bundle?) {
        super.parseArguments(args)
        val boardId = args?.getString("boardId")
        val aisleId = args?.getString("aisleId")
        // The facade ids are set only when both arguments are non-empty. Otherwise popBackStack() is called
        // and the facade keeps whatever ids it had.
        if (boardId.isNullOrEmpty() || aisleId.isNullOrEmpty()) {
            popBackStack()
        } else {
            facade.boardId = boardId
            facade.aisleId = aisleId
        }
    }

    override fun initViews(root: View) {
        super.initViews(root)
        initTopBar(root)
        findView<View>(root, R.id.llParent).setOnTouchListener(this)
        mTips = findView(root, R.id.tv_copy_tips)
        mSivBoardName = findView(root, R.id.siv_board_name)
        mEtInput = findView<EditText>(root, R.id.et_input_aisle_name).apply {
            // Limits the name to 55 characters through the helper and sets a plain text input
            // class.
            InputLimitHelper.setMaxLength(this, 55)
            inputType = InputType.TYPE_CLASS_TEXT
        }
        mEtInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshSubmitButton(s.toString())
            }
        })
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    private lateinit var mTopBar: QMUITopBarLayout
    private lateinit var rightTextButton: Button
    private fun setTopBarBackground(color: Int) {
        mTopBar.background = ColorUtil.createGradient(color)
    }

    private fun initTopBar(root: View) {
        mTopBar = findView(root, R.id.topbar)
        mTopBar.setTitle("复制列表")
        mTopBar.addLeftBackImageButton().apply {
            setColorFilter(Color.WHITE)
            setThrottledClickListener(this, Consumer<Any> {
                popBackStack()
            })
        }
        // rightTextButton is assigned only here. refreshSubmitButton reads it, so initTopBar must
        // run before the text watcher can fire, which initViews ensures by calling it first.
        mTopBar.addRightTextButton(R.string.kb_common_ok, R.id.top_right_btn_ok).apply {
            rightTextButton = this
            setThrottledClickListener(this, Consumer<Any> {
                submit()
            })
        }
    }

    private fun refreshSubmitButton(text: String?) {
        // For example, "abc" with boardAvailable true gives enabled white text. An empty field, or
        // no available board, gives a disabled button in white_color_45.
        val enable = !text.isNullOrEmpty() && boardAvailable
        rightTextButton.setTextColor(if (enable) Color.WHITE else ContextCompat.getColor(baseFragmentActivity, R.color.white_color_45))
        rightTextButton.isEnabled = enable
    }

    private fun submit() {
        // The destination is the id held in boardLiveData, not the default board. If that value or
        // its id is null, the tap does nothing.
        facade.boardLiveData.value?.id?.let {
            facade.copyAisle(mEtInput.text.toString().trim(), it).apply {
                // Each tap registers new observers tied to the fragment's lifecycle. LOADING shows
                // the loading dialog, a loaded state dismisses it, and an error dismisses it and
                // shows its message as a warning toast when one is present.
                state.observe(this@CopyAisleHomeFragment) {
                    when {
                        it == State.LOADING -> initShowLoading(getString(R.string.board_create_page_creating))
                        it.isLoaded -> dismissTipDialog()
                        it.isError -> {
                            dismissTipDialog()
                            it.msg?.let { it.showWarnToast(baseFragmentActivity) }
                        }
                    }
                }
                // Every emission of data pops this fragment and shows the success toast.
                data.observe(this@CopyAisleHomeFragment) {
                    popBackStack()
                    ToastHelper.showSuccess(baseFragmentActivity, getString(R.string.card_copy_successful))
                }
            }
        }
    }
}
