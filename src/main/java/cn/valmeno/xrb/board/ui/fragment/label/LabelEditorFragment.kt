package cn.valmeno.xrb.board.ui.fragment.label

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.service.SPService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.model.other.LabelEditorParameters
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.DefaultLabelColorAdapter
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.EditorLabelFacade

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 看板标签编辑器
 *
 */
class LabelEditorFragment : KBQMUILoginFragment(), View.OnTouchListener {

    private lateinit var topBar: QMUITopBarLayout

    private lateinit var editText: EditText

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: DefaultLabelColorAdapter

    /** 删除标签 */
    private lateinit var tvDeleteLabel: TextView

    /** 边框背景 */
    private var backgroundDrawable: GradientDrawable? = null

    /** 标签业务模型 */
    private val facade: EditorLabelFacade by lazy {
        // The key must match the one written by newInstance. The `!!` throws on first access if
        // the arguments or the parcel are missing. That first access happens inside
        // onCreateView.
        val parameters = arguments?.getParcelable<LabelEditorParameters>("labelEditorParams")!!
        EditorLabelFacade(
            mLander.tag,
            parameters
        )
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun onCreateView(): View {
        val mRootView = LayoutInflater.from(context).inflate(R.layout.fragment_editor_label, null)

        initTopBar(mRootView)

        initViews2(mRootView)

        observeLabelColors()

        return mRootView
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        // Missing arguments close the host activity, since the editor cannot run without its
        // parameters.
        if (arguments == null) {
            baseFragmentActivity.finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation changes the span count on tablets, so the grid is rebuilt with the new
        // column number.
        val layoutManager: GridLayoutManager = recyclerView.layoutManager as GridLayoutManager
        layoutManager.spanCount = getSpanCount(baseFragmentActivity)
        adapter.notifyDataSetChanged()
    }

    private fun initTopBar(mRootView: View) {
        topBar = mRootView.findViewById(R.id.topbar)
        topBar.setTitle(
            if (facade.parameters.isAddNewLabel) {
                "新建看板标签"
            } else {
                "编辑看板标签"
            }
        )
        topBar.background = ColorUtil.createGradient(facade.parameters.boardThemeColor)
        topBar.addLeftBackImageButton().apply {
            setColorFilter(-0x1)
            setThrottledClickListener(this, Consumer<Any> {
                // The keyboard is hidden and focus dropped before going back, so the soft input
                // does not stay open after leaving.
                InputMethodUtil.hideKeyboard(editText, baseFragmentActivity)
                editText.clearFocus() // 移除输入框焦点
                onBackPressed()
            })
        }
        setThrottledClickListener(
            topBar.addRightTextButton(R.string.kb_common_complete, R.id.top_right_btn_ok),
            Consumer<Any> { saveLabel() }
        )
    }

    private fun initViews2(rootView: View) {
        recyclerView = rootView.findViewById(R.id.recyclerView)
        editText = rootView.findViewById(R.id.ed_name)
        tvDeleteLabel = rootView.findViewById(R.id.tv_delete_label)
        setThrottledClickListener(tvDeleteLabel, Consumer<Any> { showDeleteConfirm() })
        rootView.findViewById<View>(R.id.llParent).setOnTouchListener(this)

        if (!facade.parameters.isAddNewLabel) {
            tvDeleteLabel.visibility = View.VISIBLE
        }

        facade.parameters.labelName.let {
            if (!it.isNullOrEmpty()) {
                editText.setText(it)
                editText.setSelection(it.length)
            }
        }

        adapter = DefaultLabelColorAdapter()
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            if (adapter.getSelectedPosition() != position) {
                adapter.setSelectedPosition(position)
                adapter.notifyDataSetChanged()
                applyLabelColor(adapter.getItem(position))
            }
        }

        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager =
            GridLayoutManager(baseFragmentActivity, getSpanCount(baseFragmentActivity))
        // This keeps a second spacing decoration from stacking on the same RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            val builder = GridSpacingItemDecoration.newBuilder()
            builder.verticalSpacing(DensityUtils.dp2px(baseFragmentActivity, 30.0f))
            builder.horizontalSpacing(DensityUtils.dp2px(baseFragmentActivity, 20.0f))
            builder.includeEdge(false)
            recyclerView.addItemDecoration(builder.build())
        }
        recyclerView.adapter = adapter
        // The keyboard opens as soon as the views are set up, so the name can be typed right away.
        InputMethodUtil.showKeyboard(editText, baseFragmentActivity)
    }

    private fun observeLabelColors() {
        // The subscription is handed to addDisposable so it is tracked with the fragment's other
        // subscriptions.
        facade.getLabelColors().subscribe(object : BaseObserver<List<Int>>() {
            override fun onSubscribe(d: Disposable) {
                this@LabelEditorFragment.addDisposable(d)
            }

            override fun onNext(t: List<Int>) {
                onColorsLoaded(t)
            }
        })
    }

    /**
     * 标签颜色加载时的回调事件
     */
    private fun onColorsLoaded(colors: List<Int>) {
        // A new label starts on the first color. An existing label uses its stored color, falling
        // back to index 0 when that color is not in the list.
        val selectIndex = if (facade.parameters.isAddNewLabel) {
            0
        } else {
            colors.indexOf(facade.parameters.labelColor).let {
                if (it == -1) {
                    0
                } else {
                    it
                }
            }
        }
        // This assumes at least one color has loaded, because an empty list makes `colors[0]`
        // throw.
        applyLabelColor(colors[selectIndex])
        // The selection is set before setList so the first bind already draws the chosen color.
        adapter.setSelectedPosition(selectIndex)
        adapter.setList(colors)
    }

    private fun applyLabelColor(color: Int) {
        // The first call creates the background and attaches it to the input. Later calls only
        // recolor that same drawable.
        backgroundDrawable?.run {
            setColor(ColorUtil.opaqueColor(color))
        } ?: run {
            backgroundDrawable = facade.createLabelBackground(baseFragmentActivity, color)
            editText.background = backgroundDrawable
        }
    }

    /**
     * 弹出删除标签的二次确认
     */
    private fun showDeleteConfirm() {
        val view = TwoBtnConfirmPopupView(baseFragmentActivity).apply {
            setThemeColor(facade.parameters.boardThemeColor)
            setTitle("删除看板标签")
            setContent("删除后，此标签会从当前看板的所有卡片中删除，且无法恢复！")
            setConfirmListener { deleteLabel() }
        }
        XPopup.Builder(baseFragmentActivity).asCustom(view)
        view.show()
    }

    private fun deleteLabel() {
        addDisposable(facade.updateLabel().subscribe {
            onBackPressed()
        })
    }

    /**
     * 保存标签
     *
     */
    private fun saveLabel() {
        InputMethodUtil.hideKeyboard(baseFragmentActivity)
        editText.clearFocus() // 移除输入框焦点
        // Trimming with `<= ' '` strips spaces and ASCII control characters at both ends, so "
        // Bug\t" becomes "Bug". Other Unicode whitespace is kept.
        val labelName = editText.text.toString().trim { it <= ' ' }
        val labelColor = adapter.getItem(adapter.getSelectedPosition())

        // New labels are saved straight away, with no confirmation.
        if (facade.parameters.isAddNewLabel) {
            // 创建新标签
            addDisposable(
                facade.attachLabel(labelName, labelColor).subscribe { onBackPressed() }
            )
        } else {
            // 标签名或者标签色发生改变时，弹出提示
            if (facade.parameters.labelName == labelName &&
                facade.parameters.labelColor == labelColor
            ) {
                onBackPressed()
            } else {
                val spService: SPService = ServiceRouter.getService(
                    facade.serviceToken,
                    SPService::class.java
                )
                // This defaults to true, so the save confirmation keeps appearing until the
                // opt-out has been stored as false.
                val show = spService.sharedPreferences.getBoolean(
                    "show_editor_label", true
                )
                if (!show) {
                    updateLabel(labelName, labelColor)
                } else {
                    val view = TwoBtnConfirmPopupView(baseFragmentActivity).apply {
                        setThemeColor(facade.parameters.boardThemeColor)
                        setTitle("保存编辑的标签内容")
                        setContent("保存成功后，会同步到当前的所有卡片中")
                        setConfirmListener { updateLabel(labelName, labelColor) }
                        setShowCheckBox(true)
                        // Ticking the checkbox persists the opt-out. Nothing here ever writes true
                        // back.
                        setCheckListener(SaveTipListener(spService))
                    }
                    XPopup.Builder(baseFragmentActivity).asCustom(view)
                    view.show()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        // Events for any other board are ignored.
        if (event.boardDTO.id != facade.parameters.boardId) {
            return
        }
        if (event.index == CMD_KANBAN_THEME_UPDATE) {
            // The new theme color is kept in the parameters as well, so confirmation dialogs
            // opened later use it too.
            facade.parameters.boardThemeColor = event.boardDTO.themeColor
            topBar.background = ColorUtil.createGradient(event.boardDTO.themeColor)
        } else if (event.index == CMD_KANBAN_DELETE) {
            // Index 2009 closes the whole host activity, not just this fragment.
            baseFragmentActivity.finish()
        }
    }

    private fun updateLabel(
        labelName: String,
        labelColor: Int
    ) {
        addDisposable(
            facade.createLabel(
                labelName,
                labelColor
            )
                .subscribe {
                    onBackPressed()
                }
        )
    }

    companion object {

        fun newInstance(parameters: LabelEditorParameters): LabelEditorFragment {
            val args = Bundle().apply {
                putParcelable("labelEditorParams", parameters)
            }
            val fragment = LabelEditorFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Phones get 6 columns and portrait tablets get 9. Landscape tablets read
         * "landscapeThemeSquareCount", so "12" gives 12, while "0" or a missing value gives 9.
         */
        private fun getSpanCount(context: Context): Int {
            return if (DeviceUtils.isTablet(context)) {
                if (context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    ServiceRouter.getService(KVService::class.java).get(
                        "landscapeThemeSquareCount"
                    )
                        ?.let {
                            val spanCount = it.toInt()
                            if (spanCount > 0) {
                                spanCount
                            } else {
                                9
                            }
                        }
                        ?: 9
                } else {
                    9
                }
            } else {
                6
            }
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the parent still handles it after the
     * keyboard is hidden.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val imm = baseFragmentActivity.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        if (editText.hasFocus()) { // 隐藏键盘.
            imm.hideSoftInputFromWindow(
                editText.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
        return false
    }
}
