package cn.valmeno.xrb.board.ui.facade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CardDetailFacadeV2.createTodo(parentId: String?) {
    withContext(Dispatchers.IO) {
        // Does nothing when the repository has no current id.
        val todoId = cardRepository.currentId ?: return@withContext
        addTodo(todoId, parentId)
    }
}
