/*
 * Serializable response wrapping a list of TemplateInfo entries under resultList.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.TemplateInfo
import kotlinx.serialization.Serializable

@Serializable
data class KanbanTemplateListR(val resultList:List<TemplateInfo>)
