/*
 * Serializable message body for an attachment deletion, with the kanban id, an id and name, and
 * the attachment's id and name.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

// 附件删除
@Serializable
data class KBCardAttachmentDeleteMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val attachmentId: String,
    val attachmentName: String,
) : AbstractBody() {
    /**
     * Compile-time constants, readable from the class without any instance.
     */
    companion object {
        const val CMD = 2215
        const val VER = 1
    }
}
