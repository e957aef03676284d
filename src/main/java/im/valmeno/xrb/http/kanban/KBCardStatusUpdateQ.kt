/*
 * Body for a PUT that updates a card's status: kanbanId and id pick the card, status is an integer
 * code, and name travels alongside.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class KBCardStatusUpdateQ(
   val kanbanId: String,
   val id:  String,
   val status: Int,
   val name: String
) {
   companion object {
      const val METHOD = "PUT"
      const val URL = "card/status"
   }
}
