/*
 * Applies incoming kanban card messages to the locally stored cards and reports each change on the
 * event bus. Each handler loads the CardDO by id through cardsDao and compares the message with
 * the stored value. Only when something differs does it save the record and post an event, so a
 * repeated message causes no second save or event. Plain field changes go out through
 * postCardUpdate and postCardEvent as a CardEvent carrying a CardDTO; member, label, attachment,
 * move and relation changes post their own event types. A sync message for a card that is not
 * stored triggers a background fetch, and every handler returns a fixed Boolean per message type
 * whether or not anything changed.
 */
package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.event.AttachmentEvent
import cn.valmeno.xrb.board.sdk.event.CardAccountEvent
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.event.CardLabelEvent
import cn.valmeno.xrb.board.sdk.event.CardMoveEvent
import cn.valmeno.xrb.board.sdk.event.CardRelationEvent
import cn.valmeno.xrb.board.sdk.event.KanbanEvent
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.service.model.db.CardDO
import cn.valmeno.xrb.board.service.model.db.CardRelationDO
import cn.valmeno.xrb.board.service.model.toAttachmentDO
import cn.valmeno.xrb.board.service.model.toAttachmentDTO
import cn.valmeno.xrb.board.service.model.toCardDTO
import cn.valmeno.xrb.board.service.model.toCardRelationDTO
import im.valmeno.xrb.msg.mo.card.KBCardReplayUpdateMO
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COMMENT_COUNT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMIND_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMOVE_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REPEAT_METHOD_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CardRelationMO
import im.valmeno.xrb.msg.mo.kanban.CardRemoveRelationMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAislePositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCommentCountUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCoverUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDeadlineUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDescUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardPositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardRemindUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardStatusUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardSyncMO
import im.valmeno.xrb.msg.mo.user.CMD_USER_CARD_WATCH_UPDATE
import im.valmeno.xrb.msg.mo.user.UserCardWatchUpdateMO

/**
 * cardsDao, activityDao, cardRelationDao, serviceToken, eventBusService, dbOperationService and
 * boardApi used below are inherited from BaseConverter, and tag is passed straight to it.
 */
class CardConverter(tag: String) : BaseConverter(tag) {

    fun onCardCreate(creatorId: String?, mo: KBCardCreateMO): Boolean {
        // Creation is idempotent: if a card with this id is already stored, the message is
        // acknowledged with true and the stored card is left untouched.
        if (cardsDao.findCard(mo.id) != null) return true
        val cdo = CardDO()
        cdo.id = mo.id
        cdo.boardId = mo.kanbanId
        cdo.aisleId = mo.aisleId
        cdo.name = mo.name
        cdo.position = mo.position
        // The lists start empty rather than null, so the add and delete handlers below can index
        // into them on a newly created card.
        cdo.attachments = StringList()
        cdo.labelIds = StringList()
        cdo.memberAIds = StringList()
        cdo.todoIds = StringList()
        // The card counts as watched only when its creator equals serviceToken; a null creatorId
        // gives false unless serviceToken is also null.
        cdo.isWatched = creatorId == serviceToken
        if (creatorId != null) {
            cdo.creatorId = creatorId
        }
        cardsDao.saveCard(cdo)
        postCardUpdate(CMD_KB_CARD_CREATE, cdo)
        return true
    }

    fun onCardNameUpdate(operatorId: String?, mo: KBCardNameUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        // Comparing before writing makes a replayed message a no-op; the same check-then-save
        // pattern is used by most single-field handlers below.
        if (cdo != null && cdo.name != mo.name) {
            cdo.name = mo.name
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_NAME_UPDATE, cdo)
        }
        return true
    }

    fun onCardDescUpdate(operatorId: String?, mo: KBCardDescUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null && cdo.description != mo.describe) {
            cdo.description = mo.describe
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_DESC_UPDATE, cdo)
        }
        return true
    }

    fun onCardStatusUpdate(operatorId: String?, mo: KBCardStatusUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        // xor is true only when the stored flag differs from the message; for example, stored
        // false with status 1 gives false xor true, so the card is updated, and any status other
        // than 1 means not completed.
        if (cdo != null && cdo.isCompleted xor (mo.status == 1)) {
            cdo.isCompleted = mo.status == 1
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_STATUS_UPDATE, cdo)
        }
        return true
    }

    fun onCardDeadlineUpdate(operatorId: String?, mo: KBCardDeadlineUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null && cdo.gmtDeadline != mo.gmtDeadline) {
            // Clearing the deadline with zero or a negative value also resets remindMinutes to 0,
            // so a saved card never keeps a reminder without a deadline.
            if (mo.gmtDeadline <= 0) {
                cdo.remindMinutes = 0
            }
            cdo.gmtDeadline = mo.gmtDeadline
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_DEADLINE_UPDATE, cdo)
        }
        return true
    }

    fun onCardRemindUpdate(operatorId: String?, mo: KBCardRemindUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null && cdo.remindMinutes != mo.remindMinutes) {
            cdo.remindMinutes = mo.remindMinutes
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_REMIND_UPDATE, cdo)
        }
        return true
    }

    fun onUserCardWatchUpdate(operatorId: String?, mo: UserCardWatchUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null && cdo.isWatched xor mo.isWatch) {
            cdo.isWatched = mo.isWatch
            cardsDao.saveCard(cdo)
            // This is the only handler that passes operatorId on, so only watch-update events
            // carry the operator in the DTO; every other postCardUpdate call leaves it null.
            postCardUpdate(CMD_USER_CARD_WATCH_UPDATE, cdo, operatorId)
        }
        return true
    }

    fun onCardArchivedUpdate(operatorId: String?, mo: KBCardArchivedUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null && cdo.isArchived xor mo.archived) {
            cdo.isArchived = mo.archived
            // Archiving drops the repeat method, and unarchiving does not restore it.
            if (mo.archived) {
                cdo.repeatMethod = null
            }
            cardsDao.saveCard(cdo)
            val card = cdo.toCardDTO()
            // When a card is restored from the archive with a cover, the cover attachment is
            // loaded and given boardId and cardName, so the event already carries what is needed
            // to show the cover; this is why postCardEvent is called with a prepared DTO instead
            // of postCardUpdate.
            if (!mo.archived && !cdo.coverId.isNullOrEmpty()) {
                card.coverAttachmentDTO = dbOperationService.getAttachment(cdo.id, cdo.coverId!!)
                    ?.apply { boardId = cdo.boardId; cardName = cdo.name }
            }
            postCardEvent(CMD_KB_CARD_ARCHIVED_UPDATE, card)
        }
        return true
    }

    fun onCardPositionUpdate(operatorId: String?, mo: KBCardPositionUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null && cdo.position != mo.position) {
            cdo.position = mo.position
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_POSITION_UPDATE, cdo)
        }
        return true
    }

    fun onCardAislePositionUpdate(operatorId: String?, mo: KBCardAislePositionUpdateMO): Boolean {
        QtLog.logError("Card Aisle Position Update,card Name is ${mo.name}")
        val cdo = cardsDao.findCard(mo.id)
        // Only a change of aisle is handled: a message naming the card's current aisle is ignored
        // even when its position differs, and position is written only together with the new
        // aisle.
        if (cdo != null && cdo.aisleId != mo.aisleId) {
            // The old aisle id must be read before cdo.aisleId is overwritten, because the move
            // event reports both the source and the target aisle.
            val fromAisleId = cdo.aisleId
            val toAisleId = mo.aisleId
            cdo.aisleId = mo.aisleId
            cdo.position = mo.position
            cardsDao.saveCard(cdo)
            val card = cdo.toCardDTO()
            // Unlike the archive handler, the cover attachment here is attached without filling
            // boardId or cardName.
            if (!card.coverId.isNullOrEmpty()) {
                card.coverAttachmentDTO = dbOperationService.getAttachment(mo.id, card.coverId!!)
            }
            eventBusService.post(CardMoveEvent(CMD_KB_CARD_AISLE_POSITION_UPDATE, fromAisleId, toAisleId, card, mo.aisleFromName, mo.aisleToName, false))
        }
        return false
    }

    fun onCardMemberAdd(operatorId: String?, mo: KBCardMemberAddMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null) {
            // A stored card may have a null member list, so one is created before searching; an
            // account that is already a member is ignored.
            if (cdo.memberAIds == null) {
                cdo.memberAIds = StringList()
            }
            if (cdo.memberAIds.indexOf(mo.accountId) == -1) {
                cdo.memberAIds.add(mo.accountId)
                // isJoin is recomputed from the list after each change; for example, adding
                // serviceToken to [a] gives [a, serviceToken] and isJoin becomes true.
                cdo.isJoin = cdo.memberAIds.indexOf(serviceToken) != -1
                cardsDao.saveCard(cdo)
                eventBusService.post(CardAccountEvent(CMD_KB_CARD_MEMBER_ADD, mo.kanbanId, cdo.id, mo.accountId))
            }
        }
        return false
    }

    fun onCardMemberDelete(operatorId: String?, mo: KBCardMemberDeleteMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        // A null or empty member list means nothing can be removed, so the message is skipped
        // without saving.
        if (cdo != null && !cdo.memberAIds.isNullOrEmpty()) {
            val idx = cdo.memberAIds.indexOf(mo.accountId)
            if (idx != -1) {
                // Only the first occurrence of the account is removed by index; because add skips
                // duplicates, there is normally only one.
                cdo.memberAIds.removeAt(idx)
                cdo.isJoin = cdo.memberAIds.indexOf(serviceToken) != -1
                cardsDao.saveCard(cdo)
                eventBusService.post(CardAccountEvent(CMD_KB_CARD_MEMBER_DELETE, mo.kanbanId, cdo.id, mo.accountId))
            }
        }
        return false
    }

    fun onCardLabelAdd(operatorId: String?, mo: KBCardLabelAddMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null) {
            // Labels follow the same rules as members: null list replaced, duplicates ignored, no
            // isJoin to recompute.
            if (cdo.labelIds == null) {
                cdo.labelIds = StringList()
            }
            if (cdo.labelIds.indexOf(mo.labelId) == -1) {
                cdo.labelIds.add(mo.labelId)
                cardsDao.saveCard(cdo)
                eventBusService.post(CardLabelEvent(CMD_KB_CARD_LABEL_ADD, mo.kanbanId, cdo.id, mo.labelId))

            }
        }
        return false
    }

    fun onCardLabelDelete(operatorId: String?, mo: KBCardLabelDeleteMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        // A label missing from the card, or a card with no labels, produces no save and no event.
        if (cdo != null && !cdo.labelIds.isNullOrEmpty()) {
            val idx = cdo.labelIds.indexOf(mo.labelId)
            if (idx != -1) {
                cdo.labelIds.removeAt(idx)
                cardsDao.saveCard(cdo)
                eventBusService.post(CardLabelEvent(CMD_KB_CARD_LABEL_DELETE, mo.kanbanId, cdo.id, mo.labelId))
            }
        }
        return false
    }

    fun onCardAttachmentAdd(operatorId: String?, mo: KBCardAttachmentAddMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null) {
            if (cdo.attachments == null) {
                cdo.attachments = StringList()
            }
            // The duplicate check uses the attachment id, so a replayed add neither appends the id
            // twice nor rewrites the attachment record.
            if (cdo.attachments.indexOf(mo.attachment.id) == -1) {
                cdo.attachments.add(mo.attachment.id)
                cardsDao.saveCard(cdo)
                // The card is saved with the new id first, then the attachment record is stored
                // under this card id; the event DTO is built from that stored record and given
                // boardId and cardName.
                val attachmentDO = mo.attachment.toAttachmentDO(cdo.id)
                cardsDao.saveAttachment(attachmentDO)
                eventBusService.post(AttachmentEvent(CMD_KB_CARD_ATTACHMENT_ADD, mo.kanbanId, cdo.id, attachmentDO.toAttachmentDTO().apply { boardId = cdo.boardId; cardName = cdo.name }))
            }
        }
        return false
    }

    fun onCardAttachmentDelete(operatorId: String?, mo: KBCardAttachmentDeleteMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null && !cdo.attachments.isNullOrEmpty()) {
            val idx = cdo.attachments.indexOf(mo.attachmentId)
            if (idx != -1) {
                cdo.attachments.removeAt(idx)
                cardsDao.saveCard(cdo)
                cardsDao.deleteAttachment(mo.attachmentId)
                // The delete event carries a DTO with only attachmentId set, because the record
                // has already been deleted.
                val attachment = AttachmentDTO().apply { attachmentId = mo.attachmentId }
                eventBusService.post(AttachmentEvent(CMD_KB_CARD_ATTACHMENT_DELETE, mo.kanbanId, cdo.id, attachment))
                // If the removed attachment was the cover, the card is saved a second time and a
                // separate cover-update event follows the delete event.
                if (mo.attachmentId == cdo.coverId) {
                    //删除封面，那么封面置为空
                    cdo.coverId = ""
                    cardsDao.saveCard(cdo)
                    postCardUpdate(CMD_KB_CARD_COVER_UPDATE, cdo)
                }
            }
        }
        return false
    }

    fun onCardDelete(operatorId: String?, mo: KBCardDeleteMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        if (cdo != null) {
            cardsDao.deleteCard(cdo.id)
            cardsDao.deleteAttachmentsByCard(cdo.id)
            cardsDao.deleteTodosByCard(cdo.id)
            activityDao.deleteActivitiesByCard(cdo.id)
            postCardUpdate(CMD_KB_CARD_DELETE, cdo)
        }
        return false
    }

    fun onCardCoverUpdate(operatorId: String?, mo: KBCardCoverUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        // Only the attachment id of the new cover is stored on the card; the rest of mo.cover is
        // not saved here.
        if (cdo != null && mo.cover.attachmentId != cdo.coverId) {
            cdo.coverId = mo.cover.attachmentId
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_COVER_UPDATE, cdo)
        }
        return false
    }

    fun onCardAttachmentNameUpdate(operatorId: String?, mo: KBCardAttachmentNameUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.cardId)
        // The rename applies only when the attachment id is listed on the card and its record
        // exists; this handler keys on mo.cardId rather than mo.id.
        if (cdo != null && cdo.attachments != null && cdo.attachments.indexOf(mo.attachmentId) != -1) {
            val ado = cardsDao.findAttachment(mo.cardId, mo.attachmentId)
            if (ado != null && ado.name != mo.name) {
                ado.name = mo.name
                cardsDao.saveAttachment(ado)
                eventBusService.post(AttachmentEvent(CMD_KB_CARD_ATTACHMENT_NAME_UPDATE, mo.kanbanId, mo.cardId, ado.toAttachmentDTO().apply { boardId = cdo.boardId; cardName = cdo.name }))
            }
        }
        return false
    }

    fun onCardCommentCountUpdate(operatorId: String?, mo: KBCardCommentCountUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        // The comment count is replaced with the message value, not incremented, so replaying the
        // same message leaves it unchanged.
        if (cdo != null && cdo.commentCount != mo.commentCount) {
            cdo.commentCount = mo.commentCount
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_COMMENT_COUNT_UPDATE, cdo)
        }
        return false
    }

    /**
     * cardId 为空 表示看板sync
     */
    fun onCardSync(operatorId: String?, mo: KBCardSyncMO): Boolean {
        val cardId = mo.cardId
        if (cardId.isNullOrEmpty()) {
            notifyKanbanSync(mo)
            return false
        }
        // A stored card is not refreshed by a sync message; only a card missing from the store is
        // fetched.
        if (cardsDao.findCard(cardId) == null) {
            //卡片缓存数据缺失
            fetchCard(cardId)
            return false
        }
        return false
    }

    fun onCardReplayUpdate(operatorId: String?, mo: KBCardReplayUpdateMO): Boolean {
        val cdo = cardsDao.findCard(mo.id)
        // repeatMethod is compared by equality, so setting it to null from a non-null value also
        // counts as a change.
        if (cdo != null && cdo.repeatMethod != mo.repeatMethod) {
            cdo.repeatMethod = mo.repeatMethod
            cardsDao.saveCard(cdo)
            postCardUpdate(CMD_KB_CARD_REPEAT_METHOD_UPDATE, cdo)
        }
        return true
    }

    fun onCardRelation(operatorId: String?, mo: CardRelationMO): Boolean {
        QtLog.logError("handleCardRelationMO,mo:$mo")
        val cdo = cardsDao.findCard(mo.cardId)
        // A relation message for a card that is not stored removes any relations kept for that
        // card id and posts no event.
        if (cdo == null) {
            cardRelationDao.deleteRelationsByCard(mo.cardId)
            return true
        }
        val relationDO = cardRelationDao.findRelation(mo.cardId, mo.relationId)
        // A relation is added only once per card and relation id pair; a later message for an
        // existing pair does not update its stored type or position.
        if (relationDO == null) {
            // The primary key is derived from both ids, which keeps findRelation and saveRelation
            // pointing at the same row for a given pair.
            val relationId = CardRelationDO.generatePrimaryKey(mo.cardId, mo.relationId)
            val rdo = CardRelationDO(relationId, mo.cardId, mo.relationId, mo.relationType, mo.position)
            QtLog.logError("handleCardRelationMO,relationDO:$rdo")
            cardRelationDao.saveRelation(rdo)
            postEvent(CardRelationEvent(CMD_KB_CARD_RELATION, mo.kanbanId, cdo.aisleId, mo.cardId, rdo.toCardRelationDTO()))
        }
        return true
    }

    fun onCardRemoveRelation(operatorId: String?, mo: CardRemoveRelationMO): Boolean {
        val cdo = cardsDao.findCard(mo.cardId)
        if (cdo == null) {
            cardRelationDao.deleteRelationsByCard(mo.cardId)
            return true
        }
        val relationDO = cardRelationDao.findRelation(mo.cardId, mo.relationId)
        // The relation is read before it is deleted so that the removal event can still carry its
        // full DTO.
        if (relationDO != null) {
            cardRelationDao.deleteRelation(mo.cardId, mo.relationId)
            postEvent(CardRelationEvent(CMD_KB_CARD_REMOVE_RELATION, mo.kanbanId, cdo.aisleId, mo.cardId, relationDO.toCardRelationDTO()))
        }
        return true
    }

    /**
     * Runs on a ThreadHelper thread because execute() makes a blocking network call; only a
     * response with code 0 and non-null data is converted by dbOperationService and posted as a
     * card-create event, and any exception is printed and dropped.
     */
    private fun fetchCard(cardId: String) {
        ThreadHelper.execute {
            try {
                val res = boardApi.getCard(cardId).execute().body()
                if (res != null && res.code == 0) {
                    res.data?.let {
                        val cdto = dbOperationService.convertCard(it)
                        postCardEvent(CMD_KB_CARD_CREATE, cdto)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On a background thread, looks up the BoardService registered for serviceToken and posts a
     * KanbanEvent only when getCardsByAisle returns cards for mo.kanbanId; the event's cardId is
     * the null or empty value that routed the message here.
     */
    private fun notifyKanbanSync(mo: KBCardSyncMO) {
        ThreadHelper.execute {
            try {
                val boardService = ServiceRouter.getService(serviceToken, BoardService::class.java)
                if (boardService != null && boardService.getCardsByAisle(mo.kanbanId).isNotEmpty()) {
                    eventBusService.post(KanbanEvent(mo.kanbanId, mo.cardId))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Converts the stored card to a DTO at posting time, so the event reflects every field saved
     * just before it; operatorId defaults to null.
     */
    private fun postCardUpdate(event: Int, cdo: CardDO, operatorId: String? = null) {
        val cdto = cdo.toCardDTO()
        cdto.operatorId = operatorId;
        postCardEvent(event, cdto)
    }

    /**
     * All card-level events, whether built from a stored card or a prepared DTO, are wrapped in
     * CardEvent here.
     */
    private fun postCardEvent(event: Int, cdto: CardDTO) {
        eventBusService.post(CardEvent(event, cdto))
    }

    /**
     * Posts an already built event object, used by the relation handlers for CardRelationEvent.
     */
    private fun postEvent(event: Any) {
        eventBusService.post(event)
    }

}
