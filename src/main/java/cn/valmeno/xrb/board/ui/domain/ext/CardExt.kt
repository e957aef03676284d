/*
 * Converts card data between UI view objects, SDK transfer objects and the HTTP kanban Card model.
 * CardVO and CardDTO map to each other field by field. Server data reaches the UI in two steps:
 * Card to ComplexCardDTO, then ComplexCardDTO to ComplexCardVO.
 */
package cn.valmeno.xrb.board.ui.domain.ext

import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.ui.domain.CardVO
import cn.valmeno.xrb.board.ui.domain.ComplexCardVO
import im.valmeno.xrb.http.kanban.model.Card

/**
 * The VO's attachmentDTO is stored as the DTO's coverAttachmentDTO.
 */
fun CardVO.toCardDTO(): CardDTO {
    return CardDTO().also {
        it.id = id
        it.creatorId = creatorId
        it.boardId = boardId
        it.aisleId = aisleId
        it.name = name
        it.description = description
        it.isCompleted = isCompleted
        it.isArchived = isArchived
        it.isJoin = isJoin
        it.isWatched = isWatched
        it.position = position
        // A null list becomes a new empty list, so these four id lists are set to non-null values.
        it.attachments = attachments ?: arrayListOf()
        it.labelIds = labelIds ?: arrayListOf()
        it.memberAIds = memberAIds ?: arrayListOf()
        it.todoIds = todoIds ?: arrayListOf()
        it.gmtDeadline = gmtDeadline
        it.remindMinutes = remindMinutes
        it.gmtModify = gmtModify
        it.gmtCreate = gmtCreate
        it.coverId = coverId
        it.coverAttachmentDTO = attachmentDTO
        it.repeatMethod = repeatMethod
        it.relations = relations
    }
}

fun CardDTO.toCardVO(): CardVO {
    return CardVO().also {
        it.id = id
        it.creatorId = creatorId
        it.boardId = boardId
        it.aisleId = aisleId
        it.name = name
        it.description = description
        it.isCompleted = isCompleted
        it.isArchived = isArchived
        it.isJoin = isJoin
        it.isWatched = isWatched
        it.position = position
        it.attachments = attachments ?: arrayListOf()
        it.labelIds = labelIds ?: arrayListOf()
        it.memberAIds = memberAIds ?: arrayListOf()
        it.todoIds = todoIds ?: arrayListOf()
        it.gmtDeadline = gmtDeadline
        it.remindMinutes = remindMinutes
        it.gmtModify = gmtModify
        it.gmtCreate = gmtCreate
        it.coverId = coverId
        // commentCount is copied only in this direction.
        it.attachmentDTO = coverAttachmentDTO
        it.commentCount = commentCount
        it.repeatMethod = repeatMethod
        it.relations = relations
    }
}

/**
 * 获取复杂卡片
 */
fun Card.toComplexCardDTO(serviceToken: String): ComplexCardDTO {
    return ComplexCardDTO().also {
        it.id = this.id
        it.creatorId = this.creatorId
        it.boardId = this.kanbanId
        it.aisleId = this.aisleId
        it.name = this.name
        it.description = this.describe
        // Only status 1 counts as completed; any other value, such as 0, gives false.
        it.isCompleted = (this.status == 1)
        it.isArchived = this.archived
        // The card counts as joined when serviceToken appears in memberAIds. With members ["a",
        // "b"] and token "b", indexOf returns 1, so isJoin is true; a missing token gives -1 and
        // false.
        it.isJoin = (this.memberAIds.indexOf(serviceToken) != -1)
        it.isWatched = this.watch
        it.position = this.position
        it.attachments = this.attachments.map { attachment ->
            attachment.id
        }.toMutableList()
        it.labelIds = this.labelIds.toMutableList()
        it.memberAIds = this.memberAIds.toMutableList()
        it.todoIds = this.todoLists.map { todo ->
            todo.id
        }.toMutableList()
        it.gmtDeadline = this.gmtDeadline
        it.remindMinutes = this.remindMinutes
        it.gmtModify = this.gmtModify
        it.gmtCreate = this.gmtCreate
        // Only the cover's attachment id is kept; the cover attachment object stays null.
        it.coverId = this.cover.attachmentId
        it.coverAttachmentDTO = null
        // A null or empty repeat method becomes "never"; the !! is reached only when the value was
        // non-null at the check.
        it.repeatMethod = if (repeatMethod.isNullOrEmpty()) "never" else this.repeatMethod!!
        it.relations = this.relations.map { relation ->
            relation.relationId
        }.toMutableList()
    }
}

fun ComplexCardDTO.toComplexCardVO(): ComplexCardVO {
    // Each !! field must be non-null or this throws NullPointerException. toComplexCardDTO sets
    // neither boardName nor aisleName, so they must be filled in before this call. Null lists
    // become empty ones.
    return ComplexCardVO(
        id = this.id!!,
        creatorId = this.creatorId!!,
        boardId = this.boardId!!,
        aisleId = this.aisleId!!,
        name = this.name!!,
        description = this.description,
        isCompleted = this.isCompleted,
        isArchived = this.isArchived,
        isJoin = this.isJoin,
        isWatched = this.isWatched,
        position = this.position,
        attachments = this.attachments?.toMutableList() ?: arrayListOf(),
        labelIds = this.labelIds?.toMutableList() ?: arrayListOf(),
        memberAIds = this.memberAIds?.toMutableList() ?: arrayListOf(),
        todoIds = this.todoIds?.toMutableList() ?: arrayListOf(),
        gmtDeadline = this.gmtDeadline,
        remindMinutes = this.remindMinutes,
        gmtModify = this.gmtModify,
        gmtCreate = this.gmtCreate,
        coverId = this.coverId,
        boardName = this.boardName!!,
        aisleName = this.aisleName!!,
        themeColor = this.themeColor,
        boardArchived = this.boardArchived,
        aisleArchived = this.aisleArchived,
        repeatMethod = this.repeatMethod,
        relations = this.relations,
    )
}
