/*
 * Serializable aisle template holding a name and an optional list of card templates, null by
 * default.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class AisleTemplate(
  var name: String  = "",
  var cards: List<CardTemplate>? = null
)
