package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.event.CardToDoEvent
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.service.model.CheckGmtDeadlineList
import cn.valmeno.xrb.board.service.model.CheckMemberList
import cn.valmeno.xrb.board.service.model.db.CardToDoDO2

import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.KBCheckCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckPositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckStatusUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoPositionUpdateMO

class KanbanTodoConverter(tag: String): BaseConverter(tag) {
    /**
     * 创建一个待办
     */
    fun handleTodoCreate(type: String, mo: KBTodoCreateMO): Boolean {
        // 更新卡片中的待办id列表
        var cdo = cardsDao.findCard(mo.cardId)
        cdo?.let { ado ->
            var todoIds = ado.todoIds
            // A card with no list yet gets a new StringList assigned before adding, so the add
            // lands in the object that is saved.
            if (todoIds == null) {
                todoIds = StringList()
                ado.todoIds = todoIds
            }
            val indexOf = todoIds.indexOf(mo.id)
            if (indexOf == -1) {
                todoIds.add(mo.id)
                cardsDao.saveCard(ado)
            }
        }

        val ctddo = CardToDoDO2().apply {
            // The row id is derived from the same card id and item id pair that the lookup and
            // delete calls take.
            id = CardToDoDO2.generatePrimaryKey(mo.cardId, mo.id)
            todoId = mo.id
            cardId = mo.cardId
            name = mo.name
            position = mo.position
        }
        cardsDao.saveCardToDo(ctddo)
        sendEvent(CMD_KB_TODO_CREATE, mo.kanbanId, mo.cardId, ctddo)
        return false
    }

    /**
     * 修改一个待办
     */
    fun handleTodoNameUpdate(type: String, mo: KBTodoNameUpdateMO): Boolean {
        val ctddo = cardsDao.findCardToDo(mo.cardId, mo.id)
        var needUpdate = false
        // A missing row or an unchanged name leads to no save and no event.
        if (ctddo != null && ctddo.name != mo.name){
            ctddo.name = mo.name
            cardsDao.saveCardToDo(ctddo)
            needUpdate = true
        }
        ctddo?.run {
            if (needUpdate) {
                sendEvent(CMD_KB_TODO_NAME_UPDATE, mo.kanbanId, cardId, this)
            }
        }
        return false
    }

    fun handleTodoPositionUpdate(type: String, mo: KBTodoPositionUpdateMO): Boolean {
        return false
    }

    /**
     * 删除一个待办
     */
    fun handleTodoDelete(type: String, mo: KBTodoDeleteMO): Boolean {
        var cdo = cardsDao.findCard(mo.cardId)
        cdo?.let { ado ->
            val todoIds = ado.todoIds
            // Null and empty lists are both skipped, and the card is saved only when the id was
            // actually present and removed.
            if (!todoIds.isNullOrEmpty()) {
                val indexOf = todoIds.indexOf(mo.id)
                if (indexOf != -1) {
                    todoIds.remove(mo.id)
                    cardsDao.saveCard(ado)
                }
            }
        }

        // The row and its links are removed only when the row exists, and the event carries the
        // record as it was before deletion.
        val ctddo = cardsDao.findCardToDo(mo.cardId, mo.id)
        ctddo?.let { ado->
            cardsDao.deleteCardToDo(mo.cardId, mo.id)
            cardsDao.deleteCardToDoLink(mo.cardId, mo.id)
            sendEvent(CMD_KB_TODO_DELETE, mo.kanbanId, mo.cardId, ado)
        }
        return false
    }

    /**
     * 创建子清单
     */
    @Synchronized
    fun handleCheckCreate(type: String, mo: KBCheckCreateMO): Boolean {
        QtLog.logDebug("创建子清单：name is ${mo.name},id is ${mo.id}")
        val ctddo = CardToDoDO2().apply {
            id = CardToDoDO2.generatePrimaryKey(mo.cardId, mo.id)
            todoId = mo.id
            parentId = mo.todoId
            cardId = mo.cardId
            name = mo.name
            position = mo.position
            isComplete = false

            var checkMemberList = CheckMemberList()
            checkMemberList.addAll(mo.members)
            members = checkMemberList

            var gmtDeadlineList = CheckGmtDeadlineList()
            gmtDeadlineList.addAll(mo.gmtDeadlines)
            gmtDeadlines = gmtDeadlineList
        }
        cardsDao.saveCardToDo(ctddo)

        sendEvent(CMD_KB_CHECK_CREATE, mo.kanbanId, mo.cardId, ctddo)
        return false
    }

    /**
     * 子清单名字更新
     */
    fun handleCheckNameUpdate(type: String, mo: KBCheckNameUpdateMO): Boolean {
        val ctddo = cardsDao.findCheckItem(mo.cardId, mo.todoId, mo.id)
        // Besides the name, a change in members or deadlines also triggers a save, and all three
        // fields are then rewritten from the message.
        if (ctddo != null && (ctddo.name != mo.name || ctddo.members != mo.members || ctddo.gmtDeadlines != mo.gmtDeadlines)){
            ctddo.name = mo.name

            var checkMemberList = CheckMemberList()
            checkMemberList.addAll(mo.members)
            ctddo.members = checkMemberList

            var gmtDeadlineList = CheckGmtDeadlineList()
            gmtDeadlineList.addAll(mo.gmtDeadlines)
            ctddo.gmtDeadlines = gmtDeadlineList

            cardsDao.saveCardToDo(ctddo)
            sendEvent(CMD_KB_CHECK_NAME_UPDATE, mo.kanbanId, ctddo.cardId, ctddo)
        }
        return false
    }

    /**
     * 子清单更新状态
     */
    fun handleKBCheckStatusUpdateMO(type: String?, mo: KBCheckStatusUpdateMO): Boolean {
        val ctddo = cardsDao.findCheckItem(mo.cardId, mo.todoId, mo.id)
        // xor is true only when the stored flag differs from the requested one: stored false with
        // status 1 gives false xor true, so it saves; stored true with status 1 does nothing. Any
        // status other than 1 means not complete.
        if (ctddo != null && (ctddo.isComplete xor (mo.status == 1))){
            ctddo.isComplete = mo.status == 1
            cardsDao.saveCardToDo(ctddo)
            sendEvent(CMD_KB_CHECK_STATUS_UPDATE, mo.kanbanId, ctddo.cardId, ctddo)
        }
        return false
    }

    /**
     * 子清单删除
     */
    fun handleKBCheckDeleteMO(type: String?, mo: KBCheckDeleteMO): Boolean {
        val ctddo = cardsDao.findCheckItem(mo.cardId, mo.todoId, mo.id)
        if (ctddo != null){
            cardsDao.deleteCheckItem(mo.cardId, mo.todoId, mo.id)
            sendEvent(CMD_KB_CHECK_DELETE, mo.kanbanId, mo.cardId, ctddo)
        }
        return false
    }

    /**
     *子清单修改
     */
    fun handleKBCheckPositionUpdateMO(type: String?, mo: KBCheckPositionUpdateMO): Boolean {
        // The lookup uses fromTodoId, the item's current parent; the row is then moved under
        // toTodoId and repositioned, saving when either value differs.
        val ctddo = cardsDao.findCheckItem(mo.cardId, mo.fromTodoId, mo.id)
        if (ctddo != null && (ctddo.parentId != mo.toTodoId || ctddo.position != mo.position)) {
            ctddo.parentId = mo.toTodoId
            ctddo.position = mo.position
            cardsDao.saveCardToDo(ctddo)
            sendEvent(CMD_KB_CHECK_POSITION_UPDATE, mo.kanbanId, ctddo.cardId, ctddo)
        }
        return false
    }

    // 将待办转换为DTO后通过事件总线发出
    private fun sendEvent(index: Int, boardId: String, cardId: String, ctddo: CardToDoDO2) {
        // The command constant passed as index travels in the event beside the board id, card id
        // and JSON-converted DTO.
        val dto: CardToDoDTO = JsonUtils.convert(ctddo, CardToDoDTO::class.java)
        eventBusService.post(CardToDoEvent(index, boardId, cardId, dto))
    }

}
