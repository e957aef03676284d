/*
 * Shows the boards the current account has starred as a two-column grid, and keeps that list in
 * step with EventBus events without reloading it. onLazyLoad fills the adapter from the facade's
 * LiveData. After that, star changes, renames, theme changes, archiving, deletion, member removal
 * and reordering each edit adapter.data in place and notify only the rows they touch. New rows go
 * before the first row with a later gmtCreate, while move events place a board next to a target
 * board. Whenever a removal leaves the list empty, the empty view is installed again.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.ThemeColors.ExtraKeys
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.isAdmin
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity
import cn.valmeno.xrb.board.ui.adapter.group.BoardGroupListAdapter
import cn.valmeno.xrb.board.ui.facade.BoardListFacade
import cn.valmeno.xrb.board.ui.helper.showCardOptionsMenu
import cn.valmeno.xrb.board.ui.helper.showDeleteBoardDialog
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent
import cn.valmeno.xrb.user.sdk.event.StarKanbanMoveUpdateEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class StarBoardListFragment : QMUIListFragment<BoardGroupListAdapter>() {

    /**
     * The ViewModel is scoped to this fragment, so every use of facade here shares one instance,
     * built by a factory that is given mLander.tag.
     */
    private val facade by lazy {
        ViewModelProvider(this, BoardListFacade.ViewModeFactory(mLander.tag)).get(
            BoardListFacade::class.java
        )
    }

    private lateinit var topBar: QMUITopBarLayout

    /**
     * Assigned in initViews. The observer in onLazyLoad reads it, so a LiveData emission before
     * initViews runs would fail on the uninitialized lateinit.
     */
    private lateinit var loadingView: QMUILoadingView

    override fun getLayoutId(): Int = R.layout.fragment_board_list_page

    override fun onLazyLoad() {
        // Each emission replaces the whole list. A null or empty result shows the empty view
        // instead, and either way the loading spinner is hidden.
        facade.getStarBoards().observe(this) { boards ->
            loadingView.visibility = View.GONE
            if (boards == null || boards.isEmpty()) {
                adapter.setEmptyView(createEmptyView())
            } else {
                adapter.setList(boards)
            }
        }
    }

    open fun createEmptyView(): View {
        val emptyView =
            layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false)
        emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.icon_collect_empty)
        val textView = emptyView.findViewById<TextView>(R.id.tv_empty_text)
        textView.text =   "还没有星标看板"

        return emptyView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardStarUpdateEvent(event: BoardStarUpdateEvent) {
        handleStarUpdate(event)
    }

    //看板成员更新事件：移除对应看板
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(event: BoardSyncState) {
        // Only member-delete commands count, and only when they name this account or carry
        // isLoaded. A BoardDTO holding just the id is built so that removeBoard can find the row
        // through indexOf.
        if (event.index == CMD_KANBAN_MEMBER_DELETE && (event.accountId == mLander.tag || event.isLoaded)) {
            val board = BoardDTO().apply {
                id = event.boardId
            }
            removeBoard(board)
        }
    }


    //收到看板更新事件，如名称、主题色的修改及看板移除等
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        when (event.index) {
            CMD_KANBAN_NAME_UPDATE -> updateBoardName(event)
            CMD_KANBAN_THEME_UPDATE -> updateBoardThemeColor(event)
            CMD_KANBAN_ARCHIVED_UPDATE -> handleBoardUpdate(event)
            CMD_KANBAN_DELETE -> removeBoard(event.boardDTO)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStarKanbanMoveUpdateEvent(event: StarKanbanMoveUpdateEvent) {
        // Moves work on adapter.data directly, so the RecyclerView must be told with
        // notifyItemMoved. Adapter positions are shifted by headerLayoutCount because header rows
        // come before the data rows.
        val startKanbans = adapter.data
        val fromIndex = startKanbans.indexOfFirst { it.id == event.mo.fromKanbanId }
        if (fromIndex == -1) return

        // A missing, empty or unknown target id falls back to index 0.
        val toIndex = event.mo.toKanbanId?.let { toKanbanId ->
            startKanbans.indexOfFirst { it.id == toKanbanId }.takeIf { it >= 0 } ?: 0
        } ?: 0

        if (isValidPosition(fromIndex) && isValidPosition(toIndex)) {
            // Moving down: after removeAt, the target has shifted up by one, so inserting at
            // toIndex puts the board just after it. For example, in [A,B,C,D] moving A to C gives
            // [B,C,A,D].
            if (fromIndex < toIndex) {
                startKanbans.add(toIndex, startKanbans.removeAt(fromIndex))
                adapter.notifyItemMoved(
                    fromIndex + adapter.headerLayoutCount,
                    toIndex + adapter.headerLayoutCount
                )
            } else if (toIndex == 0 && event.mo.toKanbanId.isNullOrEmpty()) {
                startKanbans.add(toIndex, startKanbans.removeAt(fromIndex))
                adapter.notifyItemMoved(
                    fromIndex + adapter.headerLayoutCount,
                    toIndex + adapter.headerLayoutCount
                )
            } else {
                // Moving up: insert after the target. For example, in [A,B,C,D] moving D to B
                // removes D, then inserts it at 2, giving [A,B,D,C].
                startKanbans.add(toIndex + 1, startKanbans.removeAt(fromIndex))
                adapter.notifyItemMoved(
                    fromIndex + adapter.headerLayoutCount,
                    toIndex + 1 + adapter.headerLayoutCount
                )
            }

        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews(rootView: View?) {
        // The top bar is set up before super.initViews, and the loading view is looked up after
        // it.
        rootView?.let { initTopBar(it) }
        super.initViews(rootView)
        loadingView = findView(rootView, R.id.cpb_loading) as QMUILoadingView
    }

    private fun initTopBar(rootView: View) {
        topBar = findView(rootView, R.id.topbar) as QMUITopBarLayout
        topBar.setTitle(getTopBarTitle())
        topBar.setBackgroundColor(
            ContextCompat.getColor(
                baseFragmentActivity,
                android.R.color.white
            )
        )

        // Taps on the back button are throttled and close this page.
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> {
            popBackStack()
        })
    }

    open fun getTopBarTitle(): String {
        return "星标看板"
    }

    override fun createAdapter(): BoardGroupListAdapter {
        val adapter = BoardGroupListAdapter(mLander.tag)
        adapter.setOnItemClickListener { _, _, position ->
            if (ClickGuard.isClickAllowed()) {
                this.adapter.getItem(position)?.let {
                    // Passes the board id and its theme color to the detail route, which opens
                    // with a bottom-enter animation.
                    ARouter.getInstance().build("/board/detail/board/index")
                        .withString(ExtraKeys.boardId, it.id)
                        .withInt(ExtraKeys.boardThemeColor, it.themeColor)
                        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                        .navigation(baseFragmentActivity)
                }
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val id = view.id
            // Only the quick-operation icon reacts. Rows whose board has no id do nothing.
            if (id == R.id.iv_quick_opr) {
                val boardDTO = this.adapter.getItem(position)
                val boardId = boardDTO.id ?: return@setOnItemChildClickListener
                val activity = baseFragmentActivity
                // Admins get a longer menu that also has archive and delete actions. Other members
                // can only toggle the star or move the board to a group.
                if (boardDTO.isAdmin(mLander.tag)) {
                    showCardOptionsMenu(
                        activity,
                        starred = boardDTO.isStar,
                        onUpdateStar = { isStar ->
                            facade.updateKanbanFlag(boardId, !isStar)
                        },
                        onGroup = { openBoard(boardId) },
                        archive = Pair(false) {
                            facade.hideKanban(boardId)
                        },
                        onDelete = {
                            showDeleteBoardDialog(baseFragmentActivity) {
                                facade.renameKanban(boardId, boardDTO.name ?: "")
                            }
                        }
                    )
                } else {
                    showCardOptionsMenu(
                        activity,
                        starred = boardDTO.isStar,
                        onUpdateStar = { isStar ->
                            facade.updateKanbanFlag(boardId, !isStar)
                        },
                        onGroup = {
                            openBoard(boardId)
                        })
                }
            }
        }
        return adapter
    }


    override fun setupRecyclerView(rv: RecyclerView?) {
        rv?.let {
            // The guard stops repeated setup from stacking a second spacing decoration. Spacing is
            // 12dp between rows and 16dp between columns, with no outer edge spacing.
            if (rv.itemDecorationCount == 0) {
                val spaceBuild = GridSpacingItemDecoration.builder()
                spaceBuild.setVerticalSpacing(
                    DensityUtils.dp2px(
                        baseFragmentActivity,
                        12f
                    )
                )
                spaceBuild.setHorizontalSpacing(
                    DensityUtils.dp2px(
                        baseFragmentActivity,
                        16f
                    )
                )
                spaceBuild.setIncludeEdge(false)
                it.addItemDecoration(spaceBuild.build())
            }

            val vp = DensityUtils.dp2px(baseFragmentActivity, 16f)
            val hp = DensityUtils.dp2px(baseFragmentActivity, 20f)
            // Padding is 20dp left and right and 16dp top and bottom, around a two-column grid.
            it.setPadding(hp, vp, hp, vp)
            it.setHasFixedSize(true)
            it.layoutManager = GridLayoutManager(baseFragmentActivity, 2)
        }
    }

    private fun openBoard(boardId: String) {
        // groupId is null when the facade finds no group, and it is then stored as a null extra.
        val groupId = facade.getKanbanGroup(boardId)?.id

        val bundle = Bundle()
        bundle.putString("board_id", boardId)
        bundle.putString("group_id", groupId)

        FragmentRootActivity.startSelectGroup(baseFragmentActivity, bundle)
    }


    private fun updateBoardName(event: BoardEvent) {
        // The lookup depends on BoardDTO equality, since the event carries its own instance. Only
        // the name is copied onto the listed item, which keeps its other fields.
        val index = adapter.data.indexOf(event.boardDTO)
        if (index != -1) {
            adapter.getItem(index).name = event.boardDTO.name
            adapter.notifyItemChanged(index)
        }
    }

    private fun updateBoardThemeColor(event: BoardEvent) {
        val index = adapter.data.indexOf(event.boardDTO)
        if (index != -1) {
            adapter.getItem(index).themeColor = event.boardDTO.themeColor
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * A board that is not listed leaves the list unchanged, but the empty check still runs.
     */
    private fun removeBoard(boardDTO: BoardDTO) {
        val index = adapter.data.indexOf(boardDTO)
        if (index != -1) {
            adapter.removeAt(index)
        }
        if (adapter.data.isEmpty()) {
            adapter.setEmptyView(createEmptyView())
        }

    }

    open fun handleStarUpdate(event: BoardStarUpdateEvent) {
        // Loads the board fresh from the facade. A board that is not listed is inserted in
        // creation order, and a listed one is removed only when the event clears its star.
        facade.getBoardById(event.boardId).observe(this) { board ->
            if (board != null) {
                if (adapter.data.indexOf(board) == -1) {
                    // For example, with listed gmtCreate values [10, 20, 30] and a new board at
                    // 25, startIndex is 2, so it goes between 20 and 30. A board newer than all of
                    // them is appended.
                    val startIndex = adapter.data.indexOfFirst { it.gmtCreate > board.gmtCreate }
                    if (startIndex == -1) {
                        adapter.addData(board)
                    } else {
                        adapter.addData(startIndex, board)
                    }
                } else {
                    if (!event.isStar) {
                        adapter.remove(board)
                        if (adapter.data.isEmpty()) {
                            adapter.setEmptyView(createEmptyView())
                        }
                    }
                }

            }
        }
    }

    open fun handleBoardUpdate(event: BoardEvent) {
        val board = event.boardDTO
        // Unstarred boards are ignored here, because the list only holds starred ones.
        if (!board.isStar) {
            return
        }

        // Archiving removes the row. The empty view returns when it was the last one.
        if (board.isArchived) {
            val index = adapter.data.indexOf(board)
            if (index != -1) {
                adapter.removeAt(index)
                if (adapter.data.isEmpty()) {
                    adapter.setEmptyView(createEmptyView())
                }
            }
            return
        }

        // A board already listed stays in its one row, as in handleStarUpdate.
        if (adapter.data.indexOf(board) != -1) {
            return
        }
        // An unarchived starred board that is not yet listed is inserted at the same
        // creation-order position that handleStarUpdate uses.
        val startIndex = adapter.data.indexOfFirst { it.gmtCreate > board.gmtCreate }
        if (startIndex == -1) {
            adapter.addData(board)
        } else {
            adapter.addData(startIndex, board)
        }
    }


    private fun isValidPosition(position: Int): Boolean {
        // Checks indexes into adapter.data only, so header rows are not counted.
        return position >= 0 && position < adapter.data.size
    }
}
