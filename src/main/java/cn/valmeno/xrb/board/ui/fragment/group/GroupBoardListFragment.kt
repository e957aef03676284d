/*
 * Shows one group's boards in a two-column grid and opens a board, or the create page, on tap.
 * Boards come from a BoardGroupFacade scoped to the host activity, fetched off the main thread and
 * then handed to the adapter. The "···" button opens a menu whose star, group, archive and delete
 * actions go back through the same facade. Each subscribed event reruns lazyLoad, so the grid is
 * rebuilt from the facade rather than patched.
 */
package cn.valmeno.xrb.board.ui.fragment.group

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.event.BoardEntry
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.event.GroupMoveKanbanEvent
import cn.valmeno.xrb.board.sdk.model.isAdmin
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity
import cn.valmeno.xrb.board.ui.adapter.group.BoardGroupListAdapter
import cn.valmeno.xrb.board.ui.facade.BoardGroupFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import cn.valmeno.xrb.board.ui.helper.showArchiveBoardDialog
import cn.valmeno.xrb.board.ui.helper.showCardOptionsMenu
import cn.valmeno.xrb.board.ui.helper.showDeleteBoardDialog
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent
import com.alibaba.android.arouter.launcher.ARouter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The boards of one group ("ID_NO_GROUP": the boards in no group) on the boards tab, with the
 * create entry last; each board's "···" menu as on the all-groups page. The page loads again when
 * a board's star, group or state changes, or the account joins or leaves a board.
 */
class GroupBoardListFragment : ListFragment<BoardGroupListAdapter>() {

    companion object {
        /**
         * The group id travels in the "group_id" argument, which the groupId property reads back.
         */
        fun newInstance(groupId: String): GroupBoardListFragment {
            val fragment = GroupBoardListFragment()
            val bundle = Bundle()
            bundle.putString("group_id", groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Falls back to "ID_NO_GROUP" when there are no arguments or no "group_id" key, so a bare
     * instance lists the boards in no group.
     */
    private val groupId: String by lazy { arguments?.getString("group_id") ?: "ID_NO_GROUP" }

    private val facade: BoardGroupFacade by lazy {
        // Scoped to the activity, so every fragment in that activity that asks with the same class
        // gets the same facade instance.
        ViewModelProvider(_mActivity, BoardGroupFacade.ViewModeFactory(mLander.tag)).get(BoardGroupFacade::class.java)
    }

    override fun lazyLoad() {
        facade.launch {
            // The fetch runs in the background; the adapter is updated only after it returns.
            val boards = facade.runInBackground {
                if (groupId == "ID_NO_GROUP") facade.collectBoardsForGroups() else facade.getBoardsByGroupId(groupId)
            }
            // setList replaces the whole list, so repeated reloads from events never add duplicate
            // rows.
            adapter.setList(boards)
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.layoutManager = GridLayoutManager(_mActivity, 2)
    }

    override fun createAdapter(): BoardGroupListAdapter {
        val adapter = BoardGroupListAdapter(mLander.tag)
        adapter.setOnItemClickListener { _, _, position ->
            if (ClickGuard.isClickAllowed()) {
                val board = adapter.getItem(position)
                // A board with a null id is the create entry; any other board opens its detail
                // page with its theme color.
                val postcard = if (board.id != null) {
                    ARouter.getInstance().build("/board/detail/board/index")
                        .withString(ThemeColors.ExtraKeys.boardId, board.id)
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, board.themeColor)
                } else {
                    // the create entry makes the new board in this group
                    ARouter.getInstance().build("/board/create/board/index").apply {
                        // Only a real group id goes to the create page; from the no-group page it
                        // gets no groupId.
                        if (groupId != "ID_NO_GROUP") withString("groupId", groupId)
                    }
                }
                postcard.withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim).navigation(_mActivity)
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val board = adapter.getItem(position)
            // The create entry has no id, so its child clicks do nothing.
            val boardId = board.id ?: return@setOnItemChildClickListener
            if (view.id != R.id.iv_quick_opr) return@setOnItemChildClickListener
            // The menu passes the current star state and the facade gets its opposite: a starred
            // board calls starKanban(boardId, false).
            val onStar = { starred: Boolean -> facade.starKanban(boardId, !starred) }
            val onGroup = {
                FragmentRootActivity.startSelectGroup(_mActivity, Bundle().apply {
                    putString("board_id", boardId)
                    putString("group_id", groupId)
                })
            }
            // Admins also get the archive and delete entries; other members get only star and
            // group.
            if (board.isAdmin(mLander.tag)) {
                showCardOptionsMenu(_mActivity, board.isStar, onStar, onGroup,
                    Pair(false) { showArchiveBoardDialog(_mActivity) { facade.archiveKanban(boardId) } },
                    { showDeleteBoardDialog(_mActivity) { facade.deleteKanbanGroupOrArchive(boardId, board.name ?: "") } })
            } else {
                showCardOptionsMenu(_mActivity, board.isStar, onStar, onGroup)
            }
        }
        return adapter
    }

    override fun shouldRegisterEventBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardStarUpdateEvent(event: BoardStarUpdateEvent) = lazyLoad()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupMoveKanbanEvent(event: GroupMoveKanbanEvent) = lazyLoad()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardEvent(event: BoardEvent) = lazyLoad()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateBoard(event: BoardEntry) = lazyLoad()

    /** Added to or removed from a board, as the all-groups page follows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardMemberUpdateEvent(event: BoardSyncState) {
        // Events for other accounts are ignored, so only changes to this account's membership
        // reload the page.
        if (event.accountId == mLander.tag) lazyLoad()
    }
}
