/*
 * Screen that creates a new board, or copies an existing one when the launching intent carries
 * copy_board=true; it collects a name, a theme color from a grid and a group. Intent extras seed a
 * lazily built CreateBoardFacade, which supplies the themes, the group, the remaining-quota info
 * and the create and copy calls, while the activity renders them and routes the results.
 * Confirming checks the name and the quota cached on the facade, then creates through an RxJava
 * stream or copies through a LiveData state/data pair, opening the board detail screen on success.
 * Paid colors, a zero quota or an ACCOUNT_NOT_PAY error open the pay banner instead, and one
 * loading dialog field is shared by create, copy and the back key.
 */
package cn.valmeno.xrb.board.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.base.ui.widget.KBSettingItemView
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.board.sdk.ThemeColors.CacheConfig
import cn.valmeno.xrb.board.sdk.ThemeColors.ExtraKeys
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.BoardThemeColorAdapter
import cn.valmeno.xrb.board.ui.facade.CreateBoardFacade
import cn.valmeno.xrb.board.ui.fragment.group.SelectGroupFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.PayFeatures
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber
import java.lang.ref.WeakReference

// 创建看板/复制看板界面
@Route(path = "/board/create/board/index")
class CreateBoardActivity : KBLoginActivity(), View.OnTouchListener {

    companion object {

        // 平板横屏时列数可由配置覆盖，平板默认 9 列，手机 6 列
        private fun calcSpanCount(context: Context): Int {
            // Non-tablets always get 6 columns and tablets in portrait get 9. Tablets in any other
            // orientation use the KV value landscapeThemeSquareCount when it is a positive number:
            // a stored "12" gives 12, while "0" or a missing value keeps 9.
            var spanCount = 9
            if (DeviceUtils.isTablet(context)) {
                if (context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    val service = ServiceRouter.getService(KVService::class.java)
                    val count = service.get("landscapeThemeSquareCount")
                    if (count != null && count.toInt() > 0) {
                        spanCount = count.toInt()
                    }
                }
            } else {
                spanCount = 6
            }
            return spanCount
        }
    }

    private lateinit var topBar: QMUITopBarLayout

    private lateinit var sendButton: Button
    private lateinit var editText: EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var groupItemView: KBSettingItemView
    private lateinit var themeColorAdapter: BoardThemeColorAdapter
    private lateinit var userUsedView: TextView
    /**
     * Used only for the ticket request started from the upgrade link, separate from the loading
     * dialog in dialog.
     */
    private var tipDialog: QMUITipDialog? = null

    /**
     * Built on first access and reads the intent then. Without extras, firstCreate is false,
     * selectedIndex is 0 and the string fields are null.
     */
    private val facade: CreateBoardFacade by lazy {
        CreateBoardFacade(lander.tag).apply {
            intent?.let {
                // 如果intent里是true，那么就是复制看板
                firstCreate = it.getBooleanExtra("copy_board", false)
                sourceKanbanId = it.getStringExtra(ExtraKeys.boardId)
                boardName = it.getStringExtra("name")
                // Holds a theme color value, not a grid position: afterInit compares it with each
                // theme's color field.
                selectedIndex = it.getIntExtra("themeColor", 0)
                groupId = it.getStringExtra("groupId")
            }
        }
    }

    override fun afterInit() {
        super.afterInit()
        // In copy mode the selection is the last theme whose color equals selectedIndex. For
        // colors [3, 5, 7] and selectedIndex 5, chooseColor becomes 1, and with no match the
        // adapter keeps its own default. themeColorAdapter must already exist, which
        // initRecyclerView ensures.
        facade.loadBoardThemes().observe(this, Observer {
            // 复制看板时选中原看板的主题色
            if (facade.firstCreate) {
                for ((index, i) in it.withIndex()) {
                    if (i.color == facade.selectedIndex) {
                        themeColorAdapter.chooseColor = index
                    }
                }
            }
            themeColorAdapter.setList(it)
            // The keyboard is raised only after themes arrive, and then 300 ms later through
            // showKeyboard.
            showKeyboard(editText, this)
        })

        // First lookup uses the groupId taken from the intent; onActivityResult repeats it after a
        // new pick.
        observeSelectedGroup()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initData() {
        topBar = findViewById(R.id.topbar)
        editText = findViewById(R.id.ed_name)
        recyclerView = findViewById(R.id.recyclerView)
        // Touches on the root layout go to onTouch, which hides the keyboard.
        findViewById<LinearLayout>(R.id.llParent).setOnTouchListener(this)
        groupItemView = findViewById(R.id.siv_select_group)
        userUsedView = findViewById(R.id.tv_user_used)
    }

    override fun preInit() {
        super.preInit()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    /**
     * Order matters: initTopBar creates sendButton before refreshSendState touches it, and
     * initRecyclerView creates the adapter that the theme observer fills.
     */
    override fun initListener() {
        initTopBar()
        initEditText()
        initRecyclerView()
        // A name prefilled from the intent (copy case) enables the send button at once.
        refreshSendState(editText.text.toString().trim())

        setThrottledClickListener(groupItemView, Consumer<Any> {
            val bundle = Bundle().apply {
                putString("group_id", facade.groupId)
            }
            // Request code 18 is the one onActivityResult handles; the current group id is passed
            // to the picker.
            FragmentRootActivity.startFragmentForResult(this, 18, bundle, SelectGroupFragment::class.java)
        })

        // 监听创建看板功能是否可用
        facade.isKanbanCreateFeatureAvailable().observe(this, Observer {
            if (it) {
                userUsedView.visibility = View.GONE
            } else {
                facade.loadUserUsedInfo().observe(this, Observer { info ->
                    val canBeCreateKanbanCount = info?.canBeCreateKanbanCount ?: -1L

                    if (canBeCreateKanbanCount < 0) {
                        userUsedView.visibility = View.GONE
                    } else {
                        userUsedView.visibility = View.VISIBLE
                        showRemainCountText(canBeCreateKanbanCount)
                    }
                })
            }
        })
    }

    /**
     * Empty text gives the dimmer color and disables sending; any other text enables it.
     */
    private fun refreshSendState(text: String?) {
        sendButton.setTextColor(
            if (text.isNullOrEmpty()) resources.getColor(R.color.text_color_030E2C_45) else
                resources.getColor(R.color.text_color_030E2C_85))
        sendButton.isEnabled = !text.isNullOrEmpty()
    }

    private fun showLoading(text: String) {
        if (isFinishing) {
            return
        }

        // Keeps repeated calls from stacking loading dialogs; the existing one is reused.
        if (dialog != null && dialog!!.isShowing) return
        dialog = QMUITipDialog.Builder(this@CreateBoardActivity).let {
            it.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            it.setTipWord(text)
            it.create()
        }
        dialog?.show()
    }

    fun dismissLoading() {
        if (isFinishing) {
            return
        }

        // Clearing the field lets the next showLoading build a fresh dialog and stops onKeyDown
        // from seeing a stale one.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog?.dismiss()
            }
            dialog = null
        }
    }

    /**
     * 复制看板observer
     */
    private inner class CopyBoardObserver @SuppressLint("ShowToast")
    /**
     * Holds the activity weakly. A non-null board opens the detail screen with its id and theme
     * color and closes this screen; a null board shows the copy-failed warning.
     */
    constructor(activity: CreateBoardActivity) : Observer<BoardDTO> {

        private var activityRef = WeakReference(activity)

        override fun onChanged(boardDTO: BoardDTO?) {
            // If the activity has already been collected, the result is dropped silently.
            activityRef.get()?.let {
                it.dismissLoading()
                if (boardDTO != null) {
                    startActivity(
                        Intent(this@CreateBoardActivity, BoardDetailActivityK::class.java).also {
                            it.putExtra(ExtraKeys.boardId, boardDTO.id)
                            it.putExtra(
                                ExtraKeys.boardThemeColor, boardDTO.themeColor)
                        })
                    finish()
                } else {
                    ToastHelper.showWarning(this@CreateBoardActivity, getString(R.string.board_create_page_toast_copy_kanban_failed_try_later))
                }
            }
        }
    }

    private fun initTopBar() {
        // 复制看板与创建看板显示不同标题
        topBar.setTitle(if (facade.firstCreate) R.string.board_create_page_title_copy else R.string.board_create_page_title)

        topBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))

        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> {
            hideSoftKeyboard()
            finish()
        })

        // topbar 确定按钮
        sendButton = topBar.addRightTextButton(R.string.kb_common_ok, R.id.top_right_btn_ok)
        // Stays disabled until refreshSendState finds a non-empty name.
        sendButton.isEnabled = false
        setThrottledClickListener(sendButton, Consumer<Any> {
            hideSoftKeyboard()

            // 获取看板名称
            val text = editText.text.toString()
            // 如果看板名称有效
            if (validateName(text)) {
                val userUsedInfo = facade.usedInfo
                val canBeCreateKanbanCount = userUsedInfo?.canBeCreateKanbanCount ?: -1L
                // Only a count of exactly 0 blocks here. The -1 fallback for missing info
                // proceeds, and an ACCOUNT_NOT_PAY rejection is then caught in createBoard or
                // copyBoard.
                if (canBeCreateKanbanCount == 0L) {
                    showPayFeature(PayFeatures.KANBAN_CREATE_COUNT)
                } else {
                    // 需要判断是复制看板还是创建看板 复制看板
                    if (facade.firstCreate) {
                        // The chosen grid position selects the theme passed on, in both copy and
                        // create paths.
                        val item = themeColorAdapter.getItem(themeColorAdapter.chooseColor)
                        copyBoard(text, item)
                    } else {
                        val item = themeColorAdapter.getItem(themeColorAdapter.chooseColor)
                        createBoard(text, item)
                    }
                }
            }
        })
    }

    /**
     * Returns the InputMethodManager result, which every caller here ignores.
     */
    private fun hideSoftKeyboard(): Boolean {
        return (getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager)
            .hideSoftInputFromWindow(this@CreateBoardActivity.editText.windowToken, 0)
    }

    /**
     * 初始化看板名称EditText
     */
    private fun initEditText() {
        // Prefills the copied board's name and puts the cursor at its end.
        facade.boardName?.let {
            editText.setText(it)
            editText.setSelection(it.length)
        }
        editText.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // Every edit re-evaluates whether sending is allowed.
                refreshSendState(s.toString())
            }
        })
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(this, calcSpanCount(this))
        // The guard keeps a second call from stacking spacing decorations; spacing is 16dp on both
        // axes with no outer edge.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(
                GridSpacingItemDecoration.builder().apply {
                    setVerticalSpacing(DensityUtils.dp2px(this@CreateBoardActivity, 16f))
                    setHorizontalSpacing(DensityUtils.dp2px(this@CreateBoardActivity, 16f))
                    setIncludeEdge(false)
                }.build())
        }

        themeColorAdapter = BoardThemeColorAdapter()
        // Tapping the current selection does nothing. A paid color without hasKanbanThemeColor
        // hides the keyboard and opens the pay banner, leaving the selection unchanged.
        themeColorAdapter.setOnItemClickListener { _, _, position ->
            if (themeColorAdapter.chooseColor != position) {
                val item = themeColorAdapter.getItem(position)
                if (item.isPay && !facade.hasKanbanThemeColor()) {
                    // 隐藏键盘
                    hideSoftKeyboard()
                    showPayFeature(PayFeatures.KANBAN_THEME_COLOR)
                } else {
                    themeColorAdapter.chooseColor = position
                    themeColorAdapter.notifyDataSetChanged()
                }
            }
        }
        recyclerView.adapter = themeColorAdapter
    }

    private fun showKeyboard(editText: EditText, context: Context) {
        // Handler() binds to the calling thread's looper, which here is the main thread of the
        // theme observer.
        Handler().postDelayed(ShowKeyboardRunnable(editText, context), 300)
    }

    /**
     * Shared loading dialog, read by showLoading, dismissLoading and onKeyDown.
     */
    private var dialog: Dialog? = null

    /**
     * 创建看板
     * @param boardName 看板名字
     * @param dto 主题色
     */
    private fun createBoard(boardName: String, dto: BoardThemeDTO) {
        showLoading(getString(R.string.board_create_page_creating))

        // doOnNext starts the detail screen before the subscriber's onNext calls finish, so the
        // new screen opens before this one closes.
        val flowObservable = facade.createBoard(boardName, dto)
            .doOnNext {
                dismissLoading()
                val intent = Intent(
                    this@CreateBoardActivity,
                    BoardDetailActivityK::class.java)
                intent.putExtra(ExtraKeys.boardId, it.id)
                intent.putExtra(ExtraKeys.boardThemeColor, it.themeColor)
                startActivity(intent)
            }

        val dis = object : DisposableSubscriber<BoardDTO>() {
            override fun onNext(dto: BoardDTO) {
                finish()
            }

            override fun onError(e: Throwable) {
                dismissLoading()

                // A server answer of ACCOUNT_NOT_PAY opens the pay banner instead of an error
                // toast; any other failure shows its mapped message.
                if (ServiceRouter.getService(ErrorCodeService::class.java).getErrorCode(e) == ErrorCode.ACCOUNT_NOT_PAY.code) {
                    showPayFeature(PayFeatures.KANBAN_CREATE_COUNT)
                } else {
                    ToastHelper.showError(this@CreateBoardActivity, ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(e))
                }
            }

            override fun onComplete() {
            }
        }
        flowObservable.subscribeWith(dis)
        // Hands the subscriber to addDisposable together with the other subscriptions of this
        // screen.
        addDisposable(dis)
    }

    /**
     * 校验看板名称
     */
    private fun validateName(name: String?): Boolean {
        // A null or empty name warns and fails. So does a name longer than
        // CacheConfig.maxTextLength, counted in UTF-16 chars and checked as typed without
        // trimming.
        if (TextUtils.isEmpty(name)) {
            ToastHelper.showWarning(this, getString(R.string.board_create_page_please_enter_board_name))
            return false
        } else if (name!!.length > CacheConfig.maxTextLength) {
            ToastHelper.showWarning(this, getString(R.string.board_create_page_board_name_length))
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 18 is handled. A cancelled result or a missing selected_groupId keeps the
        // previous group.
        when (requestCode) {
            18 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val groupId = data?.getStringExtra("selected_groupId")
                    if (groupId != null) {
                        facade.groupId = groupId
                        observeSelectedGroup()
                    }
                }
            }
        }
    }

    /**
     * Each call attaches a new observer to the LiveData returned by loadKanbanGroup. The id
     * ID_NO_GROUP shows a fixed label instead of a name, and a null group leaves the item
     * unchanged.
     */
    private fun observeSelectedGroup() {
        facade.loadKanbanGroup().observe(this, Observer {
            if (it != null) {
                groupItemView.setContent(
                    if (it.id == "ID_NO_GROUP") "不分组" else it.name)
            }
        })
    }

    /**
     * 复制看板
     */
    private fun copyBoard(name: String, dto: BoardThemeDTO) {
        // 复制看板
        val listing = facade.copyBoard(name, dto)

        // observer
        showLoading(getString(R.string.board_create_page_creating))
        // The state observer only manages the loading dialog and errors; navigation on success
        // comes from CopyBoardObserver on listing.data.
        listing.state.observe(this, Observer { state ->
            if (state.isLoaded) {
                dismissLoading()
            } else if (state.isError) {
                dismissLoading()

                // The error code is derived from state.msg, and the pay check mirrors the one in
                // createBoard.
                if (ServiceRouter.getService(ErrorCodeService::class.java).getErrorCode(state.msg) == ErrorCode.ACCOUNT_NOT_PAY.code) {
                    showPayFeature(PayFeatures.KANBAN_CREATE_COUNT)
                } else {
                    state.msg?.let { msg ->
                        msg.showWarnToast(this@CreateBoardActivity)
                    }
                }
            }
        })

        listing.data.observe(this, CopyBoardObserver(this))
    }

    private fun showPayFeature(features: PayFeatures) {
        PayBannerPopupHelper.showPayBanner(this, facade.tag, features)
    }

    /**
     * Every close, including after a successful create or copy, uses the bottom-out animation.
     */
    override fun finish() {
        super.finish()
        // 关闭时使用从底部滑出的动画
        this.overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_out)
    }

    /**
     * A nested class without an outer reference; it holds the EditText and context until the
     * delayed run.
     */
    private class ShowKeyboardRunnable(private val editText: EditText, private val context: Context) :
        Runnable {

        override fun run() {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager?
            imm!!.toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
            imm.showSoftInputFromInputMethod(editText.windowToken, 0)
        }
    }

    /**
     * Recomputes the column count on rotation and rebinds the items so they lay out in the new
     * grid.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 横屏切换时更新adapter
        (recyclerView.layoutManager as GridLayoutManager).setSpanCount(calcSpanCount(this))
        themeColorAdapter.notifyDataSetChanged()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Back while the loading dialog shows only closes the dialog and consumes the key,
            // keeping the screen open.
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns false so the touch still reaches other handlers; the keyboard is hidden only while
     * the name field has focus.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val imm =
            applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (editText.hasFocus()) {
            imm!!.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        return false
    }

    override fun isWindowTranslucent(): Int {
        return R.layout.activity_create_board
    }

    fun isLoginRequired(): Boolean {
        return false
    }

    private fun showRemainCountText(count: Long) {
        // For count 3, the prefix "剩余3个看板，" is 7 chars, so start is 7. The appended 6-char phrase
        // gives end 13, and only that range is clickable.
        val builder = SpannableStringBuilder("剩余${count}个看板，")
        val start = builder.length
        builder.append("升级至不限量")
        val end = builder.length
        val oclClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Each click requests a new ticket and attaches new observers. LOADING shows the
                // tip dialog, loaded or error dismisses it, and an error also shows its message.
                facade.createTicket().run {
                    this.state.observe(this@CreateBoardActivity, Observer {
                        when {
                            it == State.LOADING -> {
                                tipDialog =
                                    TipDialogHelper.createTipDialog(this@CreateBoardActivity, "")
                                tipDialog?.show()
                            }
                            it.isLoaded -> {
                                tipDialog?.dismiss()
                            }
                            it.isError -> {
                                tipDialog?.dismiss()
                                it.msg?.let { msg ->
                                    msg.showWarnToast(this@CreateBoardActivity)
                                }
                            }
                        }
                    })

                    // The ticket opens the webview route with a URL built from AppConfig.socketIo
                    // and passes the ticket as an extra.
                    this.data.observe(this@CreateBoardActivity, Observer<String> { ticket ->
                        ARouter.getInstance().build("/webview/explorer/index")
                            .withString("EXTRA_URL", AppConfig.socketIo + "/vip/#/pages/index/index")
                            .withString("EXTRA_PAY_TICKET", ticket)
                            .navigation(this@CreateBoardActivity)
                    })
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Without a call to super, the link keeps the view's own text color and is marked
                // only by the underline.
                ds.isUnderlineText = true
            }
        }
        builder.setSpan(oclClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        userUsedView.text = builder
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        userUsedView.movementMethod = LinkMovementMethod.getInstance()
    }
}
