/*
 * Backs an archive screen for one board. It reads archived aisles, cards and attachments from the
 * board database service into LiveData, checks whether the current token may edit the board or a
 * card, and turns user actions into socket messages. The three services are looked up lazily
 * through ServiceRouter with serviceToken, so no lookup happens until a member first needs one.
 * Each read returns a new LiveData that is filled later from background work. Writes are handed to
 * ThreadHelper.execute and return nothing.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.sdk.model.isAdmin
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.zenranix.socket.sdk.BoardSendMessageService
import cn.zenranix.socket.sdk.CardSendMessageService

/**
 * serviceToken is used both as the ServiceRouter key and as the identity compared with card
 * creators and board admins.
 */
class ArchiveFacade(
    val serviceToken: String,
    val boardId: String,
    val source: Int,
) : BaseViewModel() {
    /** 看板服务 */
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    /** 看板卡片套接字 */
    private val cardMessageService: CardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    /** 看板管理套接字 */
    private val boardMessageService: BoardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }

    /**
     * Reads the board again on every access, so the result follows the latest stored board.
     */
    val boardMemberName: String
        get() {
            val board = dbOperationService.getBoardById(boardId)
            return MemberRoleResolver.resolveMemberRole(board, serviceToken)
        }

    fun canEditBoard(): Boolean {
        val board = dbOperationService.getBoardById(boardId)
        // A missing board yields false. Otherwise editing is allowed when the token is an admin or
        // protection is off.
        return board != null && (board.isAdmin(serviceToken) || !board.protection)
    }

    fun getArchiveAisles(): LiveData<List<AisleDTO>> {
        val result = MutableLiveData<List<AisleDTO>>()
        launch {
            val data = runInBackground {
                 // A null query result becomes an empty list. The newest gmtModify comes first,
                 // e.g. times 5, 9, 7 are ordered 9, 7, 5.
                 dbOperationService.listAislesByFlag(boardId, true)?.sortedByDescending { it.gmtModify } ?: emptyList()
            }
            // postValue accepts a value from any thread, so the coroutine need not switch back
            // before publishing.
            result.postValue(data)
        }
        return result
    }

    fun getArchiveCards(): LiveData<List<ComplexCardDTO>> {
        val result = MutableLiveData<List<ComplexCardDTO>>()
        launch {
            val data = runInBackground {
                // Same null and ordering rules as the aisle list.
                dbOperationService.listComplexCardsByBoard(boardId)?.sortedByDescending { it.gmtModify } ?: emptyList()
            }
            result.postValue(data)
        }
        return result
    }

    fun getAttachment(cardId: String, attachmentId: String): LiveData<AttachmentDTO> {
        val result = MutableLiveData<AttachmentDTO>()
        launch {
            val data = runInBackground {
                dbOperationService.getAttachment(cardId, attachmentId)
            }
            // The lookup result is posted unchanged, without checks.
            result.postValue(data)
        }
        return result
    }

    fun toggleAisleArchived(item: AisleDTO) {
        // Sends the opposite of the current archived state, so an archived aisle is asked to be
        // restored. A null id or name throws on the worker thread, not in the caller.
        ThreadHelper.execute { boardMessageService.sendBoardFlag(boardId, item.id!!, item.name!!, !item.isArchived) }
    }

    fun canModifyCard(cardCreatorId: String): Boolean {
        // A card's creator may always modify it, even on a protected board where they are not an
        // admin.
        if (cardCreatorId == this.serviceToken) {
            return true
        }
        // Otherwise the admin-or-unprotected rule from canEditBoard applies, and a missing board
        // denies.
        dbOperationService.getBoardById(boardId)?.let {
            return it.isAdmin(this.serviceToken) || !it.protection
        }
        return false
    }

    fun deleteCard(item: ComplexCardDTO) {
        // A null card name is sent as an empty string, while a null id throws on the worker
        // thread.
        ThreadHelper.execute { cardMessageService.sendCardDelete(boardId, item.id!!, item.name ?: "") }
    }

    fun toComplexCard(cardDTO: CardDTO): ComplexCardDTO? {
        // A null conversion result skips the enrichment below and is returned as is.
        val complexCard = JsonUtils.convert(cardDTO, ComplexCardDTO::class.java)
        complexCard?.let {
            val board = dbOperationService.getBoardById(boardId)
            if (board != null) {
                it.boardName = board.name
                it.themeColor = board.themeColor
            }
            // These database reads run on the calling thread. aisleId must be set or this throws.
            // A missing board or aisle just leaves those fields unset.
            val aisle = dbOperationService.getAisle(it.aisleId!!)
            if (aisle != null) {
                it.aisleName = aisle.name
            }
        }
        return complexCard
    }

    fun renameAisle(aisleId: String, name: String) {
        ThreadHelper.execute { boardMessageService.sendBoardRemove(boardId, aisleId, name) }
    }

    fun setCardArchived(item: ComplexCardDTO) {
        // Sends the inverted archived flag, so calling this on an archived card asks to unarchive
        // it.
        ThreadHelper.execute { cardMessageService.sendCardToggle(boardId, item.id!!, !item.isArchived, item.name ?: "") }
    }
}
