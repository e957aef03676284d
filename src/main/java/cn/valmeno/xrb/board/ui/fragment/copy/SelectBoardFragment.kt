/*
 * Shows a list of boards, optionally grouped, for copying a card, and lets the user filter them by
 * keyword. Views are bound in initViews and the adapter is built in initData. onLazyLoad then
 * observes the facade's groups, stores them in cardFacade.nodeList and hands them to the adapter.
 * Focusing the search box starts a debounced keyword stream whose results replace the adapter
 * data, and an empty keyword or a cancel restores nodeList. Picking a selectable board writes its
 * id and name onto the facade's target and opens the aisle picker, while the open methods let a
 * subclass swap the data source and the click behaviour.
 */
package cn.valmeno.xrb.board.ui.fragment.copy

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.CopyItemKanbanAdapter
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.CopyCardFacade
import cn.valmeno.xrb.board.ui.widget.SearchEditText
import com.chad.library.adapter.base.entity.node.BaseNode
import com.jakewharton.rxbinding3.widget.textChanges
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 卡片 - 复制 - 选择看板
 */
open class SelectBoardFragment : KBQMUILoginFragment() {

    /**
     * 标题栏
     */
    private lateinit var topBar: QMUITopBarLayout

    lateinit var llContent: LinearLayout

    /**
     * 列表
     */
    private lateinit var recyclerView: RecyclerView

    lateinit var searchEditText: SearchEditText

    /**
     * 复制卡片 Facade
     */
    private val cardFacade by lazy {
        // Obtained from the activity's ViewModelProvider, so fragments of the same activity get
        // the same CopyCardFacade instance and share its nodeList and target.
        ViewModelProvider(baseFragmentActivity, CopyCardFacade.ViewModeFactory(mLander.tag)).get(CopyCardFacade::class.java)
    }

    lateinit var adapter: CopyItemKanbanAdapter

    /**
     * Holds the current search subscription so that a newly started stream can dispose the
     * previous one.
     */
    private var searchDisposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_copy_select_kanban


    override fun onLazyLoad() {
        super.onLazyLoad()
        // Content stays hidden until the first group list arrives.
        llContent.visibility = View.GONE
        cardFacade.obtainGroupKanban().observe(this, Observer {
            llContent.visibility = View.VISIBLE
            // The grouped view is kept unless the result is a single ID_NO_GROUP group. For
            // example, one such group holding three boards shows those three boards flat, with
            // spacing added, instead of under one group entry.
            if (it.size > 1 || it[0].groupId != "ID_NO_GROUP") {
                cardFacade.nodeList = it
                adapter.setList(cardFacade.nodeList)
            } else {
                addDecorationIfNeeded()
                cardFacade.nodeList = it[0].childNode ?: emptyList()
                adapter.setList(cardFacade.nodeList)
            }
        })
    }


    override fun initData() {
        super.initData()
        topBar.background = ColorUtil.createGradient(getThemeColor5())

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(baseFragmentActivity)
        adapter = CopyItemKanbanAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            onItemClicked(position)
        }
        recyclerView.adapter = adapter

    }

    /**
     * Checks the decoration count so that repeated loads do not stack spacing decorations.
     */
    fun addDecorationIfNeeded() {
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(createItemDecoration())
        }

    }


    open fun refreshList() {
        // Resets the adapter only when its data no longer equals nodeList, for example after a
        // search replaced it.
        if (adapter.data != cardFacade.nodeList) {
            adapter.setList(cardFacade.nodeList)
        }
    }

    /**
     * initData uses this for the top bar gradient, so it is read before any list data has loaded.
     */
    open fun getThemeColor5(): Int = cardFacade.currentCardInfo.themeColor


    open fun createItemDecoration(): RecyclerView.ItemDecoration {
        val builder = LinearSpacingItemDecoration.newBuilder()
        val itemSpacing = DensityUtils.dp2px(baseFragmentActivity, 12F)
        builder.setSpacing(itemSpacing)
        builder.setOrientation(1)
        builder.setIncludeEdge(false)
        return builder.build()
    }

    open fun onItemClicked(position: Int) {
        val node = adapter.getItem(position)
        if (node is ItemKanbanNode) {
            // Only nodes with showArrow are selectable, and the others just show a warning toast.
            if (node.showArrow) {
                cardFacade.target?.let { target ->
                    target.boardId = node.boardDTO?.id
                    target.boardName = node.boardDTO?.name
                }

                // Navigation happens only when the board has an id, although the target is updated
                // either way.
                node.boardDTO?.id?.let {
                    startFragment(SelectAisleFragment.newInstance(it))
                }
            } else {
                ToastHelper.showWarning(baseFragmentActivity, getString(R.string.card_copy_select_board_tips))
            }
        }
    }


    override fun initViews(view: View) {
        super.initViews(view)
        topBar = findView(view, R.id.topbar)
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().apply {
            setColorFilter(Color.WHITE)
            setThrottledClickListener(this) {
                popBackStack()
            }
        }

        llContent = findView(view, R.id.ll_content)
        recyclerView = findView(view, R.id.recyclerView)
        val loadingView = findView<QMUILoadingView>(view, R.id.cpb_loading)
        searchEditText = findView<SearchEditText>(view, R.id.search_edit)
            .apply { visibility = View.VISIBLE }
        initSearchView()
    }

    private fun initSearchView() {
        // Caps the keyword length before the search stream ever sees it.
        InputLimitHelper.setMaxLength(searchEditText.inputEditText, 43)
        searchEditText.setHintText("搜索看板")
        searchEditText.setCallBack(object : SearchEditText.SearchCallback {
            override fun onFocusChanged(hasFocus: Boolean) {
                onSearchStateChanged(hasFocus)
                if (hasFocus) {
                    // Each focus gain builds a new search stream, and the old one is disposed in
                    // onSubscribe.
                    performSearch()
                }
            }

            override fun onResult(result: String) {
            }

            override fun onCancel() {
                // Cancelling restores the unfiltered list.
                refreshList()
            }
        })
    }

    private fun performSearch() {
        // textChanges emits the current text on subscription and then every edit. debounce waits
        // for a 400 ms pause, so typing "abc" quickly yields one search for "abc". Blank text
        // restores nodeList and is dropped. searchBoards is invoked on the io scheduler, and
        // concatMap keeps the results in keyword order before they reach the adapter on the main
        // thread.
        searchEditText.inputEditText.textChanges()
            .debounce(400, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                val hasKeyWord = it.length > 0
                if (!hasKeyWord) {
                    refreshList()
                }
                return@filter hasKeyWord
            }
            .observeOn(Schedulers.io())
            .concatMap { searchBoards(it.toString()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<BaseNode>>() {
                override fun onComplete() {
                    super.onComplete()
                    QtLog.logError(" 完成，重新订阅")
                }

                override fun onSubscribe(d: Disposable) {
                    // Only the newest stream stays live, and it is also registered through
                    // addDisposable with the fragment's disposables.
                    searchDisposable?.dispose()
                    searchDisposable = d
                    addDisposable(d)
                }

                override fun onNext(result: List<BaseNode>) {
                    // Search results replace the list, so a later refreshList sees a difference
                    // and restores nodeList.
                    adapter.setList(result.toMutableList())
                    if (result.isEmpty()) {
                        // An empty result shows a text-only empty view.
                        adapter.setEmptyView(createEmptyView("暂无匹配的结果"))
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    QtLog.logError(" 错误 ：${e.localizedMessage}")
                }
            })
    }

    /**
     * Hook called on every focus change; it does nothing here.
     */
    fun onSearchStateChanged(hasFocus: Boolean) {
    }

    private val title: String
        get() = getString(R.string.card_copy_select_board_title)

    /**
     * 根据keyword搜索
     */
    open fun searchBoards(keyWord: String): Observable<List<BaseNode>> =
        cardFacade.filterNodes(keyWord)

    fun createEmptyView(emptyText: String): View {
        // Inflated against the list's parent to get layout params but not attached, because the
        // adapter places the view itself.
        val emptyView = layoutInflater.inflate(
            R.layout.empty_content_view,
            recyclerView.parent as ViewGroup,
            false
        )
        val iconImage = emptyView.findViewById<ImageView>(R.id.iv_empty_icon)
        iconImage.visibility = View.GONE
        val textView = emptyView.findViewById<TextView>(R.id.tv_empty_text)
        textView.text = emptyText
        return emptyView
    }


    companion object {
        /**
         * Supplies an empty arguments Bundle.
         */
        fun newInstance(): SelectBoardFragment = SelectBoardFragment().apply {
            arguments = Bundle()
        }
    }
}
