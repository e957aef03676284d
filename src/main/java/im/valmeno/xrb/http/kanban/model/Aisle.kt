/*
 * Serializable aisle record; every field has a default, so decoding tolerates any missing key.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class Aisle(
  var id: String = "",
  var name: String  = "",
  var position: Long = -1,
  var archived: Boolean = false,
  var gmtCreate: Long = -1,
  var gmtModify: Long = -1,
)
