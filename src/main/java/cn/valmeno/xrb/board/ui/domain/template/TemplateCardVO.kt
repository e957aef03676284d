/*
 * Carries one card template's display fields; null lists mean none were supplied, and isWatched
 * and coverId fall back to defaults when unset.
 */
package cn.valmeno.xrb.board.ui.domain.template

import im.valmeno.xrb.http.kanban.model.Attachment
import im.valmeno.xrb.http.kanban.model.Label
import im.valmeno.xrb.http.kanban.model.TodoTemplate

class TemplateCardVO (
    val name: String,
    val description: String,
    val gmtDeadline: Long,
    val isCompleted: Boolean,
    val isWatched: Boolean = false,
    val labels: List<Label>? = null,
    val todoLists: List<TodoTemplate>? = null,
    val attachments: List<Attachment>? = null,
    val coverId: String = "",
)
