/*
 * Converts the board feature's data between three shapes: server models (Kanban, Card, Attachment,
 * GroupInfo, activity lists), local database rows (the DO classes and raw Cursors over card and
 * board queries) and the SDK DTOs handed to callers. Server models are turned into DOs for storage
 * or straight into DTOs, and stored DOs or cursor rows are turned back into DTOs. Every function
 * builds a new target object and copies fields, sharing no state. Child rows get composite primary
 * keys from each DO's generatePrimaryKey, built from the parent id and the child id, so one child
 * id can appear under several parents.
 */
package cn.valmeno.xrb.board.service.model

import android.database.Cursor

import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.CardRelationDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.model.db.ActivityDO
import cn.valmeno.xrb.board.service.model.db.AisleDO
import cn.valmeno.xrb.board.service.model.db.AttachmentDO
import cn.valmeno.xrb.board.service.model.db.AttachmentDO2
import cn.valmeno.xrb.board.service.model.db.BoardDO
import cn.valmeno.xrb.board.service.model.db.BoardLabelDO
import cn.valmeno.xrb.board.service.model.db.BoardMemberDO
import cn.valmeno.xrb.board.service.model.db.BoardThemeDO
import cn.valmeno.xrb.board.service.model.db.CardDO
import cn.valmeno.xrb.board.service.model.db.CardRelationDO
import cn.valmeno.xrb.board.service.model.db.CardToDoDO
import cn.valmeno.xrb.board.service.model.db.CardToDoDO2
import cn.valmeno.xrb.board.service.model.db.KanbanGroupDO

import com.google.gson.reflect.TypeToken

import im.valmeno.xrb.http.kanban.KanbanActivityListR
import im.valmeno.xrb.http.kanban.model.Attachment
import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.CardRelation
import im.valmeno.xrb.http.kanban.model.GroupInfo
import im.valmeno.xrb.http.kanban.model.Kanban

/**
 * Maps activities one to one in server order. An empty result returns the shared emptyList()
 * rather than a new mutable list.
 */
fun KanbanActivityListR.generateActivityDOs(): List<ActivityDO> {
    if (resultList.isEmpty()) return emptyList()
    val list = mutableListOf<ActivityDO>()
    for (activity in resultList) {
        val ado = ActivityDO()
        ado.id = activity.id
        ado.boardId = activity.kanbanId
        ado.cardId = activity.cardId
        ado.accountId = activity.accountId
        ado.operationType = activity.operation
        ado.gmtCreate = activity.gmtCreate
        // param is copied into a StringList so the DO can hold it as its own list type.
        ado.param = StringList().apply { this.addAll(activity.param) }
        list += ado
    }
    return list
}

/**
 * Reads only the row the cursor is on, so the caller must have moved it first. Columns are looked
 * up by name, so the query must select these exact names. adminIds, blockade and the sync times
 * are not read and keep BoardDTO's defaults.
 */
fun Cursor.generateBoardDTO(): BoardDTO {
    val dto = BoardDTO()
    dto.id = this.getString(this.getColumnIndex("id"))
    dto.name = this.getString(this.getColumnIndex("name"))
    dto.describe = this.getString(this.getColumnIndex("describe"))
    dto.themeColor = this.getInt(this.getColumnIndex("color"))
    // Integer flags become booleans by testing for zero: 0 is false, and 1 or any other value is
    // true.
    dto.isArchived = this.getInt(this.getColumnIndex("is_archived")) != 0
    dto.shareEnable = this.getInt(this.getColumnIndex("share_enable")) != 0
    dto.creatorId = this.getString(this.getColumnIndex("creator_id"))
    dto.gmtCreate = this.getLong(this.getColumnIndex("create_time"))
    dto.gmtModify = this.getLong(this.getColumnIndex("modify_time"))
    dto.protection = this.getInt(this.getColumnIndex("protection")) != 0
    return dto
}

/**
 * Only labelId, name and color are passed, in that constructor order. The row key, board id and
 * sort index are dropped.
 */
fun BoardLabelDO.generateBoardLabelDTO(): BoardLabelDTO {
    return BoardLabelDTO(this.labelId, this.name, this.color)
}

/**
 * Reads one row of a card query that also selects the aisle name, board name and board color. List
 * columns hold JSON string arrays that are parsed with a Gson TypeToken. A null column leaves that
 * DTO field at its default.
 */
fun Cursor.generateComplexCardDTO(): ComplexCardDTO {
    val dto = ComplexCardDTO()
    dto.id = this.getString(this.getColumnIndex("id"))
    dto.creatorId = this.getString(this.getColumnIndex("creator_id"))
    dto.boardId = this.getString(this.getColumnIndex("board_id"))
    dto.aisleId = this.getString(this.getColumnIndex("aisle_id"))
    dto.name = this.getString(this.getColumnIndex("name"))
    dto.description = this.getString(this.getColumnIndex("description"))
    dto.isCompleted = this.getInt(this.getColumnIndex("is_completed")) != 0
    dto.isArchived = this.getInt(this.getColumnIndex("is_archived")) != 0
    dto.isJoin = this.getInt(this.getColumnIndex("is_join")) != 0
    dto.isWatched = this.getInt(this.getColumnIndex("is_watched")) != 0
    dto.position = this.getLong(this.getColumnIndex("position"))
    dto.gmtDeadline = this.getLong(this.getColumnIndex("dead_line"))
    dto.remindMinutes = this.getLong(this.getColumnIndex("remind_minutes"))
    dto.gmtModify = this.getLong(this.getColumnIndex("modify_time"))
    dto.gmtCreate = this.getLong(this.getColumnIndex("create_time"))
    dto.coverId = this.getString(this.getColumnIndex("cover_id"))
    dto.coverId = this.getString(this.getColumnIndex("cover_id"))
    dto.commentCount = this.getInt(this.getColumnIndex("comment_count"))
    // Only a null column becomes "never". An empty string is kept here, whereas CardDO.toCardDTO
    // also maps empty to "never".
    dto.repeatMethod = this.getString(this.getColumnIndex("repeat_method")) ?: "never"
    // Attachment ids pass through a LinkedHashSet, so ["a","b","a"] becomes ["a","b"]. If the JSON
    // parse yields null, dto.attachments is not assigned.
    this.getString(this.getColumnIndex("attachment_ids"))?.let { attachmentIds ->
        JsonUtils.fromJson2<List<String>>(
            attachmentIds,
            object : TypeToken<List<String>>() {}.type
        )?.let { ids ->
            // Duplicate ids are dropped while keeping their first order
            dto.attachments = mutableSetOf<String>().also { it.addAll(ids) }.toMutableList()
        }
    }
    this.getString(this.getColumnIndex("label_ids"))?.let { labelIds ->
        dto.labelIds = JsonUtils.fromJson2<List<String>>(
            labelIds,
            object : TypeToken<List<String>>() {}.type
        )
    }
    this.getString(this.getColumnIndex("member_ids"))?.let { memberIds ->
        dto.memberAIds = JsonUtils.fromJson2<List<String>>(
            memberIds,
            object : TypeToken<List<String>>() {}.type
        )
    }
    this.getString(this.getColumnIndex("todo_ids"))?.let { todoIds ->
        dto.todoIds = JsonUtils.fromJson2<List<String>>(
            todoIds,
            object : TypeToken<List<String>>() {}.type
        )
    }
    // These three columns come from the joined aisle and board data, and the camelCase names must
    // match the query's aliases.
    dto.aisleName = this.getString(this.getColumnIndex("aisleName"))
    dto.boardName = this.getString(this.getColumnIndex("boardName"))
    dto.themeColor = getInt(getColumnIndex("color"))
    return dto
}

/**
 * moveToNext advances before every read, so a cursor at its start position yields every row, while
 * one already on a row skips that row. The cursor is not closed here.
 */
fun Cursor.generateComplexCardDTOs(): List<ComplexCardDTO> {
    val result = mutableListOf<ComplexCardDTO>()
    while (moveToNext()) {
        result += this.generateComplexCardDTO()
    }
    return result
}

/**
 * Each aisle takes its boardId from the enclosing Kanban's id, because the aisle's own fields are
 * not used for it.
 */
fun Kanban.toAisleDOs(): List<AisleDO> {
    val list = mutableListOf<AisleDO>()
    for (aisle in aisles) {
        val ado = AisleDO()
        ado.id = aisle.id
        ado.name = aisle.name
        ado.boardId = id
        ado.isArchived = aisle.archived
        ado.position = aisle.position
        ado.gmtModify = aisle.gmtModify
        list += ado
    }
    return list
}

/**
 * Copies the same fields as toAisleDOs into DTOs, so a field added to one should be added to the
 * other.
 */
fun Kanban.toAisleDTOs(): List<AisleDTO> {
    val list = mutableListOf<AisleDTO>()
    for (aisle in aisles) {
        val ado = AisleDTO()
        ado.id = aisle.id
        ado.name = aisle.name
        ado.boardId = id
        ado.isArchived = aisle.archived
        ado.position = aisle.position
        ado.gmtModify = aisle.gmtModify
        list += ado
    }
    return list
}

/**
 * The row id joins cardId with the attachment id, so one attachment shared by two cards gives two
 * rows. attachmentId keeps the bare server id.
 */
fun Attachment.toAttachmentDO(cardId: String): AttachmentDO2 {
    val ado = AttachmentDO2()
    ado.id = AttachmentDO2.generatePrimaryKey(cardId, this.id)
    ado.attachmentId = this.id
    ado.cardId = cardId
    ado.name = this.name
    ado.uploadTime = this.gmtCreate
    ado.type = this.type
    ado.url = this.url
    ado.height = this.height
    ado.width = this.width
    ado.length = this.length
    ado.docToken = this.docToken
    return ado
}

/**
 * Moves an old-style row to AttachmentDO2: the old id becomes attachmentId, and the composite key
 * is rebuilt from cardId and that id.
 */
fun AttachmentDO.toAttachmentDO2(): AttachmentDO2 {
    val dto = AttachmentDO2()
    dto.attachmentId = id
    dto.cardId = cardId
    dto.name = name
    dto.uploadTime = uploadTime
    dto.type = type
    dto.url = url
    dto.height = height
    dto.width = width
    dto.length = length
    dto.id = AttachmentDO2.generatePrimaryKey(cardId, id)
    return dto
}

/**
 * Every attachment gets its own row in server order, and duplicates are not removed here.
 */
fun Card.toAttachmentDOs(): List<AttachmentDO2> {
    val list = mutableListOf<AttachmentDO2>()
    for (attachment in attachments) {
        list += attachment.toAttachmentDO(id)
    }
    return list
}

/**
 * uploadTime is taken from the server's gmtCreate. The DTO carries the bare attachment id, not a
 * composite key.
 */
fun Attachment.toAttachmentDTO(cardId: String): AttachmentDTO {
    val dto = AttachmentDTO()
    dto.attachmentId = id
    dto.cardId = cardId
    dto.name = name
    dto.uploadTime = gmtCreate
    dto.type = type
    dto.url = url
    dto.height = height
    dto.width = width
    dto.length = length
    dto.docToken = docToken
    return dto
}

/**
 * themeColor stores theme.color converted with toInt, while toBoardTheme keeps theme.color
 * unchanged.
 */
fun Kanban.toBoardDO(): BoardDO {
    val bdo = BoardDO()
    bdo.id = id
    bdo.name = name
    bdo.describe = describe
    bdo.themeColor = theme.color.toInt()
    bdo.isArchived = archived
    bdo.shareEnable = shareEnable
    bdo.creatorId = creatorId
    bdo.adminIds = StringList().apply {
        // The StringList is created either way, so an empty adminIds still gives an empty list
        // rather than null.
        if (adminIds.isNotEmpty()) {
            this.addAll(adminIds)
        }
    }
    bdo.gmtCreate = gmtCreate
    bdo.gmtModify = gmtModify
    bdo.gmtAisleModify = gmtAisleModify
    bdo.blockade = blockade
    bdo.protection = protection
    return bdo
}

/**
 * memberAIds is members followed by admins, with no deduplication: members [a,b] and admins [b,c]
 * give [a,b,b,c]. A null observer list becomes empty.
 */
fun Kanban.toBoardDTO(): BoardDTO {
    val dto = BoardDTO()
    dto.id = id
    dto.name = name
    dto.describe = describe
    dto.themeColor = theme.color.toInt()
    dto.isArchived = archived
    dto.shareEnable = shareEnable
    dto.blockade = blockade
    dto.creatorId = creatorId
    dto.adminIds = adminIds
    dto.gmtCreate = gmtCreate
    dto.gmtModify = gmtModify
    dto.gmtAisleModify = gmtAisleModify
    dto.memberAIds = memberAIds.plus(adminIds)
    dto.observerAIds = observerAIds ?: emptyList()
    dto.protection = protection
    return dto
}

/**
 * sort is the label's zero-based index in the server list, which keeps the server order. The key
 * joins the board id and the label id.
 */
fun Kanban.toBoardLabelDOs(): List<BoardLabelDO> {
    val list = mutableListOf<BoardLabelDO>()
    labels.forEachIndexed { index, label ->
        val bldo = BoardLabelDO()
        bldo.id = BoardLabelDO.generatePrimaryKey(id, label.id)
        bldo.sort = index
        bldo.labelId = label.id
        bldo.boardId = id
        bldo.name = label.name
        bldo.color = label.color.toInt()
        list += bldo
    }
    return list
}

fun Kanban.toBoardMemberDOs(): List<BoardMemberDO> {
    // Order is members, then admins who are not already members, then observers, who are not
    // checked for duplicates. Members [a,b], admins [b,c] and observers [d] give [a,b,c,d].
    val users = memberAIds + adminIds.filterNot { memberAIds.contains(it) } + (observerAIds ?: emptyList())
    val list = mutableListOf<BoardMemberDO>()
    users.forEachIndexed { index, s ->
        val order = index + 1
        val bmdo = BoardMemberDO()
        bmdo.id = BoardMemberDO.generatePrimaryKey(id, s)
        bmdo.boardId = id
        bmdo.accountId = s
        // Join times are spaced 10 apart from the board's creation time in list order. The first
        // user gets gmtCreate+10 and the second gmtCreate+20, so sorting by joinTime gives back
        // this order.
        bmdo.joinTime = gmtCreate + order * 10
        // Admin is checked first, so b in the example above is stored as "admin" even though it is
        // also a member. Anyone in neither list is an "observer".
        bmdo.role = when {
            adminIds.contains(s) -> "admin"
            memberAIds.contains(s) -> "member"
            else -> "observer"
        }
        list += bmdo
    }
    return list
}

fun Kanban.toBoardTheme(): BoardThemeDO {
    val btdo = BoardThemeDO()
    btdo.boardId = id
    btdo.color = theme.color
    return btdo
}

/**
 * isJoin is true when serviceToken appears among the card's member ids. Only status 1 counts as
 * completed.
 */
fun Card.toCardDO(serviceToken: String): CardDO {
    val cdo = CardDO()
    cdo.id = id
    cdo.creatorId = creatorId
    cdo.boardId = kanbanId
    cdo.aisleId = aisleId
    cdo.name = name
    cdo.description = describe
    cdo.isCompleted = status == 1
    cdo.isArchived = archived
    cdo.isWatched = watch
    cdo.position = position
    cdo.gmtCreate = gmtCreate
    cdo.gmtModify = gmtModify
    cdo.gmtDeadline = gmtDeadline
    cdo.remindMinutes = remindMinutes
    cdo.coverId = cover.attachmentId
    cdo.commentCount = commentCount
    cdo.repeatMethod = repeatMethod
    cdo.isJoin = memberAIds.indexOf(serviceToken) != -1
    cdo.labelIds = StringList().apply { addAll(labelIds) }
    cdo.memberAIds = StringList().apply { addAll(memberAIds) }
    cdo.todoIds = StringList().apply { addAll(todoLists.map { it.id }) }
    // Attachment ids are deduplicated in first-seen order, so [x,y,x] becomes [x,y].
    cdo.attachments = StringList().apply { addAll(attachments.map { it.id }.distinct()) }
    return cdo
}

/**
 * Null id lists become new empty lists. coverAttachmentDTO is set to null because the DO holds
 * only the cover id.
 */
fun CardDO.toCardDTO(): CardDTO {
    val dto = CardDTO()
    dto.id = id
    dto.creatorId = creatorId
    dto.boardId = boardId
    dto.aisleId = aisleId
    dto.name = name
    dto.description = description
    dto.isCompleted = isCompleted
    dto.isArchived = isArchived
    dto.isJoin = isJoin
    dto.isWatched = isWatched
    dto.position = position
    dto.attachments = attachments ?: mutableListOf()
    dto.labelIds = labelIds ?: mutableListOf()
    dto.memberAIds = memberAIds ?: mutableListOf()
    dto.todoIds = todoIds ?: mutableListOf()
    dto.gmtDeadline = gmtDeadline
    dto.remindMinutes = remindMinutes
    dto.gmtModify = gmtModify
    dto.gmtCreate = gmtCreate
    dto.coverId = coverId
    dto.commentCount = commentCount
    dto.coverAttachmentDTO = null
    // Both null and an empty string become "never".
    dto.repeatMethod = if (repeatMethod.isNullOrEmpty()) "never" else repeatMethod
    return dto
}

/**
 * The arguments are passed by position: key, cardId, relationId, relationType, position. The key
 * joins the card id and the relation id.
 */
fun CardRelation.toCardRelationDO(cardId: String) =
    CardRelationDO(
        CardRelationDO.generatePrimaryKey(cardId, relationId),
        cardId,
        relationId,
        relationType,
        position
    )

/**
 * Gives one relation row per server relation, all keyed under this card's id.
 */
fun Card.toCardRelationDOList(): List<CardRelationDO> {
    val list = mutableListOf<CardRelationDO>()
    for (relation in relations) {
        list += relation.toCardRelationDO(id)
    }
    return list
}

/**
 * The DO's composite key is dropped, and the DTO keeps cardId and relationId separately.
 */
fun CardRelationDO.toCardRelationDTO() =
    CardRelationDTO(cardId, relationId, relationType, position)

fun CardToDoDO.toCardToDoDO2(): CardToDoDO2 {
    val ctddo = CardToDoDO2()
    ctddo.id = CardToDoDO2.generatePrimaryKey(cardId, id)
    ctddo.todoId = id
    ctddo.cardId = cardId
    ctddo.parentId = parentId
    ctddo.name = name
    ctddo.position = position
    ctddo.isComplete = isComplete
    return ctddo
}

/**
 * kanbanIds is copied into a StringList for storage.
 */
fun GroupInfo.toKanbanGroupDO(): KanbanGroupDO {
    return KanbanGroupDO(id, position, name, gmtCreate, StringList().apply { addAll(kanbanIds) })
}

fun KanbanGroupDO.toKanbanGroupDTO(): KanbanGroupDTO {
    // A null kanbanIds becomes an empty mutable list. Otherwise toMutableList gives the DTO its
    // own list.
    return KanbanGroupDTO(id, position, name, gmtCreate, kanbanIds?.toMutableList() ?: mutableListOf())
}

fun Card.toTodoListDOs(): List<CardToDoDO2> {
    if (todoLists.isEmpty()) return emptyList()
    val list = mutableListOf<CardToDoDO2>()
    for (todoList in todoLists) {
        val todoListDO = CardToDoDO2()
        todoListDO.id = CardToDoDO2.generatePrimaryKey(id, todoList.id)
        todoListDO.todoId = todoList.id
        todoListDO.name = todoList.name
        todoListDO.cardId = id
        todoListDO.position = todoList.position
        list += todoListDO
        val checkItems = todoList.checkItems
        if (checkItems.isNotEmpty()) {
            list += checkItems.map { item ->
                val checkItemDO = CardToDoDO2()
                checkItemDO.id = CardToDoDO2.generatePrimaryKey(id, item.id)
                checkItemDO.todoId = item.id
                checkItemDO.parentId = todoList.id
                checkItemDO.cardId = id
                checkItemDO.name = item.name
                checkItemDO.position = item.position
                // Only status 1 marks a check item complete.
                checkItemDO.isComplete = item.status == 1
                // Members and deadlines are wrapped in CheckMemberList and CheckGmtDeadlineList so
                // the DO can hold them as its own list types.
                checkItemDO.members = CheckMemberList().apply { addAll(item.members) }
                checkItemDO.gmtDeadlines =
                    CheckGmtDeadlineList().apply { addAll(item.gmtDeadlines) }
                checkItemDO
            }
        }
    }
    return list
}

fun GroupInfo.toKanbanGroupDTO() =
    KanbanGroupDTO(id, position, name, gmtCreate, kanbanIds)

/**
 * The DTO gets attachmentId, the bare server id, rather than the row's composite id.
 */
fun AttachmentDO2.toAttachmentDTO(): AttachmentDTO {
    val dto = AttachmentDTO()
    dto.attachmentId = attachmentId
    dto.cardId = cardId
    dto.name = name
    dto.uploadTime = uploadTime
    dto.type = type
    dto.url = url
    dto.height = height
    dto.width = width
    dto.length = length
    dto.docToken = docToken
    return dto
}

/**
 * Carries the sync and browse timestamps that exist only on the stored row. Member and observer
 * lists are not set here, and a null adminIds becomes empty.
 */
fun BoardDO.toBoardDTO(): BoardDTO {
    val dto = BoardDTO()
    dto.id = id
    dto.name = name
    dto.describe = describe
    dto.themeColor = themeColor
    dto.isArchived = isArchived
    dto.shareEnable = shareEnable
    dto.blockade = blockade
    dto.creatorId = creatorId
    dto.adminIds = adminIds?.toMutableList() ?: emptyList()
    dto.gmtCreate = gmtCreate
    dto.gmtModify = gmtModify
    dto.gmtAisleModify = gmtAisleModify
    dto.gmtSyncActivity = gmtSyncActivity
    dto.gmtSyncCard = gmtSyncCard
    dto.gmtBrowse = gmtBrowse
    dto.protection = protection
    return dto
}

/**
 * Works like toCardDO followed by toCardDTO, except that attachment ids are not deduplicated and
 * the cover is resolved here.
 */
fun Card.toCardDTO(serviceToken: String): CardDTO {
    val dto = CardDTO()
    dto.id = id
    dto.creatorId = creatorId
    dto.boardId = kanbanId
    dto.aisleId = aisleId
    dto.name = name
    dto.description = describe
    dto.isCompleted = status == 1
    dto.isArchived = archived
    dto.isJoin = memberAIds.indexOf(serviceToken) != -1
    dto.isWatched = watch
    dto.position = position
    dto.attachments = attachments.map { it.id }.toMutableList()
    dto.labelIds = labelIds.toMutableList()
    dto.memberAIds = memberAIds.toMutableList()
    dto.todoIds = todoLists.map { it.id }.toMutableList()
    dto.gmtDeadline = gmtDeadline
    dto.remindMinutes = remindMinutes
    dto.gmtModify = gmtModify
    dto.gmtCreate = gmtCreate
    dto.coverId = cover.attachmentId
    val cover = this.cover
    // The cover DTO is built from the first attachment whose id equals the cover's attachmentId.
    // If none matches, it is null.
    dto.coverAttachmentDTO =
        attachments.firstOrNull { it.id == cover.attachmentId }?.toAttachmentDTO(id)
    // Only null becomes "never", and an empty string is kept.
    dto.repeatMethod = repeatMethod ?: "never"
    return dto
}
