package cn.valmeno.xrb.board.ui.domain.ext

import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.TodoList

/**
 * 卡片领域对象拓展
 */
fun CardToDoDTO.toCardToDoVO(): CardTodoVO {
    // lastName starts equal to name; type and lastComplete are left unset here, unlike in
    // toCardTodoVO.
    return CardTodoVO().also {
        it.todoId = this.todoId
        it.parentId = this.parentId
        it.cardId = this.cardId
        it.name = this.name
        it.position = this.position
        it.isComplete = this.isComplete
        it.lastName = this.name
        it.members = this.members
        it.gmtDeadlines = this.gmtDeadlines
    }
}

/**
 * Returns the header row first, then one row per check item in source order, so a list with three
 * check items yields four rows.
 */
fun TodoList.toCardToDoVOList(cardId: String): List<CardTodoVO> {
    val voList = mutableListOf<CardTodoVO>()
    // type 1: the todo list itself, type 2: its check items
    val todoCardTodoVO = CardTodoVO().also {
        it.todoId = this.id
        // A header row has no parent and no completion state set.
        it.parentId = null
        it.cardId = cardId
        it.name = this.name
        it.position = this.position
        it.setType(1)
    }
    voList.add(todoCardTodoVO)
    val checkItems = this.checkItems.map { check ->
        CardTodoVO().also {
            it.todoId = check.id
            it.parentId = this.id
            it.cardId = cardId
            it.name = check.name
            it.position = check.position
            // Only status 1 marks a check item complete.
            it.isComplete = check.status == 1
            // Members and deadlines are copied into new mutable lists for the row.
            it.members = check.members.toMutableList()
            it.gmtDeadlines = check.gmtDeadlines.toMutableList()
            it.setType(2)
        }
    }
    voList.addAll(checkItems)
    return voList
}

fun CardToDoDTO.toCardTodoVO(type: Int): CardTodoVO {
    return CardTodoVO().also {
        it.todoId = this.todoId
        it.parentId = this.parentId
        it.cardId = this.cardId
        it.name = this.name
        it.position = this.position
        it.isComplete = this.isComplete
        // lastComplete and lastName hold the values at conversion time alongside the editable
        // isComplete and name.
        it.lastComplete = this.isComplete
        it.lastName = this.name
        it.members = this.members
        it.gmtDeadlines = this.gmtDeadlines
        it.setType(type)
    }
}

fun Card.toCardToDoVOList(): MutableList<CardTodoVO> {
    val voList = mutableListOf<CardTodoVO>()
    if (this.todoLists.isEmpty()) {
        return voList
    }
    val cardId = this.id
    this.todoLists.forEach { todo ->
        val todoCardTodoVO = CardTodoVO().also {
            it.todoId = todo.id
            it.parentId = null
            it.cardId = cardId
            it.name = todo.name
            it.position = todo.position
            it.setType(1)
        }
        voList.add(todoCardTodoVO)
        val checkItems = todo.checkItems.map { check ->
            CardTodoVO().also {
                it.todoId = check.id
                it.parentId = todo.id
                it.cardId = cardId
                it.name = check.name
                it.position = check.position
                it.isComplete = check.status == 1
                it.members = check.members.toMutableList()
                it.gmtDeadlines = check.gmtDeadlines.toMutableList()
                it.setType(2)
            }
        }
        voList.addAll(checkItems)
    }
    return voList
}
