/*
 * Reuses the board list, search and top bar of SelectBoardFragment but backs them with
 * CopyAisleFacade. Groups are loaded into aisleFacade.nodes, and searches go through searchNodes.
 * Tapping any board posts its id and name to boardLiveData and returns to the previous screen.
 * Every parent method that reads cardFacade is overridden, so that lazy facade is never created
 * here.
 */
package cn.valmeno.xrb.board.ui.fragment.copy

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.facade.CopyAisleFacade
import com.chad.library.adapter.base.entity.node.BaseNode
import io.reactivex.Observable

class SelectBoardFragment2 : SelectBoardFragment() {

    private val aisleFacade by lazy {
        ViewModelProvider(baseFragmentActivity, CopyAisleFacade.ViewModeFactory(mLander.tag)).get(
            CopyAisleFacade::class.java
        )
    }


    /**
     * Skips the parent's version so that only the aisle facade is observed; the grouping rule
     * matches the parent's.
     */
    override fun onLazyLoad() {
        llContent.visibility = View.GONE
        aisleFacade.obtainGroupKanban().observe(this, Observer {
            llContent.visibility = View.VISIBLE
            if (it.size > 1 || it[0].groupId != "ID_NO_GROUP") {
                aisleFacade.nodes = it
                adapter.setList(aisleFacade.nodes)
            } else {
                addDecorationIfNeeded()
                aisleFacade.nodes = it[0].childNode ?: emptyList()
                adapter.setList(aisleFacade.nodes)
            }
        })
    }

    override fun refreshList() {
        if (adapter.data != aisleFacade.nodes) {
            adapter.setList(aisleFacade.nodes)
        }
    }

    override fun getThemeColor5(): Int {
        // Falls back to a fixed color when the facade has no board.
        return aisleFacade.board?.themeColor ?: 0xffd64e
    }

    /**
     * 根据keyword搜索
     */
    override fun searchBoards(keyWord: String): Observable<List<BaseNode>> =
        aisleFacade.searchNodes(keyWord)

    /**
     * Unlike the parent, every ItemKanbanNode is accepted. postValue delivers the new BoardDTO
     * asynchronously on the main thread.
     */
    override fun onItemClicked(position: Int) {
        val node = adapter.getItem(position)
        if (node is ItemKanbanNode) {
            aisleFacade
                .boardLiveData
                .postValue(BoardDTO().apply {
                    id = node.boardDTO?.id
                    name = node.boardDTO?.name
                })
            popBackStack()
        }
    }


    companion object {
        fun newInstance(): SelectBoardFragment2 = SelectBoardFragment2()
    }
}
