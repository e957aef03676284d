/*
 * Asks the facade for its kanban node and posts that list, unchanged, to the given LiveData.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData

internal suspend fun getAllKanbanLambda(
    data: MutableLiveData<List<Any?>>,
    facade: BoardGroupFacade,
) {
    val groupFacade = facade
    val kanbanNode = groupFacade.getKanbanNode()
    data.postValue(kanbanNode)
}
