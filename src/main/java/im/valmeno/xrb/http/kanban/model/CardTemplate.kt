/*
 * Holds a serializable card template with name, optional description, label and member ids,
 * deadline, checklists, attachments, cover and status fields.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional; when an
 * absent list is decoded, it stays null rather than empty.
 */
@Serializable
data class CardTemplate(
    var id: String = "",
    var name: String = "",
    var description: String? = null,
    var labelIds: MutableList<String>? = null,
    var gmtDeadline: Long? = null,
    var status: Int = 0,
    var hasJoin: Boolean = false,
    var todoLists: MutableList<TodoTemplate>? = null,
    var attachments: MutableList<Attachment>? = null,
    var cover: Cover = Cover(),
    var idMembers: MutableList<String>? = null
)
