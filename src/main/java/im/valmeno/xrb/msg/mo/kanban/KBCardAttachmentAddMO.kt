/*
 * Serializable message body adding one Attachment, with its name, to item id within kanbanId,
 * tagged by the CMD and VER constants below.
 */
package im.valmeno.xrb.msg.mo.kanban

import im.valmeno.xrb.http.kanban.model.Attachment
import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardAttachmentAddMO(
    val kanbanId: String,
    val id: String,
    val name: String,
    val attachment: Attachment,
) : AbstractBody() {
    companion object {
        const val CMD = 2214
        const val VER = 1
    }
}
