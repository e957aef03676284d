/*
 * Builds a TemplateCardVO from a CardTemplate, keeping only the catalogue labels that the template
 * references.
 */
package cn.valmeno.xrb.board.ui.domain.template

import im.valmeno.xrb.http.kanban.model.CardTemplate
import im.valmeno.xrb.http.kanban.model.Label

fun CardTemplate.generateTemplateCardVO(labels: List<Label>?): TemplateCardVO {

    // Null unless both lists exist, so the !! below cannot fail; empty labelIds yields an empty
    // list.
    val newLabels: MutableList<Label>? =
        if (this.labelIds != null && labels != null) mutableListOf<Label>() else null

    // keep only the labels whose ids are referenced by this template
    this.labelIds?.let { labelIds ->
        labels?.also {
            // Output follows catalogue order: ids [b,a] with catalogue [a,b,c] yield [a,b].
            it.forEach { label->
                if (labelIds.indexOf(label.id) != -1) newLabels!!.add(label)
            }
        }
    }

    // A missing deadline becomes 0, and only status 1 counts as completed.
    return TemplateCardVO(
        this.name,
        this.description ?: "",
        this.gmtDeadline ?: 0L,
        this.status == 1,
        labels = newLabels,
        todoLists = this.todoLists,
        attachments = this.attachments,
        coverId = this.cover.attachmentId
    )
}
