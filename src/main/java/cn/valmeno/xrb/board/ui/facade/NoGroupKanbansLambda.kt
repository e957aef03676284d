/*
 * Loads the boards that belong to no kanban group and posts them to the given LiveData, or posts
 * null if any database lookup returns null. Group membership comes from
 * facade.getLocalKanbanGroups, and the kanbanIds of the cached no_group_id entry are passed to
 * sortBoardsByRegulation to order the boards.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import kotlinx.coroutines.CoroutineScope

class NoGroupKanbansLambda(
    private val data: MutableLiveData<MutableList<BoardDTO>?>,
    private val facade: BoardGroupFacade,
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val kanbans = facade.runInBackground {
            val kanbanGroups: List<KanbanGroupDTO>? = facade.getLocalKanbanGroups()
            val remoteGroupNoKanbansIds = kanbanGroups?.find { it.id == "no_group_id" }
            var kanbanGroupsWithNoKanbans = kanbanGroups?.filter { it.id != "no_group_id" }
            var remoteNoGroupBoards: MutableList<BoardDTO>?
            if (kanbanGroupsWithNoKanbans.isNullOrEmpty()) {
                // 获取未分组的看板信息
                remoteNoGroupBoards = facade.mBoardDBService.listBoards(false)?.toMutableList() ?: return@runInBackground null
                // With no real groups, every board from listBoards(false) counts as ungrouped, and
                // a missing no_group_id entry gives an empty ordering list.
                val noGroupBoardIds = remoteGroupNoKanbansIds?.kanbanIds ?: emptyList()
                facade.sortBoardsByRegulation(remoteNoGroupBoards, noGroupBoardIds)
            } else {
                // 获取所有分组的看板ID
                val groupBoardIds = kanbanGroupsWithNoKanbans.mapNotNull { it.kanbanIds }.flatten()
                // 获取没有在分组中的看板ID
                val possibleNoGroupBoardIds = facade.mBoardDBService.listBoardIdsByFlag(false)?.toMutableList()?.apply {
                    // Strips every id held by a group; for example, [a, b, c] minus group ids [b]
                    // leaves [a, c]. Groups with null kanbanIds were skipped by mapNotNull.
                    removeAll(groupBoardIds)
                } ?: return@runInBackground null
                // 获取这些不在分组中的看板信息
                remoteNoGroupBoards = facade.mBoardDBService.listBoardsByIds(possibleNoGroupBoardIds)?.toMutableList() ?: return@runInBackground null
                val noGroupBoardIds = remoteGroupNoKanbansIds?.kanbanIds ?: emptyList()
                facade.sortBoardsByRegulation(remoteNoGroupBoards, noGroupBoardIds)
            }
            remoteNoGroupBoards
        }
        // kanbans is null when any lookup above returned null.
        data.postValue(kanbans)
    }
}
