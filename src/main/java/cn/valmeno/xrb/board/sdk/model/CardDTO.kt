/*
 * Models a card with its place in an aisle and board, its members, labels, deadline, attachments
 * and relations. Identity is the id alone.
 */
package cn.valmeno.xrb.board.sdk.model

import android.text.TextUtils
import java.util.ArrayList

open class CardDTO {
    var id: String? = null
    var aisleId: String? = null
    var boardId: String? = null
    var name: String? = null
    var creatorId: String? = null
    var gmtCreate: Long = 0
    var isArchived: Boolean = false
    var isCompleted: Boolean = false
    var isWatched: Boolean = false
    var description: String? = null
    var todoIds: List<String>? = null
    var labelIds: List<String>? = null
    var gmtDeadline: Long = 0
    var memberAIds: List<String>? = null
    var gmtModify: Long = 0
    var position: Long = 0
    var coverId: String? = null
    var attachments: List<String>? = null
    var operatorId: String? = null
    var coverAttachmentDTO: AttachmentDTO? = null
    var commentCount: Int = 0
    var remindMinutes: Long = 0
    /**
     * Stored as a string, with "never" as the default value.
     */
    var repeatMethod: String = "never"
    /**
     * Non-null and starts as an empty list, so callers can iterate without a null check.
     */
    var relations: List<String> = ArrayList()
    var isJoin: Boolean = false


    /**
     * Two cards with null ids are equal here, and hashCode gives both 0, which keeps them
     * consistent.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is CardDTO && this.id == other.id
    }

    /**
     * Uses the id hash only, consistent with equals.
     */
    override fun hashCode(): Int {
        return this.id?.hashCode() ?: 0
    }


}
