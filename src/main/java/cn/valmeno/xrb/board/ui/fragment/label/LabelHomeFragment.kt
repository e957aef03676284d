/*
 * Shows a board's labels in a list with a header that opens the label editor and a debounced
 * search box. When the page is opened from a card, its rows are checkable and attach or detach
 * labels on that card. The full list is loaded through the facade into boardLabels. Searches
 * filter that list off the main thread and swap the adapter's data, and clearing or cancelling the
 * search puts the full list back. EventBus handlers keep rows and checked states in step with
 * label and card-label changes, recolor the top bar, and finish the activity when the board, the
 * card or the user's membership goes away.
 */
package cn.valmeno.xrb.board.ui.fragment.label

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardLabelEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.event.CardLabelEvent
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.BoardLabelAdapter
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.BoardLabelFacade
import cn.valmeno.xrb.board.ui.widget.SearchEditText
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 标签首页
 */
class LabelHomeFragment : KBQMUILoginFragment() {
    private lateinit var topBar: QMUITopBarLayout
    private lateinit var searchEditText: SearchEditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BoardLabelAdapter
    /**
     * Written by the search box focus callback and read when the header is clicked and when labels
     * arrive. A focused box means its text counts as a pending label name.
     */
    @Volatile private var searchFocused = false
    /**
     * Holds the current search subscription so a new observeSearch call can dispose the previous
     * one before replacing it.
     */
    private var searchDisposable: Disposable? = null

    /**
     * The full, unfiltered label list. Searches filter it, and cancelling or clearing a search
     * restores the adapter from it. Delete events must update it as well as the adapter.
     */
    private val boardLabels = mutableListOf<BoardLabelDTO>()

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Built on first use from the fragment arguments. A missing bundle or a missing "boardId"
     * throws here. The theme color defaults to 0, and cardId stays null unless one was passed.
     */
    private val facade: BoardLabelFacade by lazy {
        arguments!!.run {
            val boardId = getString("boardId")!!
            val themeColor = getInt("boardThemeColor", 0)
            val isBindCard = getBoolean("from_card_detail", false)
            val cardId = getString("cardId")
            BoardLabelFacade(mLander.tag, boardId, themeColor).apply {
                bindCard = isBindCard
                this.cardId = cardId
            }
        }
    }

    /**
     * The header acts as the "create label" button. It sends false to buildEditorParameters,
     * whereas editing an existing row sends true.
     */
    private fun createHeaderView(): View {
        val headerView = LayoutInflater.from(baseFragmentActivity).inflate(R.layout.header_board_label, null)
        setThrottledClickListener(headerView) {
            // 得到搜索框中的标签名
            val labelName = if (searchFocused) {
                searchEditText.inputEditText.text.toString()
            } else {
                null
            }
            // For example, if the box is focused with "urgent" typed, the editor opens with
            // labelName "urgent". When the box is not focused, the facade's default name is kept.
            val paramters = facade.buildEditorParameters(false)
            if (labelName != null) {
                paramters.labelName = labelName
            }
            // The search box is reset before leaving, so the list is not left filtered when the
            // user returns.
            searchEditText.reset()
            startFragment(LabelEditorFragment.newInstance(paramters))
        }
        return headerView
    }

    /**
     * Each call subscribes again and replaces boardLabels with whatever the facade emits. The
     * label events below call it to reload after a create or update.
     */
    private fun observeLabels() {
        facade.loadLabels().subscribe(object : BaseObserver<List<BoardLabelDTO>>() {
            override fun onNext(boardLabel: List<BoardLabelDTO>) {
                val hasSearchText = searchFocused
                boardLabels.clear()
                boardLabels.addAll(boardLabel)
                if (!boardLabel.isNullOrEmpty()) {
                    // The adapter is given the boardLabels list itself. An empty result shows the
                    // empty view instead.
                    adapter.setList(boardLabels)
                } else {
                    adapter.setEmptyView(buildEmptyView("暂无匹配的标签，可点击上方的按钮添加"))
                }
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    private fun observeSearch() {
        // Keystrokes are debounced by 400 ms, so typing "ab" quickly produces one query. Typing
        // and then clearing within that window emits only the empty text.
        RxTextView.textChanges(searchEditText.inputEditText).debounce(400, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).filter(Predicate<CharSequence> { keyWord ->
                    val hasKeyWord = keyWord.isNotEmpty()
                    // Kotlin's != compares the lists by content. An empty keyword therefore resets
                    // the adapter only when its rows differ from the full list, and returning
                    // false keeps empty text away from filterLabels.
                    if (!hasKeyWord && adapter.data != boardLabels) {
                        adapter.setList(boardLabels)
                    }
                    hasKeyWord
                }).observeOn(Schedulers.io())
                .switchMap(Function<CharSequence, ObservableSource<out List<BoardLabelDTO>>> { keyWord ->
                    facade.filterLabels(keyWord.toString(), boardLabels)
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<List<BoardLabelDTO>>() {
                    override fun onNext(result: List<BoardLabelDTO>) {
                        // A copy of the result is handed to the adapter. An empty match shows the
                        // same empty view that an empty board shows.
                        adapter.setList(result.toMutableList())
                        if (result.isEmpty()) {
                            adapter.setEmptyView(buildEmptyView("暂无匹配的标签，可点击上方的按钮添加"))
                        }
                    }

                    // observeSearch runs each time the box gains focus. Disposing the previous
                    // subscription here stops two pipelines from both writing to the adapter.
                    override fun onSubscribe(d: Disposable) {
                        searchDisposable?.dispose()
                        searchDisposable = d
                        addDisposable(d)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        QtLog.logError(" 完成，重新订阅")
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        QtLog.logError(" 错误 ：${e.localizedMessage}")
                    }
                })
    }


    /**
     * Clears the facade's own subscriptions; the fragment's subscriptions are collected separately
     * through addDisposable.
     */
    override fun onDestroy() {
        super.onDestroy()
        facade.clearDisposables()
    }

    /**
     * 收到被移除看板或者离开看板的事件，关闭当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(event: BoardSyncState) {
        // Events for other boards are ignored.
        if (event.boardId != facade.boardId) {
            return
        }
        if (event.index == CMD_KANBAN_MEMBER_DELETE) {
            // The page closes when the removed account is the current user (mLander.tag, also
            // handed to the facade), or when the event's isLoaded flag is set.
            if (event.accountId == mLander.tag || event.isLoaded) {
                baseFragmentActivity.finish()
            }
        }
    }

    /**
     * 看板主题色变化时更新标题栏，看板删除时关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        if (event.boardDTO.id != facade.boardId) {
            return
        }
        when (event.index) {
            CMD_KANBAN_THEME_UPDATE -> {
                // The new color is stored in the facade as well, so later uses of
                // facade.themeColor see it.
                facade.themeColor = event.boardDTO.themeColor
                topBar.setBackground(ColorUtil.createGradient(event.boardDTO.themeColor))
            }
            CMD_KANBAN_DELETE -> {
                baseFragmentActivity.finish()
            }
        }
    }


    /**
     * 监听卡片标签的添加、移除事件, 更新UI的选中状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardLabelUpdateEvent(event: CardLabelEvent) {
        // Only a page opened with a card id reacts to changes on that card's labels.
        val cardId = facade.cardId
        if (cardId == null || event.cardId != cardId) {
            return
        }
        when (event.index) {
            CMD_KB_CARD_LABEL_ADD -> {
                // The probe object carries only the event's label id. Whether a row is found
                // therefore depends on how BoardLabelDTO defines equality.
                val indexOf = adapter.data.indexOf(BoardLabelDTO(event.labelId, "", 0))
                if (indexOf != -1 && !adapter.data[indexOf].isChecked) {
                    adapter.data[indexOf].isChecked = true
                    // Adapter positions include header views. With one header, the label at data
                    // index 2 is refreshed at position 3.
                    adapter.notifyItemChanged(indexOf + adapter.headerLayoutCount)
                }
            }
            CMD_KB_CARD_LABEL_DELETE -> {
                val indexOf = adapter.data.indexOf(BoardLabelDTO(event.labelId, "", 0))
                // The isChecked checks skip rows already in the target state. This avoids a
                // redundant redraw when the change came from this page's own toggle.
                if (indexOf != -1 && adapter.data[indexOf].isChecked) {
                    adapter.data[indexOf].isChecked = false
                    adapter.notifyItemChanged(indexOf + adapter.headerLayoutCount)
                }
            }
        }
    }

    /**
     * 与卡片绑定时，收到该卡片的 2216 事件则关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardUpdateEvent(event: CardEvent) {
        val cardId = facade.cardId
        // Closes only when the page is bound to a card and that exact card was deleted.
        if (cardId != null && facade.bindCard && event.cardDTO.id == cardId && event.index == CMD_KB_CARD_DELETE) {
            baseFragmentActivity.finish()
        }
    }

    /**
     * 监听 看板标签增、删、改事件 ,更新标签列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveLabelUpdateEvent(event: BoardLabelEvent) {
        if (event.boardId != facade.boardId) {
            return
        }
        when {
            event.index == CMD_KANBAN_LABEL_CREATE -> {
                // A create reloads the whole list only when the label is not already shown. During
                // a search, adapter.data is the filtered list, so the lookup runs against that
                // list.
                if (adapter.data.indexOf(event.boardLabelDTO) == -1) {
                    observeLabels()
                }
            }
            event.index == CMD_KANBAN_LABEL_UPDATE -> {
                if (adapter.data.indexOf(event.boardLabelDTO) != -1) {
                    observeLabels()
                }
            }
            event.index == CMD_KANBAN_LABEL_DELETE -> {
                val indexOf = adapter.data.indexOf(event.boardLabelDTO)
                if (indexOf != -1) {
                    // The label is removed from the backing list as well, so a later search or
                    // restore does not bring it back.
                    boardLabels.remove(event.boardLabelDTO)
                    adapter.removeAt(indexOf)
                    if (adapter.data.isEmpty()) {
                        adapter.setEmptyView(buildEmptyView("暂无匹配的标签，可点击上方的按钮添加"))
                    }
                }
            }
        }
    }

    /**
     * Order matters: initViews3 creates the adapter that observeLabels writes into, and the top
     * bar reads facade.themeColor.
     */
    override fun onCreateView(): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.fragment_board_label, null)
        initTopBar(contentView)
        initViews3(contentView)
        observeLabels()

        return contentView
    }

    private fun buildEmptyView(text: String): View {
        // Inflating against the RecyclerView's parent without attaching gives the view proper
        // layout params, which the margin change below relies on.
        val inflate = layoutInflater.inflate(R.layout.empty_content_view, recyclerView.parent as ViewGroup, false)
        inflate.findViewById<ImageView>(R.id.iv_empty_icon).visibility = View.GONE
        inflate.findViewById<TextView>(R.id.tv_empty_text).text = text
        inflate.findViewById<LinearLayout>(R.id.ll_empty_root).layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                // Lifts the message by 200dp, applied only when the params support margins.
                it.bottomMargin = DensityUtils.dp2px(baseFragmentActivity, 200f)
            }
        }

        return inflate
    }

    /**
     * 初始化title栏
     */
    private fun initTopBar(contentView: View) {
        topBar = contentView.findViewById(R.id.topbar)
        topBar.setTitle(R.string.board_label_page_title)
        topBar.setBackground(ColorUtil.createGradient(facade.themeColor))
        val leftCtrArea = topBar.addLeftBackImageButton()
        leftCtrArea.setColorFilter(Color.WHITE)
        setThrottledClickListener(leftCtrArea) { popBackStack() }
    }

    /**
     * A page started without arguments closes its activity, since facade cannot be built without
     * them.
     */
    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        if (bundle == null) {
            baseFragmentActivity.finish()
        }
    }

    /**
     * 初始化搜索框和RecyclerView
     */
    private fun initViews3(contentView: View) {
        searchEditText = contentView.findViewById(R.id.set_search)
        recyclerView = contentView.findViewById(R.id.recyclerView)

        // 设置输入框长度限制
        InputLimitHelper.setMaxLength(searchEditText.inputEditText, 43)
        searchEditText.run {
            setHintText("搜索标签")
            setCallBack(object : SearchEditText.SearchCallback {
                override fun onResult(result: String) {}

                override fun onCancel() {
                    // Cancelling restores the full list, using the same content comparison as the
                    // search filter.
                    if (adapter.data != boardLabels) {
                        adapter.setList(boardLabels)
                    }
                }

                override fun onFocusChanged(hasFocus: Boolean) {
                    searchFocused = hasFocus
                    if (hasFocus) {
                        // A new search subscription starts each time the box gains focus and
                        // replaces the earlier one.
                        observeSearch()
                    }
                }
            })
        }

        // Rows are checkable only when the page was opened from a card detail.
        adapter = BoardLabelAdapter(checkable = facade.bindCard)
        recyclerView.run {
            // The guard keeps the spacing decoration from being added twice if this setup runs
            // again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                val builder = LinearSpacingItemDecoration.builder()
                builder.setSpacing(DensityUtils.dp2px(baseFragmentActivity, 25f))
                builder.setOrientation(1)
                builder.setIncludeEdge(false)
                addItemDecoration(builder.build())
            }
            this@LabelHomeFragment.adapter.setOnItemChildClickListener { _, view, position ->
                val item = this@LabelHomeFragment.adapter.getItem(position)
                if (item != null) {
                    when {
                        // A click on the edit icon opens the editor, and a click on the label body
                        // toggles its checked state. Clicks on other child views do nothing.
                        view.id == R.id.iv_edit_label -> openLabelEditor(view, item)
                        view.id == R.id.ll_label_content -> toggleLabelChecked(item, position)
                    }
                }
            }
            this@LabelHomeFragment.adapter.addHeaderView(createHeaderView())
            // Lets the header stay visible together with the empty view, so a label can still be
            // created when none match.
            this@LabelHomeFragment.adapter.headerWithEmptyEnable = true
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(baseFragmentActivity)
            setAdapter(this@LabelHomeFragment.adapter)
        }
    }

    /**
     * 切换标签选中状态
     */
    private fun toggleLabelChecked(item: BoardLabelDTO, position: Int) {
        // The flag is flipped before the request. The row is redrawn when attach or detach emits,
        // at the position offset by the header count.
        item.isChecked = !item.isChecked
        if (item.isChecked) {
            addDisposable(facade.attachLabel(item).subscribe {
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            })
        } else {
            addDisposable(facade.detachLabel(item).subscribe {
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            })
        }
    }


    /**
     * 进入标签编辑页面
     */
    private fun openLabelEditor(view: View, item: BoardLabelDTO) {
        searchEditText.reset()
        // Passing true, along with the row's id, name and color, sets up the editor for this
        // existing label rather than a new one.
        val paramters = facade.buildEditorParameters(true)
        paramters.labelId = item.labelId
        paramters.labelName = item.name
        paramters.labelColor = item.color
        startFragment(LabelEditorFragment.newInstance(paramters))
    }

}
