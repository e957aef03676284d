/*
 * Loads kanban groups, removes the stored no-group entry, may append a synthetic one, and posts
 * the list.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO

internal suspend fun getKanbanGroupListLambda(
    kanbanGroupListLiveData: MutableLiveData<List<KanbanGroupDTO>>,
    facade: BoardGroupFacade,
    includeNoGroup: Boolean,
) {
    val boards = facade.runInBackground {
        val allGroups = facade.mBoardDBService.listKanbanGroups()
        val groups = allGroups?.filter { it.id != "no_group_id" }?.toMutableList()
        // The extra entry is appended only if real groups remain, so an empty list stays empty.
        if (groups != null && includeNoGroup && groups.isNotEmpty()) {
            groups.add(KanbanGroupDTO(
                id = "ID_NO_GROUP",
                name = "不分组",
            ))
        }
        // Null from the database posts an empty list.
        groups ?: emptyList()
    }
    kanbanGroupListLiveData.postValue(boards)
}
