/*
 * Serializable message body for an attachment rename, carrying both the new name and oldName for
 * the card's attachment.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

// 附件更新
@Serializable
data class KBCardAttachmentNameUpdateMO(
    val kanbanId: String,
    val cardId: String,
    val attachmentId: String,
    val name: String,
    val oldName: String,
) : AbstractBody() {
    /**
     * Compile-time constants, read through the class rather than an instance.
     */
    companion object {
        const val CMD = 2219
        const val VER = 1
    }
}
