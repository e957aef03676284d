/*
 * Serializable response holding the template types, the classic templates and an entranceNew flag
 * that, being var, can be changed after decoding.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.TemplateClassic
import kotlinx.serialization.Serializable

@Serializable
data class KanbanClassicListR(
        val types: List<TemplateTypes>,
        val resultList: List<TemplateClassic>,
        var entranceNew: Boolean
)
