package cn.valmeno.xrb.board.ui.facade

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorTodoNameJob(
    private val facade: CardDetailFacadeV2,
    private val name: String,
    private val todoId: String,
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            if (name.isEmpty()) {
                this@EditorTodoNameJob.facade.deleteTodo(todoId, name)
            } else {
                this@EditorTodoNameJob.facade.renameTodo(todoId, name)
            }
        }
    }
}
