/*
 * Serializable group record carrying its id, position, name, gmtCreate value and a list of kanban
 * ids.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupInfo(
  var id: String,
  var position: Long,
  var name: String,
  var gmtCreate: Long,
  var kanbanIds: List<String>
)
