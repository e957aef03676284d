/*
 * Builds the ordered kanban group list and posts it to the given LiveData. Inside
 * facade.runInBackground it fetches groups from mBoardService and falls back to
 * facade.getLocalKanbanGroups only when the fetch returns nothing. Any no_group_id entry from
 * either source is dropped, and new all-group and no-group entries are built around the remaining
 * groups.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import kotlinx.coroutines.CoroutineScope

class GetKanbanGroupsLambda constructor(
    private val data: MutableLiveData<List<KanbanGroupDTO>>,
    private val facade: BoardGroupFacade,
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val orderedGroups: List<KanbanGroupDTO> = facade.runInBackground {
            val fetchedGroups: MutableList<KanbanGroupDTO> = facade.mBoardService.getKanbanGroups().toMutableList()
            //排序
            if (fetchedGroups.size > 1) {
                // Sorting is skipped for fewer than two groups, since there is nothing to reorder.
                fetchedGroups.sortWith(KanbanGroupPositionComparator())
            }
            val remoteNoGroup = fetchedGroups.find { it.id == "no_group_id" }
            var remoteGroups: List<KanbanGroupDTO>? = fetchedGroups.filter { it.id != "no_group_id" }
            var cacheNoGroup: KanbanGroupDTO? = null
            // 仅当取回的分组列表本身为空时才使用缓存的分组
            if (fetchedGroups.isEmpty()) {
                val ungroupedGroups: List<KanbanGroupDTO>? = facade.getLocalKanbanGroups()
                remoteGroups = ungroupedGroups?.filter { it.id != "no_group_id" }
                cacheNoGroup = ungroupedGroups?.find { it.id == "no_group_id" }
            }
            var orderedGroups: List<KanbanGroupDTO>
            // Without real groups, from either the fetch or the cache, the result is a single
            // no-group entry with no board ids.
            if (remoteGroups.isNullOrEmpty()) {
                orderedGroups = listOf(KanbanGroupDTO.createNoGroup())
            } else {
                orderedGroups = mutableListOf()
                // The all-group entry comes first, followed by the real groups in their sorted
                // order.
                orderedGroups.add(KanbanGroupDTO.createAllGroup())
                orderedGroups.addAll(remoteGroups)
                // 获取未分组的看板信息
                val cacheKanbans = facade.mBoardDBService.listBoardIdsByFlag(false)
                if (cacheKanbans != null && cacheKanbans.isNotEmpty()) {
                    val cacheBoardIds = cacheKanbans.toMutableList().apply {
                        val boardIdsInGroup: MutableList<String> = mutableListOf()
                        remoteGroups.forEach { boardGroupDTO ->
                            val kanbanIds = boardGroupDTO.kanbanIds
                            if (!kanbanIds.isNullOrEmpty()) {
                                boardIdsInGroup.addAll(kanbanIds)
                            }
                        }
                        // Leaves only the local board ids that no group claims; for example, local
                        // ids [a, b, c] with groups holding [a] and [c] leaves [b].
                        removeAll(boardIdsInGroup)
                    }
                    // The no-group entry is appended only when at least one board is left
                    // ungrouped.
                    if (cacheBoardIds.isNotEmpty()) {
                        orderedGroups.add(KanbanGroupDTO.createNoGroup(cacheBoardIds))
                    }
                }
            }
            orderedGroups
        }
        data.postValue(orderedGroups)
    }
}
