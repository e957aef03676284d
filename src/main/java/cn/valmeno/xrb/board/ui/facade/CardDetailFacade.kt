package cn.valmeno.xrb.board.ui.facade

import android.text.TextUtils
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.ui.domain.card.ToDoEntity
import cn.zenranix.socket.sdk.CardSendMessageService
import cn.zenranix.socket.sdk.OperateUploadService

class CardDetailFacade : BaseFacade() {

    /**
     * Lazy, so each service is looked up on first access instead of at construction.
     */
    private val sendServiceLazy: Lazy<CardSendMessageService> = serviceLocatorLazy()
    private val uploadServiceLazy: Lazy<OperateUploadService> = serviceLocatorLazy()
    private val sendService: CardSendMessageService get() = sendServiceLazy.value
    private val uploadService: OperateUploadService get() = uploadServiceLazy.value

    var cardDTO: ComplexCardDTO? = null
    lateinit var boardName: String
    lateinit var aisleName: String

    private fun sendTodoTitle(id: String, uploadId: String) {
        sendService.sendCardEdit(boardName, aisleName, id, uploadId)
    }

    private fun sendTodoOrder(id: String, cardId: String) {
        val todoSize = (cardDTO?.todoIds?.count()?:0)+1
        val order = MAX_TIME * todoSize
        sendService.sendCardTimed(boardName, aisleName, id, cardId, order)
    }

    private fun sendTodoPosition(id: String, cardId: String, index: Int, lastId: String, todoNum: Int) {
        // Orders step by MAX_TIME per position: index 2 gives 3 * 1048576 = 3145728.
        val order = MAX_TIME * (index + 1)
        sendService.sendCreateCheckItem(boardName, aisleName, id, cardId, lastId, order, todoNum)
    }

    private fun sendTodoName(id: String, cardId: String, name: String) {
        sendService.sendUpdateCheckItem(boardName, aisleName, id, cardId, name)
    }

    fun sendTodoComplete(todoId: String, id: String, name: String, complete: Boolean) {
        sendService.sendCardFlag(boardName, aisleName, todoId, name, id, complete)
    }

    private fun sendTodoStatus(id: String, cardId: String, lastId: String) {
        sendService.sendCardToggleAt(boardName, aisleName, id, lastId, cardId)
    }

    fun uploadTodoOperations(list: List<ToDoEntity>) {
        ThreadHelper.executeOnNamedThread(SUB_THREAD_NAME) {
            // If no id is returned, the whole list is dropped and nothing is sent.
            val cardId = uploadService.getUploadStatus() ?: return@executeOnNamedThread
            list.forEachIndexed { index, toDo ->
                val item = toDo.cardToDoDTO
                // The first entry goes through sendTodoOrder; later entries are created as check
                // items.
                when (index) {
                    0 -> sendTodoOrder(cardId, item.name)
                    else -> {
                        // Unnamed entries are skipped, and each named one asks for its own fresh
                        // id.
                        if (TextUtils.isEmpty(item.name)) return@forEachIndexed
                        val id = uploadService.getUploadStatus() ?: return@forEachIndexed
                        sendTodoPosition(cardId, id, index, item.name, list.size - 1)
                        // Only completed items send a flag, right after their create message.
                        if (item.isComplete) {
                            sendTodoComplete(cardId, id, item.name, true)
                        }
                    }
                }
            }
        }
    }

    fun uploadTodoChanges(list: List<ToDoEntity>, deleteTodos: List<ToDoEntity>) {
        ThreadHelper.executeOnNamedThread(SUB_THREAD_NAME) {
            // The list must be non-empty, or list[0] throws on the background thread.
            val cardId = list[0].cardToDoDTO.todoId
            // Deletions are all sent before any edit or creation.
            deleteTodos.forEach { todoEntity ->
                val item = todoEntity.cardToDoDTO
                sendTodoStatus(cardId, item.todoId, item.lastName)
            }
            list.forEachIndexed { index, toDo ->
                val item = toDo.cardToDoDTO
                when {
                    // When index 0's name is unchanged, it falls through to the later branches
                    // like any other entry.
                    index == 0 && item.lastName != item.name -> sendTodoTitle(item.todoId, item.name)
                    // An empty lastName marks an entry that was never sent before.
                    item.lastName.isNullOrEmpty() -> {
                        // A newly added todo is only sent once it has a name
                        if (item.name.isNullOrEmpty()) return@forEachIndexed
                        val id = uploadService.getUploadStatus() ?: return@forEachIndexed
                        sendTodoPosition(cardId, id, index, item.name, list.size - 1)
                        if (item.isComplete) {
                            sendTodoComplete(cardId, id, item.name, true)
                        }
                    }
                    else -> {
                        // Name and completion changes are checked separately, so one entry may
                        // send both messages.
                        if (item.lastName != item.name) {
                            sendTodoName(cardId, item.todoId, item.name)
                        }
                        if (item.lastComplete != item.isComplete) {
                            sendTodoComplete(cardId, item.todoId, item.name, item.isComplete)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Spacing unit between order values.
         */
        private const val MAX_TIME = 1048576L
        private const val SUB_THREAD_NAME = "upload_card_operating"
    }
}
