/*
 * Applies incoming aisle commands to the local store and announces each change. Every handler
 * builds or loads an aisle record, writes it through aisleDao (and through cardsDao and
 * activityDao when cards are affected), then posts an AisleEvent with the matching command code
 * and the record converted to AisleDTO. The update handlers first compare the stored value with
 * the incoming one. When the aisle is missing or nothing differs, they skip both the write and the
 * event. Every handler returns true.
 */
package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.board.sdk.event.AisleEvent
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.service.model.db.AisleDO

import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.KBAisleArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBAislePositionUpdateMO

class AisleConverter(tag: String) : BaseConverter(tag) {
    /**
     * Creation does not check for an existing id. A new aisle always starts unarchived and takes
     * the current time as its modification time.
     */
    fun handleKBAisleCreateMO(tag: String, mo: KBAisleCreateMO): Boolean {
        val aisleDO = AisleDO().apply {
            id = mo.id
            name = mo.name
            boardId = mo.kanbanId
            isArchived = false
            gmtModify = AppContext.getCurrentTime()
            position = mo.position
        }
        // The aisle is saved before the event is posted, and the DTO is converted from the same
        // object that was saved.
        aisleDao.saveAisle(aisleDO)
        eventBusService.post(
            AisleEvent(
                CMD_KB_AISLE_CREATE,
                JsonUtils.convert(aisleDO, AisleDTO::class.java)
            )
        )
        return true
    }

    fun handleKBAisleNameUpdateMO(tag: String, mo: KBAisleNameUpdateMO): Boolean {
        val aisleDO = aisleDao.findAisle(mo.id)
        // A missing aisle or an unchanged name turns this into a no-op that still returns true, so
        // repeated commands post no extra events.
        if (aisleDO != null && aisleDO.name != mo.name) {
            aisleDO.apply {
                name = mo.name
            }
            aisleDao.saveAisle(aisleDO)
            eventBusService.post(AisleEvent(CMD_KB_AISLE_NAME_UPDATE, JsonUtils.convert(aisleDO, AisleDTO::class.java)))
        }
        return true
    }

    fun handleKBAisleArchivedUpdateMO(tag: String, mo: KBAisleArchivedUpdateMO): Boolean {
        val aisleDO = aisleDao.findAisle(mo.id)
        // xor is true only when the stored flag and the incoming flag differ. For example, stored
        // false and incoming true gives true. Equal flags skip the whole update.
        if (aisleDO != null && (aisleDO.isArchived xor mo.archived)) {
            aisleDO.apply {
                isArchived = mo.archived
            }
            // Archiving clears repeatMethod on every card in the aisle and saves the cards as one
            // batch. Unarchiving leaves the cards as they are, so cleared repeat settings are not
            // restored. A null card list skips saveCards.
            if (mo.archived) {
                cardsDao.listCardsInAisle(mo.id)?.onEach { it.repeatMethod = null }?.run {
                    cardsDao.saveCards(this)
                }
            }
            aisleDao.saveAisle(aisleDO)
            val aisleDTO = JsonUtils.convert(aisleDO, AisleDTO::class.java)
            eventBusService.post(
                AisleEvent(
                    CMD_KB_AISLE_ARCHIVED_UPDATE,
                    aisleDTO
                )
            )
        }
        return true
    }

    fun handleKBAislePositionUpdateMO(tag: String, mo: KBAislePositionUpdateMO): Boolean {
        val aisleDO = aisleDao.findAisle(mo.id)
        if (aisleDO != null && aisleDO.position != mo.position) {
            aisleDO.apply { position = mo.position }
            aisleDao.saveAisle(aisleDO)
            eventBusService.post(AisleEvent(CMD_KB_AISLE_POSITION_UPDATE, JsonUtils.convert(aisleDO, AisleDTO::class.java)))
        }
        return true
    }

    fun handleKBAisleDelete(tag: String, mo: KBAisleDeleteMO): Boolean {
        aisleDao.findAisle(mo.id)?.run {
            aisleDao.deleteAisle(mo.kanbanId, this.id)
            cardsDao.listCardsInAisle(this.id)?.forEach {
                cardsDao.deleteCard(it.id)
                cardsDao.deleteAttachmentsByCard(it.id)
                cardsDao.deleteTodosByCard(it.id)
                activityDao.deleteActivitiesByCard(it.id)
            }

            eventBusService.post(AisleEvent(CMD_KB_AISLE_DELETE, JsonUtils.convert(this, AisleDTO::class.java)))
        }
        return true
    }


}
