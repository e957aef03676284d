/*
 * Shows the user's archived boards in a grid and keeps that list in step with board events.
 * lazyLoad fills the adapter from the facade's archived-board LiveData, and setupRecyclerView and
 * onConfigurationChanged size the grid for tablet or phone. EventBus handlers run on the main
 * thread and dispatch by command index to helpers that remove, insert or redraw rows in the
 * adapter's data, which is the only list state the fragment keeps. Rows are matched by BoardDTO
 * equality, except in updateStarState, which matches by id.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.ThemeColors.ExtraKeys
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.isAdmin
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.BoardGroupListAdapter
import cn.valmeno.xrb.board.ui.facade.BoardListFacade
import cn.valmeno.xrb.board.ui.helper.CardLayoutHelper
import cn.valmeno.xrb.board.ui.helper.showCardOptionsMenu
import cn.valmeno.xrb.board.ui.helper.showDeleteBoardDialog
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent
import com.alibaba.android.arouter.launcher.ARouter
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArchiveBoardListFragment : ListFragment<BoardGroupListAdapter>() {


    /**
     * Created on first use and scoped to this fragment, so every handler and lazyLoad share one
     * facade built with lander.tag.
     */
    private val facade by lazy {
        ViewModelProvider(
            this, BoardListFacade.ViewModeFactory(
                lander.tag
            )
        ).get(
            BoardListFacade::class.java
        )
    }

    companion object {
        fun newInstance(): ArchiveBoardListFragment {
            return ArchiveBoardListFragment().apply {
                // An empty Bundle is attached so arguments is non-null even though nothing is
                // passed.
                arguments = Bundle()
            }
        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Tablets get 12dp spacing both ways; phones get 12dp horizontal and 16dp vertical.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return if (DeviceUtils.isTablet(_mActivity)) {
            GridSpacingItemDecoration.newBuilder().apply {
                horizontalSpacing(dpToPx(12f))
                verticalSpacing(dpToPx(12f))
            }.build()
        } else {
            GridSpacingItemDecoration.newBuilder().apply {
                horizontalSpacing(dpToPx(12f))
                verticalSpacing(dpToPx(16f))
            }.build()
        }
    }

    private fun refreshItem(event: BoardEvent) {
        // The lookup depends on BoardDTO.equals, so the event's DTO must compare equal to the
        // adapter's instance for the row to be redrawn.
        val indexOf = adapter.data.indexOf(event.boardDTO)
        if (indexOf != -1) {
            adapter.notifyItemChanged(indexOf)
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.apply {
            // Adding the decoration only when none exists keeps repeated setup calls from stacking
            // spacing.
            if (this.itemDecorationCount == 0) {
                addItemDecoration(createItemDecoration())
            }
            setHasFixedSize(true)
            clipToPadding = false

            val layoutManager = if (DeviceUtils.isTablet(_mActivity)) {
                // The pair gives the column count in first and the end padding in second.
                val smallCardLayout = CardLayoutHelper.getSmallCardLayout(_mActivity)
                val paddingEnd = smallCardLayout.second

                setPadding(
                    dpToPx(20f),
                    dpToPx(16f),
                    paddingEnd,
                    dpToPx(20f)
                )

                GridLayoutManager(_mActivity, smallCardLayout.first)
            } else {
                // Phones always use two columns with 20dp side padding and 16dp top and bottom
                // padding.
                val padding = dpToPx(16f)
                val padding20 = dpToPx(20f)
                setPadding(padding20, padding, padding20, padding)
                GridLayoutManager(_mActivity, 2)
            }
            setLayoutManager(layoutManager)
        }
    }

    override fun createAdapter(): BoardGroupListAdapter {
        return BoardGroupListAdapter(lander.tag).apply {
            setAdminOnly(true)
            setOnItemClickListener { _, _, position ->
                if (ClickGuard.isClickAllowed()) {
                    // The safe cast skips navigation if the item at this position is not a
                    // BoardDTO.
                    val info = this@ArchiveBoardListFragment.adapter.getItem(position) as? BoardDTO
                    if (info != null) {
                        ARouter.getInstance()
                            .build("/board/detail/board/index")
                            .withString(
                                ExtraKeys.boardId,
                                info.id
                            )
                            .withInt(
                                ExtraKeys.boardThemeColor,
                                info.themeColor
                            )
                            .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                            .navigation(_mActivity)
                    }
                }
            }

            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.iv_quick_opr) {
                    val info = this@ArchiveBoardListFragment.adapter.getItem(position)
                    val boardId = info.id
                    // Boards with no id are ignored, because the menu actions need the id.
                    if (boardId != null) {
                        //只有管理员可以操作
                        if (info.isAdmin(lander.tag)) {
                            showCardOptionsMenu(
                                _mActivity,
                                archive = Pair(true) {
                                    // The archive entry is passed as a Pair with true, and hiding
                                    // goes through the facade by board id.
                                    facade.hideKanban(boardId)
                                },
                                onDelete = {
                                    showDeleteBoardDialog(_mActivity) {
                                        facade.renameKanban(
                                            boardId, info.name ?: ""
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    private fun removeBoard(boardDTO: BoardDTO) {
        val indexOf = adapter.data.indexOf(boardDTO)
        if (indexOf != -1) {
            // If the list becomes empty after this removal, the empty view is set so the grid does
            // not stay blank.
            adapter.removeAt(indexOf)
        }

        if (adapter.data.isEmpty()) {
            adapter.setEmptyView(createEmptyView())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardStarUpdateEvent(event: BoardStarUpdateEvent) {
        // Star changes carry only an id and a flag, so the full board is fetched before the list
        // is touched.
        updateStarState(event)
    }

    /**
     * 创建自定义的emptyView
     */
    fun createEmptyView(): View {
        // Inflated against recyclerViewParent without attaching, so layout params resolve while
        // the adapter owns the view.
        val emptyView = layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false)
        emptyView.findViewById<ImageView>(R.id.iv_empty_icon).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.icon_empty_board)
        }
        emptyView.findViewById<TextView>(R.id.tv_empty_text).text = "还没有归档的看板"
        return emptyView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets are re-laid out, because their column count and end padding depend on the
        // current width; phones keep two columns.
        val recyclerView = adapter.recyclerView
        if (DeviceUtils.isTablet(_mActivity)) {
            val smallCardLayout = CardLayoutHelper.getSmallCardLayout(_mActivity)
            val paddingEnd = smallCardLayout.second

            recyclerView.setPadding(
                dpToPx(20f),
                dpToPx(16f),
                paddingEnd,
                dpToPx(20f)
            )
            (recyclerView.layoutManager as GridLayoutManager).spanCount = smallCardLayout.first
            // A full rebind is needed because every cell's width changes with the new span count.
            adapter.notifyDataSetChanged()
        }
    }


    private fun refreshArchiveState(event: BoardEvent) {
        val boardDTO = event.boardDTO
        val indexOf = adapter.data.indexOf(boardDTO)
        // An archived board missing from the list is added, and an unarchived one present in the
        // list is removed; other cases return early.
        if (boardDTO.isArchived) {
            if (indexOf != -1) return //不用处理
            var addIndex =
                adapter.data.indexOfFirst { it.gmtCreate > boardDTO.gmtCreate }
            if (addIndex == -1) {
                adapter.addData(boardDTO)
            } else {
                adapter.addData(addIndex, boardDTO)
            }
        } else {
            if (indexOf == -1) return  //不用处理
            adapter.removeAt(indexOf)
            if (adapter.data.isEmpty()) {
                adapter.setEmptyView(createEmptyView())
            }
        }
    }

    private fun updateStarState(event: BoardStarUpdateEvent) {
        // Each star event adds a new observer on the board's LiveData, tied to this fragment's
        // lifecycle.
        facade.getBoardById(event.boardId).observe(this) {
            if (it != null) {
                // Matching by id here, not by equals, finds the row even when the fetched object
                // is a different instance.
                val indexOfFirst = adapter.data.indexOfFirst { inter -> it.id == inter.id }
                if (it.isArchived) {
                    if (indexOfFirst == -1) {
                        val addIndex =
                            adapter.data.indexOfFirst { sss -> sss.gmtCreate > it.gmtCreate }
                        if (addIndex == -1) {
                            adapter.addData(it)
                        } else {
                            adapter.addData(addIndex, it)
                        }
                    } else {
                        // Only isStar is copied onto the existing row; the rest of the adapter's
                        // instance is left as is.
                        adapter.data[indexOfFirst].isStar = event.isStar
                        adapter.notifyItemChanged(indexOfFirst)
                    }

                } else {
                    // A board that is no longer archived is dropped from this list if present.
                    if (indexOfFirst != -1) {
                        adapter.removeAt(indexOfFirst)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(boardMemberUpdateEvent: BoardSyncState) {
        when (boardMemberUpdateEvent.index) {
            CMD_KANBAN_MEMBER_DELETE -> {
                // The row is removed when the removed member's accountId equals lander.tag, or
                // when the event's isLoaded flag is set.
                if (boardMemberUpdateEvent.accountId == lander.tag ||
                    boardMemberUpdateEvent.isLoaded
                ) {
                    // A DTO holding only the id is built for the lookup, so removal works only if
                    // BoardDTO equality compares ids.
                    removeBoard(BoardDTO().also { it.id = boardMemberUpdateEvent.boardId })
                }
            }
            else -> {
                //do nothing
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(boardUpdateEvent: BoardEvent) {
        // Command indexes not listed here are ignored.
        when (boardUpdateEvent.index) {
            CMD_KANBAN_DELETE -> {
                removeBoard(boardUpdateEvent.boardDTO)
            }
            CMD_KANBAN_NAME_UPDATE -> {
                updateBoardName(boardUpdateEvent)
            }
            CMD_KANBAN_THEME_UPDATE -> {
                updateBoardColor(boardUpdateEvent)
            }
            CMD_KANBAN_ARCHIVED_UPDATE -> {
                refreshArchiveState(boardUpdateEvent)
            }
            CMD_KANBAN_MEMBER_ROLE_UPDATE -> {
                refreshItem(boardUpdateEvent)
            }
        }
    }

    private fun updateBoardName(boardUpdateEvent: BoardEvent) {
        val indexOf = adapter.data.indexOf(boardUpdateEvent.boardDTO)
        if (indexOf != -1) {
            // The name is copied onto the adapter's own instance, because the event's DTO may be a
            // separate object that merely compares equal.
            adapter.getItem(indexOf).name = boardUpdateEvent.boardDTO.name
            adapter.notifyItemChanged(indexOf)
        }
    }

    /**
     * 处理主题更新
     */
    private fun updateBoardColor(boardUpdateEvent: BoardEvent) {
        val indexOf = adapter.data.indexOf(boardUpdateEvent.boardDTO)
        if (indexOf != -1) {
            // The same copy-then-redraw pattern as updateBoardName, applied to themeColor.
            adapter.getItem(indexOf).themeColor = boardUpdateEvent.boardDTO.themeColor
            adapter.notifyItemChanged(indexOf)
        }
    }

    override fun lazyLoad() {
        facade.getArchivedBoards().observe(this) {
            // A null or empty result shows the empty view; any other result replaces the whole
            // list with setList.
            if (it.isNullOrEmpty()) {
                adapter.setEmptyView(createEmptyView())
            } else {
                adapter.setList(it)
            }
        }
    }

}
