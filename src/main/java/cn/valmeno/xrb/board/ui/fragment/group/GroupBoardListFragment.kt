package cn.valmeno.xrb.board.ui.fragment.group

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.BoardGroupListAdapter
import cn.valmeno.xrb.board.ui.facade.BoardGroupFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The boards of one group ("ID_NO_GROUP": the boards in no group) on the boards tab, with the
 * create entry last.
 */
class GroupBoardListFragment : ListFragment<BoardGroupListAdapter>() {

    companion object {
        fun newInstance(groupId: String): GroupBoardListFragment {
            val fragment = GroupBoardListFragment()
            val bundle = Bundle()
            bundle.putString("group_id", groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val groupId: String by lazy { arguments?.getString("group_id") ?: "ID_NO_GROUP" }

    private val facade: BoardGroupFacade by lazy {
        ViewModelProvider(_mActivity, BoardGroupFacade.ViewModeFactory(mLander.tag)).get(BoardGroupFacade::class.java)
    }

    override fun lazyLoad() {
        facade.launch {
            val boards = facade.runInBackground {
                if (groupId == "ID_NO_GROUP") facade.collectBoardsForGroups() else facade.getBoardsByGroupId(groupId)
            }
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
                val postcard = if (board.id != null) {
                    ARouter.getInstance().build("/board/detail/board/index")
                        .withString(ThemeColors.ExtraKeys.boardId, board.id)
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, board.themeColor)
                } else {
                    // the create entry makes the new board in this group
                    ARouter.getInstance().build("/board/create/board/index").apply {
                        if (groupId != "ID_NO_GROUP") withString("groupId", groupId)
                    }
                }
                postcard.withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim).navigation(_mActivity)
            }
        }
        return adapter
    }
}
