package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline
import im.valmeno.xrb.msg.mo.kanban.CheckMember

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CardDetailFacadeV2.createCheck(
    parentId: String,
    name: String,
    position: Long,
    isComplete: Boolean,
    members: List<CheckMember>,
    gmtDeadlines: List<CheckGmtDeadline>,
    onCreated: (CardTodoVO) -> Unit,
    listId: String,
    sortIndex: Int
) {
    withContext(Dispatchers.IO) {
        // With no id, nothing is built, reported or sent.
        val todoId = uploadService.getUploadStatus() ?: return@withContext
        // hand the new item to the caller through the facade's launcher
        launchUI {
            // The item is built only from the arguments and the fetched id, not from any server
            // reply.
            val cardTodoVO = CardTodoVO().apply {
                this.todoId = todoId
                this.parentId = parentId
                this.cardId = this@createCheck.cardId()
                this.name = name
                this.position = position
                this.isComplete = isComplete
                this.members = members
                this.lastName = name
                this.gmtDeadlines = gmtDeadlines
            }
            onCreated.invoke(cardTodoVO)
        }
        sendService.sendCreateCheckItem(
            listId,
            cardId(),
            parentId,
            todoId,
            name,
            position,
            sortIndex,
            members,
            gmtDeadlines,
        )
        // Completion is sent as its own update after the create message, rather than as part of
        // it.
        if (isComplete) updateTodoFlag(parentId, todoId, name, true)
    }
}
