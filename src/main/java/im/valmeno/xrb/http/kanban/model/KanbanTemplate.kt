/*
 * Serializable kanban template where every field has a default, so decoding accepts input that
 * omits any key; id and name default to empty strings, the other fields to null.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class KanbanTemplate(
  var id: String = "",
  var name: String = "",
  var labels: List<Label>? = null,
  var aisles: List<AisleTemplate>? = null,
  var description: String? = null,
  var theme: Theme? = null,
  var image: TemplateImage? = null,
)
