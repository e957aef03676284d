/*
 * Looks up one kanban group by id through the facade's database service and posts the result, null
 * included.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO

internal suspend fun getKanbanGroupByGroupIdLambda(
    data: MutableLiveData<KanbanGroupDTO?>,
    facade: BoardGroupFacade,
    groupId: String,
) {
    val kanbanGroupById = facade.runInBackground {
        facade.accessBoardDbService().getKanbanGroupById(groupId)
    }
    data.postValue(kanbanGroupById)
}
